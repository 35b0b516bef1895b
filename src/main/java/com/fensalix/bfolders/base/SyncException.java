/*
 * A checked exception carrying only a message, thrown when the sync or discovery service cannot
 * bind.
 */
package com.fensalix.bfolders.base;

public class SyncException extends Exception { 
	
	public SyncException(String message) {
		super(message);
	}
	
}
