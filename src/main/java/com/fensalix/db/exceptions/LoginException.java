/*
 * Signals a refused password or key; it extends BaseException directly, so handlers of
 * DataException do not catch it.
 */
package com.fensalix.db.exceptions;

/**
 * The password or key was refused.
 */
public class LoginException extends BaseException {

	public LoginException() {
		super();
	}

	public LoginException(String message) {
		super(message);
	}

	public LoginException(Throwable cause) {
		super(cause);
	}

	public LoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
