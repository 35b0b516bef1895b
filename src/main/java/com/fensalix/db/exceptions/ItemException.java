/*
 * Groups failures about a single item under DataException; the not-found, type, path, value-format
 * and unsupported-operation exceptions extend it.
 */
package com.fensalix.db.exceptions;

/**
 * A failure concerning one item.
 */
public class ItemException extends DataException {

	public ItemException() {
		super();
	}

	public ItemException(String message) {
		super(message);
	}

	public ItemException(Throwable cause) {
		super(cause);
	}

	public ItemException(String message, Throwable cause) {
		super(message, cause);
	}
}
