package com.fensalix.db.exceptions;

/**
 * The database must be upgraded before it can be used.
 */
public class DatabaseNeedsToBeUpgraded extends BaseException {

	public DatabaseNeedsToBeUpgraded() {
		super();
	}

	public DatabaseNeedsToBeUpgraded(String message) {
		super(message);
	}

	public DatabaseNeedsToBeUpgraded(Throwable cause) {
		super(cause);
	}

	public DatabaseNeedsToBeUpgraded(String message, Throwable cause) {
		super(message, cause);
	}
}
