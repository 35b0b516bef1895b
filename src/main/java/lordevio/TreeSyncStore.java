/*
 * Applies and queries synchronization data on a DatabaseLayout whose nodes sit under two roots:
 * the sync root (db.dataNode) and db.ghostsNode. Items are located by their jcr:uuid, first under
 * the sync root and then under ghosts. A mode byte picks the item kind: 0 node properties, 1
 * parent reference, 2 ordered child ids. The write paths removeChunks and putChunks store per-node
 * metadata through MetadataPaths and merge each item's version vector into the root vector, saving
 * it once at the end. The read paths listChunks and fetchChunks rebuild VersionInfo from node
 * metadata and compare vectors to pick what is newer or in conflict.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.SyncLogicException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;
import com.fensalix.db.exceptions.UnsupportedOperationException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements actual synchronization logic
 */
public class TreeSyncStore implements StoreAccess {

	/**
	 * Backing database; node lookups, the root version vector and commits all go through it.
	 */
	DatabaseLayout db;
	
	public TreeSyncStore(DatabaseLayout db) {
		this.db = db;
	}
	
	@Override
	public void open() throws IOException, BaseException {}

	/**
	 * Applies items of the given mode (0: tree, 1: parents, 2: id list) to the store.
	 */
	@Override
	public void removeChunks(List items, byte mode, IProgressMonitor monitor, String taskName) throws StorageException, SyncLogicException, ItemException {
		// Progress counts one unit per item, and done is reported in the finally block even when
		// an item throws.
		if (monitor!=null) monitor.beginTask(taskName, items.size());
		try {
			// Each item's vector is merged into this root vector, which is saved only if the whole
			// loop completes; a failure other than UnsupportedOperationException leaves it
			// unsaved.
			VersionVector list = db.getRootItem();
			for (BaseItem item : (List<BaseItem>) items) {
				try {
					NodeImpl node = findNode(item.getId());
					VersionVector newList = item.getInfo().getList();
					long newVersion = item.getInfo().getSize();
					
					if (mode==0) {
						NodeProperties nodeProps = (NodeProperties) item;
						boolean ghost = nodeProps.isGhType();
						// A ghost item lives under ghostsNode. If no node exists, or the existing
						// one fails the isSyncRoot test, a fresh jlc:gh node is created there, and
						// an existing node first hands its children to the sync root.
						if (ghost) {
							if (node==null || !isSyncRoot(node)) {
								if (node!=null) 
									removeChildren(node);
								node = db.ghostsNode.addChildNodeWithType("", "jlc:gh");
							}
						} else {
							// A non-ghost item without a node gets a new empty-named child of the
							// sync root; updateNode then sets its name.
							if (node==null)
								node = getSyncRoot().addChildNode("");
						}
						updateNode(node, nodeProps);
					} else if (node!=null) {
						if (mode==1)
							moveNode(node, (ParentRef)item);
						else if (mode==2)
							reorderChildren(node, (IdListItem)item);
					}
					// Per-node metadata is written for the mode being applied, while the vector
					// merge below happens even when no node was found.
					if (node!=null) MetadataPaths.saveEntriesWithCount(node, newList, newVersion, mode);
					list.merge(newList);
				} catch (UnsupportedOperationException e) {
					// items that cannot be applied are skipped
				}
				if (monitor!=null) monitor.worked(1);
			}
			db.saveRootItem(list);
		} finally {
			if (monitor!=null) monitor.done();
		}
	}
		
	@Override
	public void putChunks(List list, byte type, IProgressMonitor monitor, String taskName) throws StorageException, ValueFormatException {
		// Each entry's metadata is saved on the node found for its id and its vector is merged
		// into the root vector, which is saved after the last entry.
		if (monitor!=null) monitor.beginTask(taskName, list.size());
		try {
			VersionVector chunkList = db.getRootItem();
			for (VersionInfo entry : (List<VersionInfo>) list) {
				// findNode returns null for unknown ids, and that null is passed to saveInfo
				// unchanged.
				NodeImpl node = findNode(entry.getId());
				MetadataPaths.saveInfo(node, entry, type);
				chunkList.merge(entry.getList());
				if (monitor!=null) monitor.worked(1);
			}
			db.saveRootItem(chunkList);
		} finally {
			if (monitor!=null) monitor.done();
		}
	}

