/*
 * Runs network discovery as a start/stop service around a NetworkDiscoveryThread, and the service
 * counts as started exactly while that thread reference is set. Settings are stored and returned
 * as clones, so reassigning fields on a caller's object does not change the running configuration.
 * setParams must be called before start, because start reads the stored params to build the
 * thread.
 */
package com.fensalix.db.discovery;

import com.fensalix.db.Log;

import java.io.IOException;
import java.net.SocketException;

import lordevio.NetworkDiscoveryThread;
import lordevio.AbstractService;

public final class NetworkDiscoveryService extends AbstractService<DiscoveryServiceParameters> {

    private DiscoveryServiceParameters params;
    private NetworkDiscoveryThread responder;

    private void storeParams(DiscoveryServiceParameters params) {
        this.params = (DiscoveryServiceParameters)params.clone();
    }

    @Override
    public boolean isStarted() {
        return responder != null;
    }

    /**
     * Returns null when the service is stopped instead of probing.
     */
    public synchronized ProbeResult probe() {
        if (!isStarted())
            return null;

        return responder.probe();
    }

    @Override
    public synchronized void shutdown() {
        stop();
    }

    @Override
    public synchronized void start() throws SocketException {
        if (isStarted())
            return;

        responder = new NetworkDiscoveryThread(params.getServiceDescription(), params.discoveryPort, params.probeTargets);
        notifyStateChanged();
        Log.info("Network Discovery Started");
    }

    @Override
    public synchronized void stop() {
        if (!isStarted())
            return;

        // The thread is shut down before the reference is cleared and listeners are told, so
        // isStarted turns false only after shutdown has been requested.
        responder.shutdown(); // tell responder to stop
        responder = null; // clear internal references
        notifyStateChanged();
    }

    @Override
    public DiscoveryServiceParameters getParams() {
        if (params == null) {
            return null;
        }
        DiscoveryServiceParameters clonedParams = (DiscoveryServiceParameters)params.clone();
        return clonedParams;
    }

    @Override
    public synchronized void setParams(DiscoveryServiceParameters params) throws IOException {
        if (params == null) {
            throw new IllegalArgumentException();
        }

        // if both old and new params are the same, don't do anything
        if ((this.params != null) && this.params.equals(params)) {
            return;
        }

        // A running service is stopped and restarted so that the new thread uses the new
        // description, port and targets; equal params returned early above, which avoids a
        // needless restart.
        if (isStarted()) {
            stop();
            storeParams(params);
            start();
        }
        else {
            storeParams(params);
        }
    }
}
