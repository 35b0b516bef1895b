package com.fensalix.bfolders.base;

import com.fensalix.bfolders.base.job.MonitoredJob;
import com.fensalix.bfolders.event.SelectPeerJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Log;
import com.fensalix.db.SyncServerParams;
import com.fensalix.db.discovery.DiscoveryServiceParameters;
import com.fensalix.db.discovery.FileSystemDiscovery;
import com.fensalix.db.discovery.NetworkDiscoveryService;
import com.fensalix.db.discovery.NetworkInfo;
import com.fensalix.db.discovery.PeerInfo;
import com.fensalix.db.discovery.ProbeResult;
import com.fensalix.db.discovery.SyncState;
import com.fensalix.xwork.ProgressTask2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This is the base class for a controller that controls synchronization.  
 * Based on network information and discovered peers, it provides information
 * to the UI layer about what is the state of synchronization, what peers
 * are available, and opens peers.
 */
public abstract class BaseSyncController {
	
	/**
	 * Listener interface to this class
	 */
	public interface SyncListener extends EventListener {
		void onStateChanged();
		void onPeerChanged(PeerEvent event);
		void onNetworkChanged(EventObject event);
		void onSelectedPeerChanged();
	}
    
	
	/**
	 * For Peer change events
	 */
	public static class PeerEvent extends EventObject {
		public PeerInfo peer;
		
		public PeerEvent(Object source, PeerInfo peer) {
			super(source);
			this.peer = peer;
		}
	}

	
	public static final String PLATFORM_DESKTOP = "Desktop";
	public static final String PLATFORM_ANDROID = "Android";

	public static final int MIN_PORT = 0;
	
	public static final int MAX_PORT = 65535;
	
	
	private final static int REFRESH_INTERVAL = 3000;

	
	/**
	 * This is the database transaction listener.  It tracks whether
	 * a sync session is in progress, so that probing is skipped while
	 * the database is syncing.
	 */
	IDatabaseListener databaseListener = new DatabaseListenerAdapter() {
	
		public void syncSessionFinished() {
			syncInProgress = false;
		}
		
		// Set for both file system and network sessions. requestProbe drops probes while this is
		// set.
		public void syncSessionStarted(boolean isOnFileSystem) {
			syncInProgress = true;
		}
	
	};
	
	
	/**
	 * Tasks to obtain monitor and perform synchronization
	 */
	class SyncTask implements ProgressTask2 {
		
		/**
		 * Does nothing when no peer is selected. Otherwise the peer's client state goes to
		 * SYNCHRONIZING and then to COMPLETED or FAILED. Listeners get a peer event at each step,
		 * so the final state is reported even when the sync throws.
		 */
		public void run2(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			
			PeerInfo peer = getSelectedPeer();
			if( peer == null ) {
				return;
			}
			
			peer.syncClientState = SyncState.SYNCHRONIZING;
	        peer.syncClientMessage = "";
	        reportPeerChanged(peer);
	        
	        try {
				if( peer.isOnFileSystem ) {
	                BaseController.getDatabase().syncWithLocalPeer(peer.host, monitor, 4);
	            }
	            else {
	                BaseController.getDatabase().syncWithRemotePeer(peer.host, peer.port, monitor, 4);
	            }
	            
	            peer.syncClientState = SyncState.COMPLETED;
	            peer.syncClientMessage = "";
	            reportPeerChanged(peer);
			}
	        catch( Throwable t ) {
	        	peer.syncClientState = SyncState.FAILED;
	            peer.syncClientMessage = "";
	            reportPeerChanged(peer);
	        	// Any Throwable is wrapped and rethrown, and the peer is already marked FAILED by
	        	// then.
	        	throw new InvocationTargetException(t);
			}
		}		
	}
		
	
	/**
	 * Requests a probe and reposts itself while active
	 */
	Runnable refreshTask = new Runnable() {
		
		// Reposts itself every REFRESH_INTERVAL (3000 ms) while active. Once active turns false,
		// the chain ends at its next run. Both activate and start2 call run directly to begin a
		// chain.
		public void run() {
			refreshPending = false;
			if( active ) {
				BaseSyncController.this.requestProbe();				
				refreshPending = true;
				app.postWithPriority(BaseSyncController.this.refreshTask, REFRESH_INTERVAL);
			}
		}
		
	};
	
	
	/**
	 * Returns true if the given port is valid, that is if it
	 * is in a restricted range.
	 */
	public static boolean isValidPort(int port) {
		// Inclusive on both ends: 0 and 65535 are valid, while -1 and 65536 are not.
		return port >= MIN_PORT && port <= MAX_PORT;
	}
	