	@Override
	public List getChunks(List list, byte mode, IProgressMonitor monitor, String taskName) throws StorageException, UnsupportedOperationException, ItemNotFoundException {
		if (monitor!=null) monitor.beginTask(taskName, list.size());
		try {
			// Ids with no node are dropped, so the result can be shorter than the input and its
			// positions need not match; findItems keeps nulls instead.
			ArrayList<BaseItem> chunks = new ArrayList<BaseItem>();
			for (VersionInfo info: (List<VersionInfo>) list) {
				BaseItem item = findItem(info.getId(), mode);
				if (item!=null) {
					// The returned item carries the caller's version info, not one rebuilt from
					// the node.
					item.setInfo(info);
					chunks.add(item);
				}
				if (monitor!=null) monitor.worked(1);
			}
			return chunks;
		} finally {
			if (monitor!=null) monitor.done();
		}
	}
	
	@Override
	public void close() throws StorageException, ValueFormatException, DatabaseNeedsToBeUpgraded, UnsupportedDatabaseVersionException, PathNotFoundException {
		db.reopen();
	}
	
	/**
	 * Gets database object this store sits upon
	 */
	public DatabaseLayout getStore() {
		return db;
	}
	
	/**
	 * The sync root is the database's data node; findNode searches it before ghosts.
	 */
	public NodeImpl getSyncRoot() throws StorageException {
		return db.dataNode;
	}
	
	@Override
	public void writeAt(int position, byte[] serverKey) throws IOException, BaseException {
	}
	
	public boolean isValidKey(byte[] serverKey) {
		return db.storage.getDatabase().checkKey(serverKey);
	}	
	
	/**
	 * Searches the sync root first, so a node found there wins over one under ghosts; the result
	 * is null when neither has the id.
	 */
	public NodeImpl findNode(UniqueID id) throws StorageException {
		// try to find a node under sync root
		NodeImpl node = findChild(id, getSyncRoot());
		if (node!=null) return node;
		
		// try to find a node under ghosts
		node = findChild(id, db.ghostsNode);
		return node;
	}
	
	/**
	 * Both roots fill one array sized to the id list; fetchChunks reads nodes[i] as the node for
	 * the i-th id, null when it is not found.
	 */
	public NodeImpl[] findNodes(List<UniqueID> id) throws StorageException {
		
		NodeImpl nodes[] = new NodeImpl[id.size()];
		
		getSyncRoot().findByUUIDs(nodes, id);
		db.ghostsNode.findByUUIDs(nodes, id);
		
		return nodes;
	}
	
	
	/**
	 * Returns null for no match and the node for exactly one match, and throws
	 * DataCorruptionException when several nodes share the uuid.
	 */
	private NodeImpl findChild(UniqueID id, NodeImpl parent) throws StorageException {
		NodeIterator iter = parent.findNodes(true, "jcr:uuid", id);
		if (iter.getSize() == 0) return null;
		if (iter.getSize() != 1) throw new DataCorruptionException();
		return iter.nextNodeSkipErrors();
	}

	/**
	 * Collects first, then calls flush on each property whose name lacks the M: prefix, so local
	 * M: properties are left alone.
	 */
	private void pruneProperties(NodeImpl node) throws StorageException {
		ArrayList<Property> props = new ArrayList<Property>(); 
		PropertyIterator iter = node.getProperties();
		while (iter.hasNext()) {
			Property prop = iter.nextProperty();
			if (!prop.getName().startsWith("M:"))
				props.add(prop);
		}
		for (Property prop: props) {
			prop.flush();
		}
	}
	
	
	@Override
	public long getSize() throws BaseException {
		return db.nextRevision();
	}


	/**
	 * Moves all children of the node under sync root, then flushes the node
	 * @param fromNode
	 * @throws StorageException
	 * @throws UnsupportedOperationException 
	 */
	private void removeChildren(NodeImpl fromNode) throws StorageException, UnsupportedOperationException {
		
		NodeImpl syncRoot = getSyncRoot();
		
		ArrayList<NodeImpl> list = new ArrayList<NodeImpl>();
		
		// Children are copied out before any are moved, because addChildNode changes fromNode's
		// child list.
		NodeIterator iter = fromNode.getChildIterator();
		while (iter.hasNext()) list.add(iter.nextNodeSkipErrors());

		// move it
		for (NodeImpl node: list) {
			syncRoot.addChildNode(node);
		}
		
		// The emptied node is flushed only after every child has moved to the sync root.
		fromNode.flush();
		
		
	}
	
