package com.fensalix.db;

import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.NoDatabaseException;
import com.fensalix.db.exceptions.NotLoggedInException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import lordevio.LockedDatabase;
import lordevio.DatabaseHost;
import lordevio.StoreAccess;
import lordevio.SyncServer;
import lordevio.SslSyncConnection;
import lordevio.DatabaseLayout;
import lordevio.PageSync;
import lordevio.TreeSyncStore;
import lordevio.BackgroundSyncStore;
import lordevio.RepoDatabase;
import lordevio.Session;

/**
 * Main entry point to an encrypted database.
 * 
 * Methods that perform actions on the database acquire and release a lock on it. If a lock cannot be
 * acquired, a DatabaseLockedException is thrown.
 */
public final class Database extends LockedDatabase {
	
	/**
	 * 30 * 1000 = 30000 ms, passed to storage.create when a new database is made.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
	
	private static final int FORMAT_VERSION = 1;
	
	private static final short KEY_SIZE_BITS = 256;
	
	/**
     * Name of a file that marks a database just restored from a backup. It is removed once the replica id
     * has been reset.
     */
    private static final String BACKUP_MARK_FILE_NAME = "backup.was";
    
	/**
	 * Used both as the read chunk size and as the output buffer size in extractZip.
	 */
	private static final int COPY_BUFFER_SIZE = 2048;
	
	private RepoDatabase storage;

	/**
     * True if the current session was not opened locally.
	 */
	private boolean remote;
	
	/** Transaction currently in use. */
	private Transaction activeTransaction;
	
	/** sync server */
	private SyncServer syncServer;
	private final IKeyManagerProvider keyManagerProvider;
	
    /**
     * Constructor.
     */
    public Database(IAppInitializer initializer, IKeyManagerProvider keyManagerProvider) {
        
    	// initializer is not declared in this class; it is inherited from LockedDatabase.
    	this.initializer = initializer;
    	this.keyManagerProvider = keyManagerProvider;
    	
        // DatabaseHolder gives the server access to this instance. The listener starts the
        // sync-start notification on connect and fires syncSessionFinished on disconnect.
        this.syncServer = new SyncServer(new DatabaseHolder(), keyManagerProvider);
        syncServer.addListener(new StorageCallbacks());
    }
    
    /**
     * verify we're logged into the user db; if we're not throws NotLoggedInException with a reason.
     * @param reason reason of the call
     * @throws NotLoggedInException not logged in
     */
    private void requireLoggedIn(LockingReason reason) throws NotLoggedInException {
        // A null layout means logged out; closeStorageSession sets it to null and openSession or
        // createNewDatabaseAndLogIn set it.
        if(layout == null) {
            throw new NotLoggedInException(reason); 
        }
    }
    
    /**
     * lets StorageCallbacks start the sync thread
     * @param db database instance
     * @param trusted whether sync is trusted
     */
    static void startSyncThreadFor(Database db, boolean trusted) {
        // Static bridges so the inner StorageCallbacks can reach the private notifiers.
        db.startSyncThread(trusted);
    }
    
    /**
     * lets StorageCallbacks fire syncSessionFinished
     * @param db database instance
     */
    static void fireSyncSessionFinishedFor(Database db) {
        db.fireSyncSessionFinished();
    }
    
    /**
     * verify the object is initialized; if its not, throws IllegalStateException with associated message.
     * This is a precondition to most storage methods.
     */
    private void requireInitialized() {
    	// Only init sets storage, so every storage method fails this way until init has run.
    	if (this.storage == null) throw new IllegalStateException("Database not initialized");
    }

    /**
     * fire syncSessionFinished() for all listeners. Fired when sync finishes.
     */
    private void fireSyncSessionFinished() {
        for(IDatabaseListener next: getDatabaseListeners()) {
            next.syncSessionFinished();
        }
    }

    /**
     * resets the replica id and removes the mark if the database was just restored from a backup
     */
    private void finishPendingBackup() throws StorageException {
        // Replica id is reset before the mark is deleted. If the reset throws, the mark stays and
        // the reset is tried again at the next login, since initOrUpgradeApp calls this on every
        // login.
        if (hasBackupMark()) {
            layout.resetReplicaId();
            deleteBackupMark();
        }
    }
    /**
     * checks whether the database currently has a backup.was file, which indicates it has just been
     * restored from a backup.
     * @return true if backup marked
     */
    private boolean hasBackupMark() {

        File f = new File(storage.getDir(), BACKUP_MARK_FILE_NAME);
        return f.exists();
    }
    
