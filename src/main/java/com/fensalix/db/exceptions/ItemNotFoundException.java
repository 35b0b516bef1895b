/*
 * Signals that no item has the given id; as an ItemException it also reaches handlers of
 * ItemException, DataException or BaseException.
 */
package com.fensalix.db.exceptions;

/**
 * No item has the given id.
 */
public class ItemNotFoundException extends ItemException {

	public ItemNotFoundException() {
		super();
	}

	public ItemNotFoundException(String message) {
		super(message);
	}

	public ItemNotFoundException(Throwable cause) {
		super(cause);
	}

	public ItemNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
