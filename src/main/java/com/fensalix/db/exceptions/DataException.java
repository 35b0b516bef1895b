package com.fensalix.db.exceptions;

/**
 * A failure while reading or writing the items of an open database.
 */
public class DataException extends BaseException {

	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable cause) {
		super(cause);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