    /**
     * deletes backup.was file
     * @throws StorageIOException error
     */
    private void deleteBackupMark() throws StorageIOException {

        File f = new File(storage.getDir(), BACKUP_MARK_FILE_NAME);
        // File.delete returns false rather than throwing, so the failure is turned into a
        // StorageIOException here.
        if(!f.delete()) {
            throw new StorageIOException("Cannot delete the backup mark file");
        }
    }
    
    /**
     * creates backup.was file
     * @throws IOException error
     */
    private void createBackupMark() throws IOException, StorageIOException {

        File f = new File(storage.getDir(), BACKUP_MARK_FILE_NAME);
        // An existing mark is kept. createNewFile returning false here means the file appeared
        // after the exists check.
        if(!f.exists()) {
            if(!f.createNewFile()) {
                throw new StorageIOException("Cannot create the backup mark file");
            }
        }
    }
    
    public void addListener(IDatabaseListener listener) {

        // Duplicates are ignored, so a listener added twice still gets each event once.
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
        
    }

    /**
     * Exports the database to the given output file.
     * @param backupFilePath the path of the backup file.
     * @throws DatabaseLockedException 
     * @throws IOException 
     */
    public File backup(String backupFilePath) throws DatabaseLockedException, IOException, StorageException, NotLoggedInException {

        // Created before the lock so the catch block can delete a partial export.
        File backupFile = new File(backupFilePath);
        LockingReason reason = LockingReason.USER_COMMAND;
        acquireWriteLock(reason);
        try {
            this.requireInitialized();
            this.requireLoggedIn(reason);
            this.storage.exportZip(backupFilePath);
            
        } catch (IOException e) {
            
            // Only an IOException removes the output. The write lock is still released by the
            // finally block.
            backupFile.delete();
            throw e;
            
        } finally {
            this.releaseWriteLock();
        }
        
        return backupFile;
    }
    
    /**
     * Begins a read transaction and returns an associated Transaction object which can be used to read
     * data. A pending transaction is reused.
     * @param reason why the database is locked
     * @param timeoutMs maximum wait for the read lock
     * @return the new transaction or the pending one
     * @throws DatabaseLockedException database is currently locked
     * @throws NotLoggedInException not logged into a user database instance
     */
    public Transaction beginReadTransaction(LockingReason reason, int timeoutMs) throws DatabaseLockedException, NotLoggedInException {

        // The lock is taken before the login check, so a failed check must release it before
        // throwing.
        acquireReadLock(reason, timeoutMs);

        if(layout == null) {
            releaseReadLock();
            throw new NotLoggedInException(null);
        }

        // Synchronized so concurrent readers share one activeTransaction and update pendingCount
        // consistently.
        synchronized(this) {
        
            if(activeTransaction == null) {
                activeTransaction = new Transaction(layout, remote, this, initializer, true);
            }
            Transaction tr = activeTransaction;
            // Nesting count: each begin must be matched by exactly one endReadTransaction.
            tr.pendingCount++;
            return tr;
        }
    }
    
    /**
     * Begins a read-write transaction, waiting up to 2000 ms for the lock.
     * @param reason why the database is locked
     * @return the new transaction or an existing one if a transaction is pending
     * @throws DatabaseLockedException database is currently locked
     * @throws NotLoggedInException not logged into a user database instance
     * @see #beginTransaction(LockingReason, int) 
     */
    public Transaction beginTransaction(LockingReason reason) throws DatabaseLockedException, NotLoggedInException {
        // Waits up to 2000 ms for the write lock.
        return beginTransaction(reason, 2000);
    }

    /**
     * Changes the password of the database.
     * @param oldPassword current password
     * @param newPassword new password to set to database
     * @return whether password has been changed
     * @throws StorageException given key cannot be applied
     * @throws DatabaseLockedException database is currently locked
     * @throws NotLoggedInException not logged in
     */
    public boolean changePassword(String oldPassword, String newPassword) throws StorageException, DatabaseLockedException, NotLoggedInException {

        LockingReason reason = LockingReason.USER_COMMAND; 
        acquireWriteLock(reason);
        try {
            requireInitialized();
            requireLoggedIn(reason);
            
            return storage.changePassword(oldPassword, newPassword);
            
        } finally {
            releaseWriteLock();
        }
    }
    
