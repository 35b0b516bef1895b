package com.fensalix.db.exceptions;

/**
 * A failure reported by the peer database during a sync. Carries either the peer's message or
 * the exception rebuilt from the peer's status.
 */
public class PeerDatabaseException extends BaseException {

	public PeerDatabaseException(String message) {
		super(message);
	}

	public PeerDatabaseException(BaseException cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
