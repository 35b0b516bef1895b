package com.fensalix.db.exceptions;

/**
 * A value cannot be converted to the requested type.
 */
public class ValueFormatException extends ItemException {

	public ValueFormatException() {
		super();
	}

	public ValueFormatException(String message) {
		super(message);
	}

	public ValueFormatException(Throwable cause) {
		super(cause);
	}

	public ValueFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