    protected boolean syncInProgress;

    /**
	 * Application controller
	 */
	protected BaseController app;
	
	/**
	 * Are we started?
	 */
	protected boolean started;
	
	/**
	 * Discovers hosts on the network.
	 */
	protected NetworkDiscoveryService discoveryService = new NetworkDiscoveryService();
	
	/**
	 * Discovers hosts on the host filesystem.
	 */
	protected FileSystemDiscovery fileDiscovery;
	
	/**
	 * If this is set then refreshTask will repost itself at the end
	 * of its run
	 */
	protected boolean active = false;

	/**
	 * Set while a reposted run of refreshTask is waiting to run
	 */
	private boolean refreshPending = false;

	/**
	 * Network Information for this computer
	 */
	protected NetworkInfo networkInfo;
	
	/**
	 * Detected peers (including manual peers)
	 */
	protected ArrayList<PeerInfo> peers = new ArrayList<PeerInfo>();

	/**
	 * Used to track state of synchronization in the current session
	 */
	protected ProgressTracker syncContext = new ProgressTracker();
	
	/**
	 * Listeners
	 */
	private ArrayList<SyncListener> listeners = new ArrayList<SyncListener>();
	
	/**
	 * Currently selected peer.
	 */
	private PeerInfo selectedPeer;

	/**
	 * Thread used to execute commands.
	 */
	protected CommandThread commandThread = new CommandThread();
	
	/**
	 * Are we using file system discovery
	 */
	protected abstract boolean usesFileSystemDiscovery();
	
	/**
	 * Constructs a new sync controller
	 */
	protected BaseSyncController(BaseController app) {
		// usesFileSystemDiscovery is called from this constructor, before subclass fields are
		// initialized, so implementations must not read their own instance fields.
		this.app = app;
        if( usesFileSystemDiscovery() ) {
    		// fileDiscovery stays null otherwise. probeNetwork checks usesFileSystemDiscovery
    		// before using it.
    		this.fileDiscovery = new FileSystemDiscovery(4);
        }
	}
	

	
	/**
	 * Called before the sync and discovery services are started
	 */
	protected abstract void updateStatus();
	
	
	/**
	 * Starts synchronization service
	 */
	public void start2() {
		started = true;
        
		SyncManager.getInstance().addListener(preferencesListener);

        BaseController.getDatabase().addListener(databaseListener);
		
		// A Thread can be started only once, so start2 must not be called twice on the same
		// controller, even after stop2.
		commandThread.start();
		
		updateServices();
		
       	// The refresh chain starts here only if activate ran before start2. Otherwise activate
       	// starts it later.
       	if( active ) {
       		refreshTask.run();
       	}        		
	}
	

	/**
	 * Refreshes all display information
	 */
	public void refresh() {
		// Replaces the list with the saved peers, so discovered peers are gone until the next
		// probe merges them back.
		reloadPeers();
		
		notifyStateChanged();
	}
	
	
	/**
	 * Reloads the list of peers
	 */
	synchronized protected void reloadPeers() {
		peers.clear();
		peers.addAll(SyncManager.getInstance().getPeers());
	}
	

