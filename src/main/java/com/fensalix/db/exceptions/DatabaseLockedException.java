package com.fensalix.db.exceptions;

import com.fensalix.db.LockingReason;

/**
 * The database is locked by another owner.
 */
public class DatabaseLockedException extends BaseException {

	/** Why the current owner holds the lock. */
	public final LockingReason reason;

	/** Why the lock was requested. */
	public final LockingReason requestedReason;

	public DatabaseLockedException(String message, LockingReason reason, LockingReason requestedReason) {
		super(message);
		this.reason = reason;
		this.requestedReason = requestedReason;
	}
}
