package com.fensalix.db.exceptions;

/**
 * The database was written by a version this one cannot read.
 */
public class UnsupportedDatabaseVersionException extends BaseException {

	public UnsupportedDatabaseVersionException() {
		super();
	}

	public UnsupportedDatabaseVersionException(String message) {
		super(message);
	}

	public UnsupportedDatabaseVersionException(Throwable cause) {
		super(cause);
	}

	public UnsupportedDatabaseVersionException(String message, Throwable cause) {
		super(message, cause);
	}
}
