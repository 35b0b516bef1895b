package com.fensalix.db.exceptions;

/**
 * No child or property has the given name.
 */
public class PathNotFoundException extends ItemException {

	public PathNotFoundException() {
		super();
	}

	public PathNotFoundException(String message) {
		super(message);
	}

	public PathNotFoundException(Throwable cause) {
		super(cause);
	}

	public PathNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
