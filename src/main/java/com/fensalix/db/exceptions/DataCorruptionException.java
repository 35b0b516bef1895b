/*
 * Signals stored data that failed its checks, as a StorageException, so handlers of
 * StorageException, DataException or BaseException also catch it.
 */
package com.fensalix.db.exceptions;

/**
 * Stored data failed its checks.
 */
public class DataCorruptionException extends StorageException {

	public DataCorruptionException() {
		super();
	}

	public DataCorruptionException(String message) {
		super(message);
	}

	public DataCorruptionException(Throwable cause) {
		super(cause);
	}

	public DataCorruptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