    /**
     * Creates a new database and logs into it with the given password.
     * @param password key to initialize the database with
     * @param trusted value of the remote flag for the session
     * @throws DatabaseLockedException 
     * @throws DataException 
     */
    public void createNewDatabaseAndLogIn(String password, boolean trusted) throws DataException, DatabaseLockedException {
        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            requireInitialized();
            // Refuses to overwrite existing data; this is thrown inside try, so the lock is still
            // released.
            if (storage.hasData()) {
                throw new IllegalStateException("A database is already existing");
            }
            // Creation parameters: 30000 ms timeout, format version 1, 256-bit key.
            Session session = storage.create(password, DEFAULT_TIMEOUT_MS, FORMAT_VERSION, KEY_SIZE_BITS);
            layout = new DatabaseLayout(session);
            this.remote = trusted;
            // For a database just created, the version exceptions are unexpected, so they are
            // rethrown below as DataCorruptionException. On any failure the session is closed
            // again.
            initOrUpgradeApp(false, null, null, null);
        }
        catch (DatabaseNeedsToBeUpgraded e) {
            throw new DataCorruptionException(e);
        }
        catch (UnsupportedDatabaseVersionException e) {
            throw new DataCorruptionException(e);
        }
        finally {
            releaseWriteLock();
        }
        
