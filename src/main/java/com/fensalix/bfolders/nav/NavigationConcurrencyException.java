package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.messages.CMsg;

/**
 * Exception that indicates that "old" value was expected in Navigator.
 */
public class NavigationConcurrencyException extends SyncException {

	/**
	 * Thrown when the location a caller passes is no longer the navigator's current location.
	 */
	public NavigationConcurrencyException() {
		
		// The message text is looked up from the localized message table by this key.
		super(CMsg.lookup("concurrentNavigationException.operationFailed"));
		
	}

}
