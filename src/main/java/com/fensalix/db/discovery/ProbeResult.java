package com.fensalix.db.discovery;

import java.util.List;

/**
 * What one discovery probe found: this machine's network state and the peers that answered.
 */
public final class ProbeResult {

    public NetworkInfo networkInfo;

    public List<PeerInfo> peers;
}