        // Fired only after the lock is released, and never when creation threw.
        fireLoggedIn(trusted);
    }
    
    /**
     * logs out and deletes the database
     * @throws StorageIOException delete issue
     * @throws DatabaseLockedException 
     */
    public void deleteDatabase() throws StorageIOException, DatabaseLockedException {

        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            requireInitialized();
            // Logs out first, waiting up to 2000 ms for the lock, so the session is closed before
            // its directory is removed.
            logOut(2000);
            storage.deleteDir();
        }
        finally {
            releaseWriteLock();
        }
    }
    
    /**
     * End a read transaction. It decrements the pending transaction counter of the transaction and if it
     * reaches zero, it closes the transaction.
     * @return number of pending nested read transactions
     * @throws StorageException on close error
     * @throws IllegalStateException if there is no transaction
     */
    public int endReadTransaction() throws StorageException {

        Transaction tr;
        int pendingTr;
        // Only the check and the count are under the monitor; the read lock is released outside
        // it, once per call.
        synchronized(this) {

            // check locking state
            tr = activeTransaction;
            if(tr == null) {
                throw new IllegalStateException("No transaction");
            }
    
            // Pre-decrement: after three nested begins the third end returns 0 and closes the
            // transaction.
            pendingTr = --tr.pendingCount;
    
            // if there aren't more pending transaction, close the transaction
            if(pendingTr == 0) {
                activeTransaction = null;
                tr.close();
            }
        }
        
        // release read lock
        releaseReadLock();

        return pendingTr;
    }
    
    
    
    /**
     * Ends a read-write transaction, closing it when no nested transaction is pending.
     * @return number of pending nested transactions
     * @throws StorageException on close error
     */
    public int endTransaction() throws StorageException {

        // Relies on the write lock being held by this thread instead of on the monitor.
        checkWriteLockHeld();

        // check locking state
        Transaction tr = activeTransaction;
        if(tr == null) {
            throw new IllegalStateException("No transaction");
        }
        
        // Same nesting rule as endReadTransaction; each call also releases one write lock.
        int pendingTr = --tr.pendingCount;
        if(pendingTr == 0) {
            activeTransaction = null;
            tr.close();
        }
        
        releaseWriteLock();
        
		return pendingTr;
    }
    
    
    /**
     * @return directory of the database
     * @throws DatabaseLockedException 
     */
    public File getStorageDir() throws DatabaseLockedException {

        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            requireInitialized();
            return storage.getDir();
        }
        finally {
            releaseWriteLock();
        }
    }

    /**
     * @return sync server of the database
     */
    public IService<SyncServerParams> getSyncServer() {
        return this.syncServer;
    }
    
	/**
	 * Initializes the database location, logging out first if needed.
	 * 
	 * @param location dir of the database
	 * @throws DatabaseLockedException on can't acquire write lock
	 */
	public void init(File location) throws DatabaseLockedException {

		// Checked before the lock is taken.
		if (location == null) throw new IllegalArgumentException("db location cannot be null");

		acquireWriteLock(LockingReason.USER_COMMAND);
		try {
		    // An open session is closed before storage is replaced.
		    if (layout != null) {
		        logOut(2000);
		    }
		    this.storage = new RepoDatabase(location);
		}
		finally {
            releaseWriteLock();
		}

	}
	
	/**
	 * @return true if database already exists
	 */
	public boolean isExisting() {

	    // No lock is taken; throws IllegalStateException before init.
	    requireInitialized();
		return this.storage.hasData();
	}

   /**
    * @return true if logged into database locally
    */
    public boolean isLoggedInLocally() {
        // A session opened with trusted true counts as logged in, but not locally.
        return this.layout != null && remote == false;
    }

    /**
     * Logs into the database using the given credentials. If already logged in, the method returns
     * immediately.
     * 
     * Acquires write lock for the whole duration of the call.
     * 
     * @param <T> type of credentials, String or byte[]
     * @param credentials password or key to apply to db
     * @param trusted value of the remote flag for the session
     * @throws LoginException credentials doesn't match to open database
     * @throws DataException low-level data error
     * @throws DatabaseLockedException 
     * @throws UnsupportedDatabaseVersionException wrong version found on DB
     * @throws DatabaseNeedsToBeUpgraded
     * @throws NoDatabaseException
     */
    public <T> void logIn(T credentials, boolean trusted) throws LoginException, DataException, DatabaseLockedException, UnsupportedDatabaseVersionException, NoDatabaseException, DatabaseNeedsToBeUpgraded {

        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            // Already logged in: returns without firing loggedIn and without changing the remote
            // flag.
            if(layout != null) {
                return;
            }
            openSession(credentials, trusted);
            initOrUpgradeApp(false, null, null, null);
        }
        finally {
            releaseWriteLock();
        }
        fireLoggedIn(trusted);
    }

    /**
     * Notifies the logout, closes the storage session and notifies the end of it
     * @param timeout ms to wait for write lock
     * @throws DatabaseLockedException 
     * @throws IllegalStateException 
     */
    public void logOut(int timeout) throws DatabaseLockedException, IllegalStateException {

        // fire logging out event to all listeners
        fireLoggingOut();

        // loggingOut is fired before the lock is taken and even when no session is open; loggedOut
        // is fired only when a session was actually closed.
        acquireWriteLock(LockingReason.USER_COMMAND, timeout);
        // Captured before the close so listeners get the flag of the session being closed.
        boolean trusted = remote;
        boolean loggingOut;
        try {
            // Throws IllegalStateException if a transaction is pending; the lock is then released
            // and no loggedOut event is fired.
            loggingOut = closeStorageSession();
        }
        finally {
            releaseWriteLock();
        }
            
        if(loggingOut) {
            fireLoggedOut(trusted);
        }
    }

    public void removeListener(IDatabaseListener listener) {
 
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
	
	/**
	 * Repairs the database layout and then the application data.
	 * @param missingNodes nodes not found
	 * @param monitor for updates and cancel
	 * @param messagePrefix message
	 * @param commitMessage comment
	 * @throws DatabaseLockedException obtaining write lock
	 * @throws DataException general I/O error
	 * @throws NotLoggedInException not logged
	 */
	public void repair(List<String> missingNodes, IProgressMonitor monitor, String messagePrefix, String commitMessage)
			throws DatabaseLockedException, DataException, NotLoggedInException {

		// Both repair steps share this one transaction, so a failure in either rolls back both.
		Transaction tr = beginTransaction(LockingReason.USER_COMMAND);
		try {
			// Layout first, then application data. Progress text gets suffixes; for example,
			// prefix "Repair" gives "Repair 1/2" and "Repair 2/2".
			layout.repair(missingNodes, monitor, messagePrefix + " 1/2");
			this.initializer.repair(missingNodes, tr, monitor, messagePrefix + " 2/2");
			tr.commit(monitor, commitMessage);
		}
		catch(Throwable exc) {
			try {
				tr.rollback();
				if(exc instanceof DataException) {
					throw (DataException)exc;
				}
				if(exc instanceof RuntimeException) {
					throw (RuntimeException)exc;
				}
				if(exc instanceof Error) {
					throw (Error)exc;
				}
			}
			finally {
				// Runs even if rollback throws, so the pending count and the write lock are
				// released.
				endTransaction();
			}
			return;
		}
		endTransaction();
	}

    /**
     * Restore backup from a file that has been obtained through {@link #backup(String)}.
     * @param newStorageZip of the database to load from
     * @throws DatabaseLockedException couldn't acquire write lock
     * @throws IOException error unzipping
     * @throws StorageIOException error
     */
    public void restoreBackup(File newStorageZip) throws DatabaseLockedException, StorageIOException, IOException {
 
        // Order matters: the old data is removed (logging out first), the archive is unpacked into
        // the same directory, and only then is the mark written. The next login will then reset
        // the replica id.
        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            requireInitialized();
            deleteDatabase();
            extractZip(newStorageZip, storage.getDir());
            createBackupMark();
        } finally {
            releaseWriteLock();
        }
    }
	
	/**
     * Synchronises with an inproc peer.
     * @param peer peer to synchronize with
     * @param monitor for updates and cancel
     * @param algorithm algorithm to use to compute differences between two stores
     * @throws IOException error
     * @throws BaseException database error
     */
    public void syncWithInprocPeer(Database peer, IProgressMonitor monitor, int algorithm) throws IOException, BaseException {

        // write-lock the peer for the duration of the sync
        peer.acquireWriteLock(LockingReason.SYNC_WITH_SERVER);
        try {
            TreeSyncStore mTarget = peer.createTransaction();
            // This database is the source and the peer is the target; the peer stays write-locked
            // for the whole sync.
            TreeSyncStore mSource = new TreeSyncStore(this.layout);
            runSync(mSource, mTarget, monitor, algorithm);
        }
        finally {
            peer.releaseWriteLock();
        }
    }
    
    /**
     * Synchronise with a local peer, by loading it with the key of the current session
     * @param location URI of the database directory to open as the peer
     * @param monitor for updates and cancel
     * @param algorithm algorithm to use to compute differences between two stores
     * @throws IOException error
     * @throws BaseException
     * @throws URISyntaxException error
     */
    public void syncWithLocalPeer(String location, IProgressMonitor monitor, int algorithm) throws URISyntaxException, IOException, BaseException {

        // The peer is opened with this session's raw key, so it must accept the same key.
        byte[] passwordKey = storage.getRawBytes();

        URI uri = new URI(location);
        File destination = new File(uri);
        // A null key manager provider is passed, since this peer is only used in process.
        Database peer = new Database(initializer, null);
        peer.init(destination);
        // Login happens before the try block, so logOut runs only when login succeeded.
        peer.logIn(passwordKey, true);
        try  {
            syncWithInprocPeer(peer, monitor, algorithm);
        }
        finally {
            peer.logOut(2000);
        }
    }
    
	/**
	 * Synchronise with a remote peer
	 * @param address of remote host
	 * @param port remote host listening port
	 * @param monitor for updates and cancel
     * @param algorithm algorithm to use to compute differences between two stores
	 * @throws IOException connection error
	 * @throws BaseException remote database error
	 */
	public void syncWithRemotePeer(String address, int port, IProgressMonitor monitor, int algorithm) throws IOException, BaseException {
			
        SslSyncConnection connection = new SslSyncConnection(address, port, keyManagerProvider.getKeyManagers());
        BackgroundSyncStore mTarget = new BackgroundSyncStore(new TreeSyncStore(layout), connection);
        try {
            // The local store wrapped for background transfer is the source and the connection is
            // the target; the connection is closed even on failure.
            runSync(mTarget, connection, monitor, algorithm);
        }
        finally {
            connection.flush2();
        }
	}
	
	/** 
	 * try to start a new read-write transaction without waiting for the lock
	 * @param reason why the transaction is being acquired
	 * @return transaction if success
	 * @throws DatabaseLockedException on lock failure
	 * @throws NotLoggedInException database doesn't contain a user database
     * @see #beginTransaction(LockingReason, int)
	 */
	public Transaction tryBeginTransaction(LockingReason reason) throws DatabaseLockedException, NotLoggedInException {
		// A timeout of 0 is passed as the wait for the lock.
		return beginTransaction(reason, 0);
    }
	
	
	/**
     * Logs in and upgrades the db to the current format version.
     * 
     * @param credentials password or key to apply to db
     * @param trusted value of the remote flag for the session
     * @param monitor for updates and cancel
     * @param messagePrefix commit message prefix
     * @param commitMessage commit message
     * @throws UnsupportedDatabaseVersionException just found a too high database version
     * @throws DatabaseLockedException 
     * @throws NoDatabaseException 
     * @throws LoginException 
	 * @throws DataException 
     */
    public <T> void upgrade(T credentials, boolean trusted, IProgressMonitor monitor, String messagePrefix, String commitMessage) throws DatabaseLockedException, UnsupportedDatabaseVersionException, DataException, LoginException, NoDatabaseException {
 
        // Unlike logIn, there is no check for an existing session.
        acquireWriteLock(LockingReason.USER_COMMAND);
        try {
            openSession(credentials, trusted);
            try {
                // With upgrading true, checkVersion is not called, so this exception is treated as
                // impossible and turned into an AssertionError.
                initOrUpgradeApp(true, monitor, messagePrefix, commitMessage);
            } 
            catch (DatabaseNeedsToBeUpgraded e) { throw new AssertionError(); }
        }
        finally {
            releaseWriteLock();
        }

        // fire logged in event to all listeners
        fireLoggedIn(trusted);
    }
    
	/**
	 * Close the active storage session.
	 * 
	 * @return true if storage was previously opened
	 * @throws IllegalStateException if a transaction is pending
	 */
    boolean closeStorageSession() throws IllegalStateException {

        // Returns false without error when storage is missing or not open.
        if(this.storage != null && this.storage.isOpen()) {
            // check transaction status
            if(activeTransaction != null) {
                // Refuses to close while a transaction is pending, so layout stays set.
                throw new IllegalStateException("There is a pending transaction.");
            }
            
            // close storage
            storage.close();
            // Clearing layout makes requireLoggedIn and the begin methods treat the database as
            // logged out.
            layout = null;
            return true;
        }
        
        return false;
    }

    /**
     * Begins a read-write transaction and returns an associated Transaction object which can be used to read
     * and change data. A pending transaction is reused unless reusing is disabled.
     * @param reason why the database is locked
     * @param timeoutMs maximum waiting time
     * @return the new transaction or an existing one if a transaction is pending
     * @throws DatabaseLockedException database is currently locked
     * @throws NotLoggedInException not logged into a user database instance
     * @see #beginReadTransaction(LockingReason, int) 
     */
    public Transaction beginTransaction(LockingReason reason, int timeoutMs) throws DatabaseLockedException, NotLoggedInException {

        acquireWriteLock(reason, timeoutMs);
        DatabaseLayout currentLayout = this.layout;
        if(currentLayout == null) {
            releaseWriteLock();
            throw new NotLoggedInException(reason);
        }
        
        // The same thread may nest transactions; an existing one is reused and only its count
        // grows.
        Transaction tr = activeTransaction;
        if(tr == null) {
            activeTransaction = new Transaction(currentLayout, remote, this, initializer, false);
        }
        
        else {
            // The monitor of tr is needed for wait. Waiting gives up only that monitor; the write
            // lock stays held.
            synchronized(tr) {
                if(activeTransaction.reusingDisabled) {
                    try {
                        // Object.wait(0) waits with no time limit, so with timeoutMs 0 no wait is
                        // done. An interrupt ends the wait early and falls through to the recheck.
                        if (timeoutMs > 0) {
                            activeTransaction.wait(timeoutMs);
                        }
                    }
                    catch (InterruptedException e) {
                        // fall through
                    }
                    if(activeTransaction.reusingDisabled){
                        releaseWriteLock();
                        throw new DatabaseLockedException("This current thread is owning the lock, but reusing transactions is disabled", reasons.getCurrent(), reason);
                    }
                }
            }
        }
        
        // Re-read after the possible wait, then counted like a new begin.
        tr = activeTransaction;
        tr.pendingCount++;
        return tr;
    }
    
    /**
     * fire loggingOut event for all listeners: fired before logging out
     */
    void fireLoggingOut() {
        for(IDatabaseListener next: getDatabaseListeners()) {
            next.loggingOut();
        }
    }

    /**
     * fire transactionCommitted event for all listeners: fired when a transaction is successfully committed.
     */
    void fireTransactionCommitted() {
        for(IDatabaseListener next: getDatabaseListeners()) {
            next.transactionCommitted();
        }
    }

    /**
     * fire transactionRolledBack event for all listeners: fired when a transaction is rolled back.
     */
    void fireTransactionRolledBack() {
        for(IDatabaseListener next: getDatabaseListeners()) {
            next.transactionRolledBack();
        }
    }

    /**
     * notifies the start of a sync session from a new thread
     * @param outgoing flag passed to the notifier
     */
    private void startSyncThread(boolean outgoing) {
        // The notification runs on its own thread, so the caller does not wait for listeners.
        Runnable r = new SyncStartNotifier(this, outgoing);
        Thread thd = new Thread(r);
        thd.start();
    }
    
    /**
     * fire the loggedIn event to all listeners.
     */
    void fireLoggedIn(boolean trusted) {
        for(IDatabaseListener next : getDatabaseListeners()) {
            next.loggedIn(trusted);
        }
    }
    
    /**
     * open a database session.
     * @param credentials password (String) or key (byte[]) of the database
     * @param trusted value of the remote flag for the session
     * @throws StorageException 
     * @throws LoginException cannot open database
     * @throws UnsupportedDatabaseVersionException wrong version found on database at open
     */
    <T> void openSession(T credentials, boolean trusted) throws StorageException, LoginException, UnsupportedDatabaseVersionException, NoDatabaseException {
        requireInitialized();

        Session session;
        // Only String selects password login; any other type is cast to byte[] and fails with
        // ClassCastException if it is not one.
        if(credentials instanceof String) {
            session = storage.openWithPassword("", (String)credentials);
        }
        else {
            session = storage.openWithKey("", (byte[])credentials);
        }
        // layout and remote are set only when the open call returned.
        layout = new DatabaseLayout(session);
        this.remote = trusted;
    }
    
    /**
     * @return the key of the open storage session, so a transaction whose commit failed can
     * reopen it
     */
    byte[] getSessionKey() {
        return storage.getRawBytes();
    }

    /**
     * Reopens with the given key the storage session that closeStorageSession closed after a
     * failed commit, and loads its layout again.
     */
    void reopenSession(byte[] key, boolean trusted) throws StorageException {
        try {
            openSession(key, trusted);
            layout.checkVersion();
        } catch (StorageException e) {
            throw e;
        } catch (BaseException e) {
            throw new DataCorruptionException(e);
        }
    }

    /**
     * Checks or upgrades the layout and initializes the application; the storage session is closed on failure.
     */
    private void initOrUpgradeApp(boolean upgrading, IProgressMonitor monitor, String messagePrefix, String commitMessage)
    throws DataException, DatabaseNeedsToBeUpgraded, UnsupportedDatabaseVersionException, DatabaseLockedException {

        // Any failure closes the session, so a failed login or upgrade leaves the database logged
        // out.
        try {
            if(upgrading) {
                layout.upgrade(monitor, messagePrefix+" 1/2");
            }
            else {
                layout.checkVersion();
            }

            // Callers already hold the write lock; this nested begin waits up to 2000 ms.
            Transaction tr = beginTransaction(LockingReason.USER_COMMAND);
            try {
                if(upgrading) {
                    initializer.initAndUpgradeApp(tr, monitor, messagePrefix+" 2/2");
                }
                else {
                    initializer.initApp(tr, monitor);
                }
                // The backup mark is handled inside this transaction, before commit.
                finishPendingBackup();
                tr.commit(monitor, commitMessage);
            }
            finally {
                endTransaction();
            }
        }
        catch(Throwable exc) {
            // Runs after the inner finally has ended the transaction.
            closeStorageSession();
            if(exc instanceof DataException) {
                throw (DataException)exc;
            }
            if(exc instanceof DatabaseNeedsToBeUpgraded) {
                throw (DatabaseNeedsToBeUpgraded)exc;
            }
            if(exc instanceof UnsupportedDatabaseVersionException) {
                throw (UnsupportedDatabaseVersionException)exc;
            }
            if(exc instanceof DatabaseLockedException) {
                throw (DatabaseLockedException)exc;
            }
            if(exc instanceof RuntimeException) {
                throw (RuntimeException)exc;
            }
            if(exc instanceof Error) {
                throw (Error)exc;
            }
        }
    }
    
    private void runSync(StoreAccess mSource, StoreAccess mTarget, IProgressMonitor monitor, int algorithm) throws IOException, BaseException {

        LockingReason reason = LockingReason.SYNC_WITH_SERVER;
        acquireWriteLock(reason);
        try {
            requireInitialized();
            requireLoggedIn(reason);

            // false marks a sync started from here; connections accepted by the sync server pass
            // true.
            startSyncThread(false);
            
            byte[] key = storage.getRawBytes();
            PageSync sync = new PageSync(mSource, mTarget);
            sync.sync(algorithm, key, monitor);
        }
        finally {
            // The lock is released before syncSessionFinished is fired, which happens even when
            // the sync throws.
            releaseWriteLock();
            fireSyncSessionFinished();
        }
    }
    
	/**
	 * fire the loggedOut event to all listeners.
	 */
	void fireLoggedOut(boolean trusted) {
	    for(IDatabaseListener next : getDatabaseListeners()) {
	        next.loggedOut(trusted);
	    }
	}
    
	/**
	 * used by the Transaction class to fire the propertyChanged event to all listeners.
	 */
	void firePropertyChanged(String propertyName, Object item, Object info) {
	    
	    // One event object is shared by all listeners.
	    PropertyChangedEvent e = new PropertyChangedEvent(this, item, propertyName, info);
	    for(IDatabaseListener next : getDatabaseListeners()) {
	        next.propertyChanged(e);
	    }
	}

	/**
	 * used by the Transaction class to fire the structureChanged event to all listeners.
	 */
	void fireStructureChanged(Object item) {
	    
	    TransactionEvent e = new TransactionEvent(this, item);
	    for(IDatabaseListener next : getDatabaseListeners()) {
	        next.structureChanged(e);
	    }
	}
	
	/**
     * Expands a zip archive to the given path.
     * 
     * @param rawZip a compressed zip file.
     * @param extractTo the output directory.
     * @throws ZipException bad format error
     * @throws IOException read write error
     */
    private static void extractZip(File rawZip, File extractTo) throws ZipException, IOException {

        if(!extractTo.exists()) {
            extractTo.mkdirs();
        }
        try (ZipFile zip = new ZipFile(rawZip)) {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            // A trailing separator stops sibling paths from matching the prefix. With base
            // "/data/db/", both "../x" and "/data/db2/x" are rejected.
            final String basePath = extractTo.getCanonicalPath() + File.separator;

            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File destFile = new File(extractTo, entry.getName());
                if (!destFile.getCanonicalPath().startsWith(basePath)) {
                    // Files extracted before the bad entry stay on disk.
                    throw new ZipException("Zip entry outside of the target directory: " + entry.getName());
                }
                try (BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                        BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), COPY_BUFFER_SIZE)) {
                    byte[] data = new byte[COPY_BUFFER_SIZE];
                    int count;
                    // Copies in chunks of at most 2048 bytes until read returns -1.
                    while ((count = is.read(data, 0, COPY_BUFFER_SIZE)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                }
            }
        }
    }

    /**
     * Host class to provide sync-server access to the Database instance
     */
    private class DatabaseHolder implements DatabaseHost {

        /**
         * Lets the sync server reach this Database instance.
         */
        @Override
        public Database getDatabase() { return Database.this; }
    }

    /**
     * Listener of the sync server
     */
    private class StorageCallbacks implements SyncServer.SyncListener {

        @Override
        public void onConnected() {
            // A server-side connection starts the notification with trusted true.
            startSyncThreadFor(Database.this, true);
        }

        @Override
        public void onDisconnected() {
            fireSyncSessionFinishedFor(Database.this);
        }
    }

}
