package com.fensalix.db.discovery;

/**
 * State of a sync with one peer, as the sync client reports it.
 */
public enum SyncState {
    STARTED,
    SYNCHRONIZING,
    COMPLETED,
    FAILED
}