	/**
	 * Any mismatch in name, property count, or a property differing by equals is rethrown as one
	 * IllegalStateException whose message includes both nodes and the reason.
	 */
	private static void verifyNodesEqual(NodeImpl nodeA, NodeImpl nodeB) throws StorageException, PathNotFoundException {
		try {
			if (!nodeA.getName().equals(nodeB.getName()))
				throw new IllegalStateException("Node name differ:" + nodeA.getName() + " and " + nodeB.getName());
			
			PropertyIterator iterA = nodeA.getProperties();
			PropertyIterator iterB = nodeB.getProperties();
			if (iterA.getSize() != iterB.getSize())
				throw new IllegalStateException("Property count differ:" + iterA.getSize() + " and " + iterB.getSize());
			while (iterA.hasNext()) {
				Property prop1 = iterA.nextProperty();
				Property prop2 = nodeB.getRequiredProperty(prop1.getName());
				if (!prop1.equals(prop2))
					throw new IllegalStateException("Properties differ:" + prop1 + " and " + prop2);
			}
		} catch (IllegalStateException e) {
			String message = "Nodes differ:\r\n" + nodeA + "\r\n" + nodeB + "\r\nBecause:\r\n" + e.getMessage();
			throw new IllegalStateException(message);
		}
		
	}
	
	/**
	 * Sets the name, flushes the node's non-local properties, then copies the incoming non-local
	 * ones, so local M: properties on the node are neither flushed nor overwritten.
	 */
	private void updateNode(NodeImpl node, NodeProperties nodeProps) throws StorageException, ValueFormatException {

		node.setName(nodeProps.getName());			
		
		pruneProperties(node);
		copyProperties(node, nodeProps.getProperties());

	}

	/**
	 * True only when node.getItem() is the very ghostsNode object; an ItemNotFoundException from
	 * getItem counts as false.
	 */
	private boolean isSyncRoot(NodeImpl node) throws StorageException {
		try {			
			if (node.getItem()==db.ghostsNode) return true; 
		} catch (ItemNotFoundException e) {}
		return false;
	}
	
	/**
	 * Builds system version info
	 * @param node
	 * @param mode
	 * @return version info, or null if the node has no metadata
	 * @throws StorageException
	 * @throws UnsupportedOperationException 
	 * @throws ValueFormatException 
	 */
	private VersionInfo buildItem(NodeImpl node, int mode) throws StorageException, UnsupportedOperationException, ValueFormatException {
		
		// A PathNotFoundException from any metadata read means the node has no metadata and gives
		// null, which matches treats as no match and fetchChunks treats like an unknown node.
		try {
		
			VersionVector list = MetadataPaths.loadEntries(node, mode);
			
			UniqueID id = node.getUUID();
			
			long size = MetadataPaths.getCount(node, mode);
			
			boolean isGhost = isSyncRoot(node);
	
			return new VersionInfo(list, id, size, isGhost);
		
		} catch (PathNotFoundException e) {
			return null;
			
		}
		
	}
		
	/**
	 * Multi-value properties are copied with their type as is. Single values use the setter for
	 * their type code, codes 7, 8 and 10 go through setProperty with the code, and any code
	 * outside 1 to 10 is skipped.
	 */
	private void copyProperties(NodeImpl node, PropertyIterator iter) throws StorageException, ValueFormatException {
		while (iter.hasNext()) {
		
			Property prop = iter.nextProperty();
			String name = prop.getName();
			
			// ignore local ones
			if (name.startsWith("M:")) continue;
			
			int type = prop.getType();
			
			if (prop.isMultiValue()) {
				node.setMultiProperty(name, prop.getValues(), type);
				continue;
			}
			
			switch (type) {
			case 1: node.setStringProperty(name, prop.getString()); break;
			case 2: node.setBinaryProperty(name, prop.getBytes()); break;
			case 3: node.setLongProperty(name, prop.getLong()); break;
			case 4: node.setDoubleProperty(name, prop.getDouble()); break;
			case 5: node.setDateProperty(name, prop.getCalendar()); break;
			case 6: node.setBooleanProperty(name, prop.getBoolean()); break;
			case 7: node.setProperty(name, prop.getString(), 7); break;
			case 8: node.setProperty(name, prop.getString(), 8); break;
			case 9: node.setUUIDProperty(name, prop.getUniqueID()); break;
			case 10: node.setProperty(name, prop.getString(), 10); break;
			
			}
			
		}

	}
	
	/**
	 * Recursive; children are compared pairwise in iteration order, so the same children in
	 * another order count as different.
	 */
	private static void verifyTreesEqual(NodeImpl nodeA, NodeImpl nodeB) throws StorageException, PathNotFoundException {
		verifyNodesEqual(nodeA, nodeB);
		NodeIterator iterA = nodeA.getChildIterator();
		NodeIterator iterB = nodeB.getChildIterator();
		if (iterA.getSize() != iterB.getSize())
			throw new IllegalStateException("Children count differs:" + iterA.getSize() + " and " + iterB.getSize());
		while (iterA.hasNext()) {
			verifyTreesEqual(iterA.nextNodeSkipErrors(), iterB.nextNodeSkipErrors());
		}
	}

