package com.fensalix.db.exceptions;

/**
 * There is no database at the given place.
 */
public class NoDatabaseException extends BaseException {

	public NoDatabaseException() {
		super();
	}

	public NoDatabaseException(String message) {
		super(message);
	}

	public NoDatabaseException(Throwable cause) {
		super(cause);
	}

	public NoDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