	/**
	 * Adds a listener
	 */
	synchronized public void addListener3(SyncListener listener) {
		listeners.add(listener);
	}	
	
	
	/**
	 * Removes a listener
	 */
	synchronized public void removeListener3(SyncListener listener) {
		listeners.remove(listener);
	}
	
		
    /**
     * Merges the currently discovered peers into the list of peers
     */
    public void updatePeers(List<PeerInfo> currentPeers) {

    	// Discovered peers no longer reported are removed and newly reported ones are added. Peers
    	// not marked isDiscovered are kept. Matching uses PeerInfo.equals through contains.
    	boolean change = false;
    	boolean peerRemoved = false;
        
		synchronized(this) {

            Iterator<PeerInfo> i = peers.iterator();
            while( i.hasNext() ) {
                PeerInfo peer = i.next();
                if( peer.isDiscovered && ! currentPeers.contains(peer) ) {
            		i.remove();
                    change = true;
                }
            }

            for( PeerInfo peer : currentPeers ) {
                if( ! peers.contains(peer) ) {
                	peers.add(peer);
                    change = true;
                }
            }    	    

            // Decided under the lock but applied after it, so the selection is cleared only after
            // state listeners have run.
            if(  null != selectedPeer &&
            	 selectedPeer.isDiscovered && 
            	! currentPeers.contains(selectedPeer) ) {
                peerRemoved = true;
            }
        }
		
        if( change ) {
        	notifyStateChanged();
        }
        
        if( peerRemoved ) {
        	setSelectedPeer(null);
        }	
    }	
	
	
	/**
	 * Clears local client synchronization status for all peers
	 */
	public void clearSyncStatus() {
		// getPeers copies the list but not the PeerInfo objects, so this clears the state that
		// listeners see.
		for( PeerInfo peer : getPeers() ) {			
			peer.syncClientState = null;
			peer.syncClientMessage = null;
		}
	}

	
	/**
	 * Returns true if a peer is selected
	 */
	public synchronized boolean hasSelectedPeer() {
		return selectedPeer != null;
	}
	
	
	/**
	 * Removes the selected peer if it was added manually
	 */
	public void removeManualPeer() {
		
		app.beforeNavigate();
		
		PeerInfo peer = getSelectedPeer();

		// Discovered peers are never removed here. savePeers then reloads the in-memory list.
		if( peer != null && ! peer.isDiscovered ) {
			
			List<PeerInfo> currentPeers = SyncManager.getInstance().getPeers();
			
			currentPeers.remove(peer);
			
			savePeers(currentPeers);
		}
	}
	
	
	/**
	 * Blocks the given peer: a manually added peer leaves the saved peers and so the list, and no
	 * sync goes to it, as it is no longer selected.
	 */
	public void blockPeer(PeerInfo peer) {
		setSelectedPeer(peer);
		removeManualPeer();
		setSelectedPeer(null);
	}
	
	
	/**
	 * Deactivates synchronization
	 */
	public void deactivate() {
		// No-op when already inactive. Before start2 only the flag changes, and start2 applies it.
		if( active ) {
			active = false;
			if( started) {
				updateServices();
			}
		}
	}
	

