/*
 * Root of the database's checked exceptions; each of its four constructors passes message and
 * cause unchanged to Exception.
 */
package com.fensalix.db.exceptions;

/**
 * Base of all the database's checked exceptions.
 */
public class BaseException extends Exception {

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