	@Override
	public UniqueID getRootId() throws BaseException {
		return db.getReplicaId();
	}

	@Override
	public VersionVector getChunkList() throws StorageException {
		return db.getRootItem();
	}

	/**
	 * Moves node under specified parent
	 * @param node - node to be moved
	 * @param parentRef - reference with new parent id
	 * @throws UnsupportedOperationException 
	 */
	private void moveNode(NodeImpl node, ParentRef parentRef) throws StorageException, SyncLogicException, UnsupportedOperationException {
		
		// Moving the sync root is rejected, and a parent id that finds no node leaves the node
		// where it is.
		if (getSyncRoot()==node) throw new SyncLogicException("attempt to move sync root");
		
		NodeImpl parent = findNode(parentRef.getId2());
		if (parent!=null)
			parent.addChildNode(node);
			
	}
	
	/**
	 * Null when the id is unknown; otherwise a fresh item of the requested kind built from the
	 * node.
	 */
	private BaseItem findItem(UniqueID id, int type) throws StorageException, UnsupportedOperationException, ItemNotFoundException {
		NodeImpl node = findNode(id);
		if (node==null) return null;
		return createItem(node, type); 
	}

	// 0: tree, 1: parents, 2: id list
	private BaseItem createItem(NodeImpl node, int type) throws UnsupportedOperationException, StorageException, ItemNotFoundException {
		switch (type) {
		case 0: return new NodeProperties(node);
		case 1: return new ParentRef(node);
		case 2: {
			return new IdListItem(node);
		}
		default:
			break;
		}
		throw new AssertionError();
	}

	/**
	 * Unlike getChunks, an unknown id yields a null entry, so result positions match the input
	 * ids.
	 */
	public List findItems(List ids, int type, IProgressMonitor monitor, String taskName) throws StorageException, UnsupportedOperationException, ItemNotFoundException {
		if (monitor!=null) monitor.beginTask(taskName, ids.size());
		try {
			List<BaseItem> items = new ArrayList<BaseItem>();
			for (UniqueID id: (List<UniqueID>) ids) {
				items.add(findItem(id, type));
				if (monitor!=null) monitor.worked(1);
			}
			return items;
		} finally {
			if (monitor!=null) monitor.done();
		}
	}

	/**
	 * Re-orders children to match ids
	 * @param parent - node which children should be reordered
	 * @param item - item containing ids in desired order
	 * @throws SyncLogicException 
	 */
	private void reorderChildren(NodeImpl parent, IdListItem item) throws StorageException, SyncLogicException, ItemNotFoundException {
		List ids = item.getIds();

		// The child count is re-read each pass because adding or moving nodes changes it. Example:
		// ids [A,B,C] with children [A,B]: A and B already sit at 0 and 1, and at i=2 C is looked
		// up in both roots and appended.
		for (int i=0; i<ids.size(); i++) {
			UniqueID id = (UniqueID) ids.get(i);
			
			try {
			
				if (i>=parent.getChildCount()) {
					NodeImpl node = findNode(id);
					if (node!=null) parent.addChildNode(node);
				} else {
					NodeImpl backNode = parent.getChildAt(i);
					
					// A mismatch at position i is resolved by moving the wanted node relative to
					// the current occupant, preferring a match among this parent's own children
					// before searching both roots.
					if (!backNode.getUUID().equals(id)) {
						
						NodeImpl node = findChild(id, parent);
						if (node == null) node = findNode(id);
						if (node!=null) parent.moveChild(node, backNode, true);
					}
				}
			} catch (UnsupportedOperationException e) {
				// items that cannot be moved are skipped
			}
		}
	}


	@Override
	public void beginTransaction(IProgressMonitor monitor, String taskName) throws StorageException {
		db.commit(monitor, taskName);
	}


	/**
	 * Lists version info of all nodes under sync root (and ghosts in tree mode)
	 * that are newer than or in conflict with the given version vector
	 * @throws DataException 
	 */
	@Override
	public List listChunks(VersionVector fromList, byte mode, final IProgressMonitor monitor, final String taskName) throws DataException {
		
			// The progress total is the item count minus ghost children, and only descendants of
			// the sync root add work units; the ghost loop reports none.
			if (monitor!=null) monitor.beginTask(taskName, db.getItemCount()-db.ghostsNode.getChildCount());
			try {

				List list = new ArrayList();
				NodeImpl root = getSyncRoot();
	
				collectMatching(root, fromList, list, mode, monitor);
				
				// Ghosts are included only in tree mode, only as direct children of ghostsNode,
				// and always with mode 0 metadata.
				if (mode==0) {
				
					NodeIterator iter = db.ghostsNode.getChildIterator();
					while (iter.hasNext()) {
						NodeImpl node = iter.nextNodeSkipErrors();
						VersionInfo item = buildItem(node, 0);
						if (matches(item, fromList)) list.add(item);
					}
		 
				}
				
				return list;
				
			} finally {
				if (monitor!=null) monitor.done();
			}
	}