	/**
	 * Activates synchronization
	 */
	public void activate() {
		if( ! active ) {
			active = true;
			if( started) {
				updateServices();
				if( ! refreshPending ) {
					refreshTask.run();
				}
			}
		}
	}
	
	
	/**
	 * Queues a probe of the network/filesystem discovery
	 * services unless a sync session is in progress.
	 */
	public void requestProbe() {
		// A probe requested during a sync session is dropped, not deferred. The refresh chain
		// requests the next one.
		if( !syncInProgress ) {
			commandThread.enqueueProbe();					
		}
	}
	
	
	/**
	 * Opens the given peer for selection
	 */
	public void openPeer(PeerInfo peer) {
		app.beforeNavigate();
		// The job runs on its own thread; the peer is also selected at once, so that syncNow or
		// removeManualPeer called right after act on it.
		setSelectedPeer(peer);
		new SelectPeerJob(peer).resetProgress();
	}
		
	
	/**
	 * Saves configured peers to user preferences
	 */
	public void savePeers(List<PeerInfo> peers) {
		
		app.beforeNavigate();
		
		SyncManager preferences = SyncManager.getInstance();
		preferences.sync();
		preferences.setPeers(peers);
		preferences.connect();

		refresh();
	}

    
    /**
     * Synchronizes with the selected peer
     */
    public void syncNow() {
        
    	app.beforeNavigate();
        
    	// The job commits, then starts the sync on its own thread and returns without waiting.
    	// Failures on that thread go to app.handleError.
    	new MonitoredJob(CMsg.lookup("baseSyncController.startingSyncSession")) {

        	protected void doExecute(IProgressMonitor monitor) throws Exception {
                
        		app.commitAndRun( monitor, true );
            	
                Thread thread = new Thread(new Runnable() {

                	public void run() {
                		try {
                			ProgressTask2 task = new BaseSyncController.SyncTask();
            				ProgressTracker syncContext = getSyncContext();
        					// The shared tracker is reset before it is handed to the task as its
        					// monitor.
        					syncContext.reset();
        					task.run2(syncContext);
                    	}
                    	catch( Throwable t ) {
                    		app.handleError(t);
                    	}	
                	}	
                }, CMsg.lookup("baseSyncController.syncClient"));
                
                thread.start();
        	}
        	
        }.resetProgress();
    }
    

	
	/**
	 * Notifies listeners that the network has changed
	 */
	protected void notifyNetworkChanged() {
		EventObject event = new EventObject(this);
		for( SyncListener listener : copyListeners() ) {
			listener.onNetworkChanged( event );
		}		
	}

	
	/**
	 * Notifies listeners that the selected peer has changed.
	 */
	private void notifySelectedPeerChanged() {
		for( SyncListener listener : copyListeners() ) {
			listener.onSelectedPeerChanged();
		}		
	}
	
	
	/**
	 * Notify listeners of changed info
	 */
	protected void notifyStateChanged() {
		for( SyncListener listener : copyListeners() ) {
			listener.onStateChanged();
		}
	}

	
	
	/**
	 * Notifies listeners that a peer has changed
	 */
	private void firePeerChanged(PeerInfo peer) {
		PeerEvent event = new PeerEvent(this, peer);
		for( SyncListener listener : copyListeners() ) {
			listener.onPeerChanged( event );
		}		
	}	
	

	/**
	 * Quick util to format addresses
	 */
	public static String joinAddresses(List<Inet4Address> addresses) {
		StringBuffer result = new StringBuffer();
		
		for( Inet4Address address : addresses ) {
			if( result.length() > 0 ) {
				result.append(',');
			}
			result.append(address.getHostAddress());
		}
		
		return result.toString();
	}


	/**
	 * A null state throws NullPointerException from the switch. clearSyncStatus sets states to
	 * null, so callers check first.
	 */
	public static String describeState(SyncState state) {
		switch( state ) {
			case STARTED:
				return CMsg.lookup("baseSyncController.connecting");
			case SYNCHRONIZING:
				return CMsg.lookup("baseSyncController.syncInProgress");
			case COMPLETED:
				return CMsg.lookup("baseSyncController.syncComplete");
			case FAILED:
				return CMsg.lookup("baseSyncController.syncFailed");
		}
		return CMsg.lookup("baseSyncController.unkownState");
	}
	
	
	/**
	 * Notifications iterate this copy, so a listener may add or remove listeners while being
	 * notified.
	 */
	synchronized private List<SyncListener> copyListeners() {
		return new ArrayList<SyncListener>(this.listeners);
	}

	
	/**
	 * Generates and returns the platform string for this platform
	 */
	protected abstract String getPlatform();
	
	
	/**
	 * Callback for stopping or starting services when the
	 * sync preferences change.
	 */
	protected SyncManager.StateListener preferencesListener = new SyncManager.StateListener() {

		// Every preference change re-applies the services, which discards queued commands and
		// queues new ones.
		public void onStateChanged() {
			updateServices();
		}
		
	};


	/**
	 * Commands to be executed by command thread
	 */
	enum SyncCommand {
		START, STOP, DELAY_STOP, SET_PARAMS, PROBE;
	}
	
