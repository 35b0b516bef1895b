/*
 * Keeps handles to a fixed node tree in a storage session: a system node holding a replica node
 * (revision counter, layout version and a ghosts child) and a separate data node. checkVersion
 * builds the tree when the system node is missing, loads it when the stored version equals
 * LAYOUT_VERSION, and otherwise throws. upgrade instead migrates version 1 through
 * RepositoryInitializer before loading. The node fields stay null until one of these, or reopen,
 * succeeds, and the revision methods read replicaNode, so that call must come first.
 * recordRevision ties each change to a counter on the replica node and to the root version vector.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.List;

public class DatabaseLayout {
	private static final long LAYOUT_VERSION = 2L;
	static final UniqueID DATA_ROOT_ID;
	
	static{
		try {
			DATA_ROOT_ID = UniqueID.createFromUUIDString("a90d3c07-a5bc-4588-9b92-2781f3f197c2");
		} catch (ValueFormatException e) {
			throw new AssertionError();
		}
	}
	static final UniqueID GHOST_ID;
	static{
		try {
			GHOST_ID = UniqueID.createFromUUIDString("7f5ca7cb-0db0-4d7f-a230-a566b7b015d5");
		} catch (ValueFormatException e) {
			throw new AssertionError();
		}
	}
	static final UniqueID NULL_ID;
	static{
		try {
			NULL_ID = UniqueID.createNull();
		} catch (RuntimeException e) {
			throw new AssertionError();
		}
	}

	private static final String DATA_NAME = "jlc:data";
	
	private static final String VERSION_PROPERTY = "jlc:version";
	private static final String REVISION_PROPERTY = "jlc:uc";
	private static final String REPLICA_NAME = "jlc:replica";
	private static final String GHOSTS_NAME = "jlc:ghosts";
	private static final String SYS_NAME = "jlc:sys";
	static final String GHOST_PREFIX = "jlc:gh";
	
	public static final String NAMESPACE_PREFIX = "jlc:";

	public static final String MIX_REFERENCEABLE = "mix:referenceable";
	
	Session storage;
	public NodeImpl ghostsNode;
	public NodeImpl dataNode;
	public NodeImpl sysNode;
	NodeImpl replicaNode;

	public DatabaseLayout(Session storage) throws StorageException{
		this.storage = storage;
	}
	
	/**
	 * replicaNode must be assigned before the final recordRevision, which reads its UUID and
	 * counter; that call moves the counter from 0 to 1 and gives the data node its first entry.
	 */
	private void createLayout() throws DataException{
		NodeImpl root = storage.getRoot();
		
		sysNode = root.addChildNode(SYS_NAME);
		replicaNode = sysNode.addChildNode(REPLICA_NAME);
		replicaNode.addMixinType(MIX_REFERENCEABLE);
		replicaNode.setLongProperty(REVISION_PROPERTY, 0);
		replicaNode.setLongProperty(VERSION_PROPERTY, LAYOUT_VERSION);
		
		ghostsNode = replicaNode.addChildNode(GHOSTS_NAME);
		ghostsNode.setUUID(GHOST_ID);
		
		dataNode = root.addChildNode(DATA_NAME);
		dataNode.setUUID(DATA_ROOT_ID);
		dataNode.addMixinType(MIX_REFERENCEABLE);
		
		this.recordRevision(dataNode, 0);

	}
	
	private void loadLayout() throws StorageException{
		NodeImpl root = storage.getRoot();
		
		try{
			// The system node exists when this runs, so any missing child means a damaged tree
			// rather than an empty one.
			sysNode = root.getChildByName(SYS_NAME);
			replicaNode = sysNode.getChildByName(REPLICA_NAME);
			ghostsNode = replicaNode.getChildByName(GHOSTS_NAME);
			dataNode = root.getChildByName(DATA_NAME);
		} catch (PathNotFoundException e){
			throw new DataCorruptionException(e);
		}
	}

	public void flush() throws StorageException {
		storage.flush();
	}

	public void reopen() throws StorageException {
		
		// Handles are cleared first so none from before the discard survive if checkVersion fails;
		// any failure there, even an upgrade request, becomes DataCorruptionException.
		sysNode = null;
		dataNode = null;
		replicaNode = null;
		ghostsNode = null;
		
		storage.discard();
		
		// check the version and reinitialize the layout if it changed for some reason!
		try {
			checkVersion();
		} catch (Exception e) {
			throw new DataCorruptionException(e);
		}
	}

	public void checkVersion() throws DataException,
			DatabaseNeedsToBeUpgraded, UnsupportedDatabaseVersionException {
		NodeImpl root = storage.getRoot();
		
		NodeImpl tempNode = null;
		
		try{
			tempNode = root.getChildByName(SYS_NAME);
		} catch (PathNotFoundException e){
			// system node wasn't there. Must be empty database.
			createLayout();
			
			// all done
			return;
		}
		
		// With LAYOUT_VERSION 2, a stored 1 requests an upgrade and a stored 3 is rejected as
		// unsupported.
		long version = readVersion(tempNode);
		
		if (version == LAYOUT_VERSION){
			loadLayout();
		} else if (version < LAYOUT_VERSION){
			throw new DatabaseNeedsToBeUpgraded();
		} else{
			throw new UnsupportedDatabaseVersionException();
		}
	}

	public void upgrade(IProgressMonitor monitor, String projectName) throws UnsupportedDatabaseVersionException, DataException {
		
		NodeImpl root = storage.getRoot();

		NodeImpl sysNode;
		try{
			sysNode = root.getChildByName(SYS_NAME);
		} catch (PathNotFoundException e){
			// system node wasn't there. Must be empty database.
			createLayout();
			// all done
			return;
		}
		
		long version = readVersion(sysNode);
		
		// A stored version 2 skips migration and goes straight to loadLayout.
		if (version < LAYOUT_VERSION){
			upgradeFromV1(version, monitor, projectName);
		} else if ( version > LAYOUT_VERSION){
			throw new UnsupportedDatabaseVersionException();
		}
		
		loadLayout();
	}

	/**
	 * A missing replica node or version property marks the old format and yields 1; a value that
	 * is not a long is corruption.
	 */
	private long readVersion(NodeImpl sysNode) throws StorageException {
		NodeImpl replicaNode = null;
		try {
			replicaNode = sysNode.getChildByName(DatabaseLayout.REPLICA_NAME);
		} catch (PathNotFoundException e) {
			// if replica doesn't exist, it must be version 1
			// of the storage format
			return 1L;
		}
		
		try{
			Property pv = replicaNode.getRequiredProperty(VERSION_PROPERTY);
			return pv.getLong();
		} catch (PathNotFoundException e){
			return 1L;
		} catch (com.fensalix.db.exceptions.ValueFormatException e){
			throw new DataCorruptionException(e);
		}
	}
	
	private void upgradeFromV1(long version, IProgressMonitor monitor, String projectName) throws StorageException{
		// Only version 1 is migrated; any other older value falls through to loadLayout in
		// upgrade.
		if (version == 1L)
			try {
				RepositoryInitializer.initialize(storage, monitor, projectName);
			} catch (ItemException e) {
				throw new DataCorruptionException(e);
			}
	}
	
	public void commit (IProgressMonitor monitor, String projectName) throws StorageException{
		storage.commit(monitor, projectName);
	}
	
	/**
	 * Example: with the counter at 4, nextRevision stores and returns 5, the node gets the entry
	 * (replica id, 5), and the root vector's entry for this replica is set to 5; fromWhom is
	 * passed to MetadataPaths unchanged.
	 */
	void recordRevision(NodeImpl node, int fromWhom) throws StorageException {
		// update modtime
		MetadataPaths.saveCount(node, System.currentTimeMillis(), fromWhom );
		
		// update version vector
		UniqueID me = this.getReplicaId();
		long c = nextRevision();
		MetadataPaths.addEntry(node, me, c, fromWhom);
		VersionVector vv = getRootItem();
		vv.set(me, c);
		saveRootItem(vv);
	}

	long nextRevision() throws StorageException {
		try{
			Property p = replicaNode.getRequiredProperty(REVISION_PROPERTY);
			long rev = p.getLong();
			// Pre-increment makes the stored and returned values equal, so the first call after a
			// reset to 0 returns 1.
			p.setLong(++rev);
			return rev;
		} catch (com.fensalix.db.exceptions.ValueFormatException e){
			throw new WrappedCorruptionException(e);
		} catch (PathNotFoundException e) {
			throw new WrappedCorruptionException(e);
		}
	}

	public UniqueID getReplicaId() throws StorageException {
		try{
			// The replica node's UUID serves as this store's replica id; a node without one is
			// reported as corruption.
			return replicaNode.getUUID();
		} catch (com.fensalix.db.exceptions.UnsupportedOperationException e){
			throw new WrappedCorruptionException(e);
		}
	}
	
	public void release() throws StorageException{
		storage.save();
	}

	public VersionVector getRootItem() throws StorageException{
		return MetadataPaths.loadEntries(replicaNode, 0);
	}
	
	public Session getStorage(){
		return storage;
	}

	/**
	 * Gives the replica a new identity and restarts its counter at 0; the root version vector is
	 * not touched here.
	 */
	public void resetReplicaId() throws StorageException {
		UniqueID uuid = UniqueID.createNewUUID();
		replicaNode.setUUID(uuid);
		try {
			replicaNode.setLongProperty(DatabaseLayout.REVISION_PROPERTY, 0L);
		} catch (com.fensalix.db.exceptions.ValueFormatException e) {
			throw new DataCorruptionException(e);
		}
	}

	public void saveRootItem(VersionVector vv) throws StorageException{
		MetadataPaths.saveEntries(replicaNode, vv, 0);
	}
	
	public int getItemCount() throws StorageException{
		// The last page id serves as an estimate of the item count, used as total work for
		// progress monitors.
		return storage.getDatabase().getLastPageId();
	}

	/**
	 * Walks the data tree and records a new revision on every node whose
	 * children turn out to be corrupted. The number of such fixes is added
	 * to the messages.
	 */
	public void repair(List<String> messages, IProgressMonitor monitor,
			String taskName) throws StorageException {
		// The total comes from getItemCount, while fixChildren adds one unit per child visited, so
		// the two counts need not agree.
		if (monitor != null)
			monitor.beginTask(taskName, getItemCount());
		
		try{
			FixCounter count = new FixCounter();
			
			fixChildren(dataNode, monitor, count);
			
			if (count.count > 0)
				messages.add("MISCHL error: " + count.count + " - fixed");
		} finally{
			if (monitor != null)
				monitor.done();
		}
	}
	
	/**
	 * A mutable holder so every level of the recursion adds to one shared count.
	 */
	class FixCounter{
		int count;
	}

	/**
	 * Depth-first walk: a DataCorruptionException while reading a child or its subtree is caught
	 * at the nearest enclosing level, which records a revision on that parent with fromWhom 2,
	 * counts one fix and moves on to the next child.
	 */
	private void fixChildren(NodeImpl parent, IProgressMonitor monitor, FixCounter count) throws StorageException {
		NodeIterator i = parent.getChildIterator();
		while (i.hasNext()){
			try{
				NodeImpl child = i.nextNode();
				if (monitor != null)
					monitor.worked(1);
				fixChildren(child, monitor, count);
			} catch (DataCorruptionException e){
				recordRevision(parent, 2);
				count.count++;
				if (monitor != null)
					monitor.worked(1);
			}
		}
	}
}
