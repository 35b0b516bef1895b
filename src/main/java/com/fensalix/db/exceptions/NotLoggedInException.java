package com.fensalix.db.exceptions;

import com.fensalix.db.LockingReason;

/**
 * No user is logged into the database.
 */
public class NotLoggedInException extends BaseException {

	/** Why the lock was requested when the log-in was found missing, or null. */
	public final LockingReason lockingRequestReason;

	public NotLoggedInException(LockingReason reason) {
		super();
		this.lockingRequestReason = reason;
	}
}