	/**
	 * Thread used to execute commands
	 */
	protected class CommandThread extends Thread {
		
		/**
		 * How long DELAY_STOP waits before STOP runs. A start queued during the wait clears the
		 * pending STOP, so the services keep running.
		 */
		private final static int WAIT_TIMEOUT_MS = 2000;
		
		private Queue<SyncCommand> commands = new LinkedList<SyncCommand>();
		
		public CommandThread() {
			setName("Service Command Thread");
			// Daemon, so it does not keep the JVM alive; run never returns.
			setDaemon(true);
		}
		
		/**
		 * Appends without clearing, so repeated probes queue up one after another.
		 */
		public void enqueueProbe() {
			synchronized(commands) {
				commands.add(SyncCommand.PROBE);
				commands.notify();
			}
		}


		public void enqueueSetParams() {
			synchronized(commands) {
				// Clearing discards anything still queued, including a pending START or STOP.
				commands.clear();
				commands.add(SyncCommand.SET_PARAMS);
				commands.notify();
				Log.info("Set Servic Params Cmd Queued");
			}			
		}
		
		public void enqueueStart() {
			synchronized(commands) {
				commands.clear();
				// Parameters are applied before START so the servers start with the current
				// preferences.
				commands.add(SyncCommand.SET_PARAMS);
				commands.add(SyncCommand.START);
				commands.notify();
				Log.info("Start Services Cmd Queued");
			}
		}


		public void enqueueStop() {
			synchronized(commands) {
				commands.clear();
				commands.add(SyncCommand.DELAY_STOP);
				commands.add(SyncCommand.STOP);
				commands.notify();
				Log.info("Stop Services Cmd Queued");
			}
		}
		
		private void execute(SyncCommand command) throws SocketException, IOException, SyncException {
			
			switch( command ) {
			
				case START:
					try {						
						// A BindException from either server becomes a SyncException, while other
						// IOExceptions pass through unchanged. If discovery fails to bind, the
						// sync server has already been started.
						BaseController.getDatabase().getSyncServer().start();
					}
					catch( BindException be ) {
						throw new SyncException(CMsg.lookup("baseSyncController.cannotBindSincService"));
					}
					
					try {
						discoveryService.start();
					}
					catch( BindException be ) {
						throw new SyncException(CMsg.lookup("baseSyncController.cannotBindDiscoveryService"));
					}					
					break;
					
				case STOP:
					// Stops in the reverse order of START.
					discoveryService.stop();
					BaseController.getDatabase().getSyncServer().stop();
					break;

				
				case DELAY_STOP:
					synchronized(commands) {
						try {
							// Returns after WAIT_TIMEOUT_MS or as soon as an enqueue notifies. The
							// lock is released while waiting, so enqueues can proceed.
							commands.wait(WAIT_TIMEOUT_MS);
						} catch (InterruptedException e) {}
					}
					break;
					
				
				case SET_PARAMS:						
					DiscoveryServiceParameters discoveryParams = createDiscoveryParameters();
					discoveryService.setParams( discoveryParams );	
					
					SyncServerParams serverParams = createSyncServerParams();
					BaseController.getDatabase().getSyncServer().setParams( serverParams );						
					break;
					

				case PROBE:
					probeNetwork();
					break;
			}	
		}
		
