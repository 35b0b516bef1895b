/*
 * Immutable sync server settings: a listening port and an optional reason for refusing all
 * connections, whose presence alone turns refusal on. Equality and hashing cover all three fields.
 */
package com.fensalix.db;

public final class SyncServerParams {
    public final int port;
    public final boolean shouldRefuseAllConnections;
    public final String reasonForRefusingAllConnections;

    public SyncServerParams(int port) {
        this.port = port;
        this.shouldRefuseAllConnections = false;
        this.reasonForRefusingAllConnections = null;
    }

    public SyncServerParams(int port, String reasonForRefusingAllConnections) {
        this.port = port;
        // Any non-null reason sets the flag, so the flag and the reason cannot disagree.
        this.shouldRefuseAllConnections = reasonForRefusingAllConnections != null;
        this.reasonForRefusingAllConnections = reasonForRefusingAllConnections;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SyncServerParams)) return false;
        SyncServerParams params = (SyncServerParams) o;
        if (params.port != this.port) return false;
        if (params.shouldRefuseAllConnections != this.shouldRefuseAllConnections) return false;
        // The reason is compared null-aware: both null match, one null fails, otherwise
        // String.equals decides.
        if (this.reasonForRefusingAllConnections != null && !this.reasonForRefusingAllConnections.equals(params.reasonForRefusingAllConnections)) return false;
        if (this.reasonForRefusingAllConnections == null && params.reasonForRefusingAllConnections != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null reason adds 0; port 8080 while accepting gives 8080 * 31 * 31 = 7764880.
        int result = port;
        result = 31 * result + (shouldRefuseAllConnections ? 1 : 0);
        result = 31 * result + (reasonForRefusingAllConnections != null ? reasonForRefusingAllConnections.hashCode() : 0);
        return result;
    }
}