	/**
	 * Depth-first walk that adds the root and every descendant whose vector matches, with one work
	 * unit per child visited.
	 */
	private void collectMatching(NodeImpl root, VersionVector fromList, List out, int mode, IProgressMonitor monitor) throws StorageException, UnsupportedOperationException, ValueFormatException  {
		
		VersionInfo item = buildItem(root, mode);
		if (matches(item, fromList)) out.add(item);
		
		NodeIterator iter = root.getChildIterator();
		
		while (iter.hasNext()) {
			
			NodeImpl node = iter.nextNodeSkipErrors();
			if (monitor!=null) monitor.worked(1);
			collectMatching(node, fromList, out, mode, monitor);
		}
		
	}
	

	/**
	 * Checks if item's version vector is newer than or in conflict with the given one
	 * @param item
	 * @param list
	 * @return
	 * @throws StorageException 
	 */
	private boolean matches(VersionInfo item, VersionVector list) throws StorageException {
		// A compare result of 1 counts as newer and 2 as in conflict; other results and null
		// items, which have no metadata, are excluded.
		if (item==null) return false;
		int res = item.getList().compare(list);
		return res == 1 || res == 2;
	}


	/**
	 * Returns body with modified items and collisions.
	 */
	@Override
	public StateSnapshot.SnapshotBody fetchChunks(List list, byte mode, IProgressMonitor monitor, String taskName) throws StorageException, UnsupportedOperationException, ValueFormatException {
		if (monitor!=null) monitor.beginTask(taskName, list.size());
		try {
			
			StateSnapshot.SnapshotBody body = new StateSnapshot.SnapshotBody();
	
			// Ids are gathered in list order so that nodes[i] below pairs with list.get(i).
			List<UniqueID> ids = new ArrayList<UniqueID>(list.size());
			for (VersionInfo entry: (List<VersionInfo>) list)
				ids.add(entry.getId());
						
			// locate nodes
			NodeImpl nodes[] = findNodes(ids);
			
			list.iterator();
			
			for (int i = 0; i < list.size(); i++) {
				
				VersionInfo entry = (VersionInfo) list.get(i);
		
				NodeImpl node = nodes[i];
				// Unknown ids and nodes without metadata go to entries as they are.
				if (node==null) {
					body.entries.add(entry);
				} else {
					
					// sync root nodes are not updated unless it is a full tree
					if (isSyncRoot(node) && mode!=0) continue;
					
					VersionInfo nodeInfo = buildItem(node, mode);
					
					if (nodeInfo==null) {
						body.entries.add(entry);
					} else {
						int res = nodeInfo.getList().compare(entry.getList());
		
						// The node's vector is compared against the incoming one: -1 sends the
						// entry to entries, 2 pairs the entry with the local info as a collision,
						// and 0 or 1 drops it.
						switch (res) {
							case -1: body.entries.add(entry); break;
							case 2: body.pairs.add(new StateSnapshot.EntryPair(entry, nodeInfo)); break;
						}
					}
				}
				if (monitor!=null) monitor.worked(1);				
				
			}
			
			return body;
		} finally {
			if (monitor!=null) monitor.done();
		}
	}

	/**
	 * Only the children are compared, recursively and in order; the two parent nodes' own names
	 * and properties are not checked.
	 */
	public static void verifyChildrenEqual(NodeImpl nodeA, NodeImpl nodeB) throws StorageException, PathNotFoundException {
		NodeIterator iterA = nodeA.getChildIterator();
		NodeIterator iterB = nodeB.getChildIterator();
		if (iterA.getSize() != iterB.getSize())
			throw new IllegalStateException("Children count differs:" + iterA.getSize() + " and " + iterB.getSize());
		while (iterA.hasNext()) {
			verifyTreesEqual(iterA.nextNodeSkipErrors(), iterB.nextNodeSkipErrors());
		}
	}

	/**
	 * Nothing to release here; the background wrapper's flush2 calls this before joining its
	 * thread.
	 */
	@Override
	public void flush2() {
	}

}
