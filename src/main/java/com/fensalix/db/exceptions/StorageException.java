package com.fensalix.db.exceptions;

/**
 * A failure of the storage beneath the items.
 */
public class StorageException extends DataException {

	public StorageException() {
		super();
	}

	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