		public void run() {
			while( true ) {
		    	try {
		    			
		    		SyncCommand command;
		    		
		    		synchronized( commands ) {
		    			// When the queue is empty, waits and then polls again, so a spurious
		    			// wakeup just loops.
		    			command = commands.poll();
		    			if( command == null ) {
		    				commands.wait();
		    				continue;
		    			}
		    		}
		    		
		    		execute( command );
		    		
		    	}
		    	catch( Throwable t ) {
		    		// A failing command is reported and the loop continues with the next one.
		    		app.handleError(t);
		    	}
			}
		}
		
	}

	
	/**
	 * Creates the discovery params from the sync preferences
	 * 
	 * @throws SocketException
	 */
	public DiscoveryServiceParameters createDiscoveryParameters() throws SocketException {
		        SyncManager preferences = SyncManager.getInstance();
		        DiscoveryServiceParameters params = new DiscoveryServiceParameters();
		        params.advertiseServicePort = preferences.getPort();
		        
		        params.advertiseServiceName = preferences.getDeviceName();
		        params.advertisePlatform = getPlatform();
		        params.probeTargets = preferences.getProbeTargets();
		        params.discoveryPort = preferences.getDiscoveryPort();
    			// The same literal 4 is also passed to FileSystemDiscovery and to both sync calls
    			// in SyncTask.
    			params.advertiseInteropVersion = 4;
		        
		        return params;
	}
	
	
	/**
	 * Constructs and returns current synchronization server parameters
	 */
	protected abstract SyncServerParams createSyncServerParams();
	
	
	/** 
	 * Probes the network
	 */
	private void probeNetwork() {
		
		// A null result skips file system discovery and leaves peers and network info unchanged.
		ProbeResult result = discoveryService.probe();
		
		if( result != null ) {
			if( usesFileSystemDiscovery() ) {
				List<PeerInfo> ourPeers = fileDiscovery.probe();
				result.peers.addAll(ourPeers);
			}
			
			applyProbeResult(result);
		}
	}
	
	
	/**
	 * Applies a probe result
	 */
	private void applyProbeResult(ProbeResult result) {
		// Peers are merged first, so state listeners run before network listeners.
		updatePeers(result.peers);
		updateNetwork(result.networkInfo);
	}
	
	
	public NetworkDiscoveryService getDiscoveryService() {
		return discoveryService;
	}
	
	
	public synchronized NetworkInfo getNetworkInfo() {
		return networkInfo;
	}
	
	
	public synchronized List<PeerInfo> getPeers() {
		// Shallow copy: callers get their own list but the same PeerInfo objects.
		return (List<PeerInfo>)peers.clone();
	}
	
	
	public synchronized PeerInfo getSelectedPeer() {
		return selectedPeer;
	}
	
	
	/**
	 * Updates network information and notifies listeners
	 */
	void updateNetwork(NetworkInfo newNetworkInfo) {
		
		synchronized(this) {
        	
			// Listeners are notified only on a change. Null to null and equal values are ignored,
			// while a change from some info to null still notifies.
			if( newNetworkInfo == null ) {
				if( networkInfo == null ) {
					return;
				}
			}
			
			else if( networkInfo != null && networkInfo.equals(newNetworkInfo) ) {
				return;
			}
			
			networkInfo = newNetworkInfo;
        }
		
		// Runs outside the lock.
		notifyNetworkChanged();
	}

	
	/**
	 * Setter for selected peer
	 */
	public void setSelectedPeer(PeerInfo peer) {
		synchronized(this) {
			selectedPeer = peer;
		}
		notifySelectedPeerChanged();
	}
	

	public synchronized ProgressTracker getSyncContext() {
		return syncContext;
	}	

	/**
	 * Fires peer changed event
	 */
	void reportPeerChanged(PeerInfo peer) {
		firePeerChanged(peer);
	}

	
	/**
	 * Stops the synchronization services.
	 */
	public void stop2() {
		
		// Listeners are removed before the stop is queued, so a later preference change cannot
		// queue a START behind it. The command thread keeps running.
		BaseController.getDatabase().removeListener(databaseListener);
		
		SyncManager.getInstance().removeListener(preferencesListener);
		
		commandThread.enqueueStop();
	}
	
	/**
	 * Enables/disables sync and discovery services given the current preferences
	 */
	protected void updateServices() {
		
		SyncManager preferences = SyncManager.getInstance();
		
		// Services run while active even when sync is disabled in preferences.
		boolean enabled = active || preferences.isEnabled();
		
		if( enabled ) {
			updateStatus();
		}
		
		if( enabled ) {
			commandThread.enqueueStart();
		}
		else {
			commandThread.enqueueStop();
		}
	}
	
}
