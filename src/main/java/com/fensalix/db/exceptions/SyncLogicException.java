/*
 * Signals replicas that cannot be reconciled; it extends BaseException directly, outside
 * DataException, and each constructor forwards message and cause unchanged.
 */
package com.fensalix.db.exceptions;

/**
 * Two replicas cannot be reconciled.
 */
public class SyncLogicException extends BaseException {

	public SyncLogicException() {
		super();
	}

	public SyncLogicException(String message) {
		super(message);
	}

	public SyncLogicException(Throwable cause) {
		super(cause);
	}

	public SyncLogicException(String message, Throwable cause) {
		super(message, cause);
	}
}
