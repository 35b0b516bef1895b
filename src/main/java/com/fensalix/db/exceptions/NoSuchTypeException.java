/*
 * Signals a type the item lacks; as an ItemException it falls under DataException handlers too,
 * and its constructors only forward their arguments.
 */
package com.fensalix.db.exceptions;

/**
 * The item has no such type.
 */
public class NoSuchTypeException extends ItemException {

	public NoSuchTypeException() {
		super();
	}

	public NoSuchTypeException(String message) {
		super(message);
	}

	public NoSuchTypeException(Throwable cause) {
		super(cause);
	}

	public NoSuchTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
