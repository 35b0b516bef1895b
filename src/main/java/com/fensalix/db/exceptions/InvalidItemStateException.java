package com.fensalix.db.exceptions;

/**
 * The item was removed or its state is no longer valid.
 */
public class InvalidItemStateException extends StorageException {

	public InvalidItemStateException() {
		super();
	}

	public InvalidItemStateException(String message) {
		super(message);
	}

	public InvalidItemStateException(Throwable cause) {
		super(cause);
	}

	public InvalidItemStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
