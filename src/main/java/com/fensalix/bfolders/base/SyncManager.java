/*
 * Holds the shared state of a synchronization service behind synchronized getters, while
 * subclasses implement connecting, syncing and every setter. The single instance lives in a static
 * field that a subclass must assign; getInstance() returns null until then. Registered
 * StateListener objects are told of changes when a subclass calls notifyListeners().
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.ContactDisplayFormat;
import com.fensalix.db.discovery.PeerInfo;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

public abstract class SyncManager {

    /**
     * Protected so a subclass can publish itself here; getInstance() reads it without locking.
     */
    protected static SyncManager instance;

    /**
     * All flags start false; this class itself only reads them.
     */
    protected boolean encrypted;
    protected boolean locked;
    protected boolean paired;
    protected boolean syncing;
    protected boolean online;
    protected boolean ready;
    protected boolean closed;
    protected boolean active;
    protected boolean enabled;
    protected boolean dirty;
    protected boolean hidden;
    /**
     * Starts at Integer.MAX_VALUE until a subclass's setLimit changes it.
     */
    protected int limit = Integer.MAX_VALUE;
    protected ContactDisplayFormat context;
    protected int syncCount;
    protected List<PeerInfo> peers;
    protected String deviceName;
    protected String userName;
    protected String sharePath;
    protected int progress;
    protected int port;
    /**
     * Where discovery sends its probes and its UDP port; null targets mean the local subnets.
     */
    protected List<Inet4Address> probeTargets;
    protected int discoveryPort;
    /**
     * Allows duplicates; each addListener call adds one entry, and removeListener drops only the
     * first match.
     */
    private ArrayList<StateListener> listeners = new ArrayList<StateListener>();

    public static SyncManager getInstance() {
        return instance;
    }

    public synchronized void addListener(StateListener l) {
        listeners.add(l);
    }

    public abstract void connect();

    synchronized protected void notifyListeners() {
        // Runs under the manager's lock, so listeners may call the getters (the lock is reentrant)
        // but must not add or remove listeners, which would break the iteration with
        // ConcurrentModificationException.
        for (StateListener l : listeners) l.onStateChanged();
    }

    public synchronized boolean isReady () {
        return this.ready;
    }
    public synchronized int getProgress() {
        return this.progress;
    }

    public synchronized ContactDisplayFormat getContext () {
        return this.context;
    }

    /**
     * Not synchronized and always true at this level; subclasses may override it.
     */
    public boolean isAvailable() {
        return true;
    }

    public synchronized boolean isOnline() {
        return this.online;
    }

    public synchronized int getSyncCount() {
        return this.syncCount;
    }

    public synchronized String getSharePath() {
        return this.sharePath;
    }

    public synchronized String getUserName() {
        return this.userName;
    }

    public synchronized List<PeerInfo> getPeers() {
        // Returns a copy so callers cannot change the stored list; peers must be set first, as
        // copying null throws NullPointerException.
        return new ArrayList<PeerInfo>(this.peers);
    }

    public synchronized int getLimit() {
        return this.limit;
    }

    public synchronized String getDeviceName() {
        return this.deviceName;
    }

    public synchronized int getPort() {
        return this.port;
    }

    public synchronized List<Inet4Address> getProbeTargets() {
        // Unlike getPeers, returns the stored list itself, so callers share it with the manager.
        return this.probeTargets;
    }

    public synchronized int getDiscoveryPort() {
        return this.discoveryPort;
    }

    public synchronized boolean isSyncing() {
        return this.syncing;
    }

    public synchronized boolean isPaired() {
        return this.paired;
    }

    public synchronized boolean isClosed() {
        return this.closed;
    }

    public synchronized boolean isEncrypted() {
        return this.encrypted;
    }

    public synchronized boolean isLocked() {
        return this.locked;
    }

    public synchronized boolean isHidden() {
        return this.hidden;
    }

    public synchronized boolean isDirty() {
        return this.dirty;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public abstract void setPort (int port) ;

    public abstract void setSyncCount(int count);

    public abstract void setDeviceName (String name);

    public abstract void setPeers (List<PeerInfo> newPeers);

    public abstract void setProgress (int percent);

    public abstract void setSharePath (String sharePath);

    public abstract void setLimit (int limit);

    public abstract void setOnline (boolean online);

    public abstract void setLocked (boolean locked);

    public abstract void setPaired (boolean paired);

    public abstract void setSyncing (boolean syncing);

    public abstract void sync ();

    public abstract DateFormats getSession ();

    public synchronized void removeListener(StateListener l) {
        listeners.remove(l);
    }

    public interface StateListener {
        void onStateChanged();
    }

}
