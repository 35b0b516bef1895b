/*
 * Input/output failure of the storage, a StorageException beside DataCorruptionException, so
 * callers can treat I/O errors apart from data that failed its checks.
 */
package com.fensalix.db.exceptions;

/**
 * An input/output failure of the storage.
 */
public class StorageIOException extends StorageException {

	public StorageIOException() {
		super();
	}

	public StorageIOException(String message) {
		super(message);
	}

	public StorageIOException(Throwable cause) {
		super(cause);
	}

	public StorageIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
