package com.fensalix.db.exceptions;

/**
 * The peer speaks a protocol version this one does not.
 */
public class InteropException extends BaseException {

	public InteropException() {
		super();
	}

	public InteropException(String message) {
		super(message);
	}

	public InteropException(Throwable cause) {
		super(cause);
	}

	public InteropException(String message, Throwable cause) {
		super(message, cause);
	}
}
