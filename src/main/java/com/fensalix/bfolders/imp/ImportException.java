/*
 * Import failure that carries a message and is reported as a sync exception.
 */
package com.fensalix.bfolders.imp;

import com.fensalix.bfolders.base.SyncException;

public class ImportException extends SyncException {
	public ImportException(String message) {
		super(message);
	}
}
