/*
 * Checked ItemException sharing its simple name with java.lang.UnsupportedOperationException, so
 * code in other packages gets this class only through an explicit import.
 */
package com.fensalix.db.exceptions;

/**
 * The operation is not supported on this item.
 */
public class UnsupportedOperationException extends ItemException {

	public UnsupportedOperationException() {
		super();
	}

	public UnsupportedOperationException(String message) {
		super(message);
	}

	public UnsupportedOperationException(Throwable cause) {
		super(cause);
	}

	public UnsupportedOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
