/*
 * Tracks unsaved work for one open RepoDatabase: a cache of loaded nodes keyed by NodeId, a list
 * of dirty nodes, and a list of pending deletions that mixes nodes and CachedBlocks. commit
 * applies the deletions first, then gives record ids to new dirty nodes, writes every dirty node
 * that is not disposed, and syncs storage. flush reloads stored dirty nodes from their records and
 * drops new ones, while discard removes every dirty node from the cache. After a commit throws
 * StorageException, the session is marked failed and flush and discard do nothing.
 * RepoDatabase.close calls dispose.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {

    /**
     * Each node appears at most once because markDirty checks before adding; commit writes nodes
     * in the order they were first marked.
     */
    List dirtyNodes = new ArrayList();
    /**
     * Holds only NodeImpl and CachedBlock entries; any other object makes commit and discard throw
     * AssertionError.
     */
    List pendingDeletes = new ArrayList(0);
    /**
     * Maps NodeId to NodeImpl; getNodeByKey and cacheNode fill it, so a cached node is returned as
     * the same object each time.
     */
    HashMap nodeCache = new HashMap();
    RepoDatabase database;
    /**
     * Set only when commit's id or write phase throws StorageException, and never reset.
     */
    private boolean failed;

    public Session(RepoDatabase database) {
        this.database = database;
    }

    /**
     * Disposes every cached node, then drops the collections and the database link.
     */
    void dispose() {
        Set<Map.Entry> entrySet = nodeCache.entrySet();
        for ( Map.Entry entry: entrySet ) {
            NodeImpl nod = (NodeImpl) entry.getValue();
            nod.dispose();
        }
        this.database = null;
        dirtyNodes = null;
        pendingDeletes = null;
        nodeCache = null;
    }

    public RepoDatabase getDatabase() {
        return database;
    }

    /**
     * A missing root node means the store is inconsistent, so it is reported as corruption.
     */
    public NodeImpl getRoot() throws StorageException {
        try {
            return getNodeByKey( database.rootKey );
        } catch (ItemNotFoundException e) {
            throw new DataCorruptionException();
        }
    }

    public void save() throws StorageException {
        commit(null, null);
    }

    /**
     * New dirty nodes have no record, so they are removed from the cache and disposed; stored ones
     * are reloaded in place from storage. Pending node deletions are reloaded too, while pending
     * blob deletions are dropped without clearing the blocks.
     */
    public void flush() throws StorageException {
        if (failed) {
            return;
        }
        for (int i = 0; i < dirtyNodes.size(); i++) {
            NodeImpl node = (NodeImpl) dirtyNodes.get(i);
            if ( node.nodeId.isNew() ) {
                nodeCache.remove(node.nodeId);
                node.dispose();
            } else {
                database.loadNodeInto(node, this);
            }
        }
        dirtyNodes.clear();
        for (int i = 0; i < pendingDeletes.size(); i++) {
            Object o = pendingDeletes.get(i);
            if ( o instanceof CachedBlock ) {
                continue;
            }
            if ( o instanceof NodeImpl) {
                database.loadNodeInto((NodeImpl) o, this);
            }
        }
        pendingDeletes.clear();
    }

    /**
     * Every dirty node is removed from the cache and disposed, so the next getNodeByKey loads it
     * fresh from storage. Pending blobs are cleared, and pending nodes are disposed unless an
     * earlier step already disposed them.
     */
    public void discard() {
        if (failed) {
            return;
        }
        for (int i = 0; i < dirtyNodes.size(); i++) {
            NodeImpl node = (NodeImpl) dirtyNodes.get(i);
            nodeCache.remove(node.nodeId);
            node.dispose();
        }
        dirtyNodes.clear();
        for (int i = 0; i < pendingDeletes.size(); i++) {
            Object o = pendingDeletes.get(i);
            if ( o instanceof CachedBlock ) {
                ((CachedBlock) o).clear();
            } else if ( o instanceof NodeImpl) {
                NodeImpl nod = (NodeImpl) o;
                if ( ! nod.isDisposed() ) {
                    nodeCache.remove( nod.nodeId);
                    nod.dispose();
                }
            } else {
                throw new AssertionError("unknown object");
            }
        }
        pendingDeletes.clear();
    }

    /**
     * Unlike markDirty, this does not skip duplicates.
     */
    void scheduleNodeDelete(NodeImpl node) {
        pendingDeletes.add(node);
    }

    public NodeImpl findNodeByUuid(String uid) throws StorageException, ValueFormatException {
        return findNodeById( UniqueID.createFromUUIDString(uid) );
    }

    NodeImpl findNodeById( UniqueID uid ) throws StorageException {
        NodeImpl root = getRoot();
        return findNodeInSubtree( root, uid );
    }

    /**
     * Depth-first, pre-order search: each child's jcr:uuid is checked before its own subtree is
     * searched, and nodes without that property are still descended into. The subtree node itself
     * is not checked. Returns the first match, or null if there is none.
     */
    NodeImpl findNodeInSubtree(NodeImpl subtree, UniqueID id) throws StorageException {
        NodeIterator nodeIterator = subtree.getChildIterator();
        while ( nodeIterator.hasNext() ) {
            NodeImpl node = nodeIterator.nextNodeSkipErrors();
            Property p = (Property) node.properties.get("jcr:uuid");
            if ( p != null ){
                UniqueID uid = p.getUniqueID();
                if ( uid.equals(id) ) {
                    return node;
                }
            }
            NodeImpl child = findNodeInSubtree( node, id );
            if ( child != null ) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the cached NodeId instance for that record id when one exists, so callers share that
     * key object; otherwise it makes a new one. The scan is linear in the cache size.
     */
    NodeId findKeyByIndex(int page) {
        for (Iterator iterator = nodeCache.keySet().iterator(); iterator.hasNext();) {
            NodeId nodeId = (NodeId) iterator.next();
            if ( nodeId.hasId(page) ) {
                return nodeId;
            }
        }
        return NodeId.ofId( page );
    }

    /**
     * On a cache miss the node is loaded and cached, so later calls with an equal key return the
     * same object.
     */
    synchronized NodeImpl getNodeByKey(NodeId key) throws StorageException, ItemNotFoundException {
        NodeImpl node = (NodeImpl) nodeCache.get(key);
        if ( node == null ) {
            node = database.loadNodeFromKey( key, this );
            if ( node == null ) {
                throw new ItemNotFoundException(key.toString());
            }
            nodeCache.put( key, node );
        }
        return node;
    }

    void cacheNode( NodeId key, NodeImpl impl ) {
        nodeCache.put(key, impl);
    }

    /**
     * With nothing pending this returns at once and the monitor is never started. Monitor units
     * are one per deletion, one after id assignment, one per dirty node and one in finally, e.g. 3
     * deletions and 2 dirty nodes give 2 + 2 + 3 = 7. Deletions run before the try block, so an
     * exception there leaves failed unset.
     */
    public void commit( IProgressMonitor monitor, String taskName ) throws StorageException {
        if ( pendingDeletes.size() + dirtyNodes.size() > 0 ) {
            if ( monitor != null ) {
                monitor.beginTask( taskName, 2 + dirtyNodes.size() + pendingDeletes.size() );
            }
            int i;
            for ( i = 0; i < pendingDeletes.size(); i++ ) {
                Object o = pendingDeletes.get(i);
                if ( o instanceof CachedBlock ) {
                    database.deleteBlob( (CachedBlock) o );
                } else if ( o instanceof NodeImpl) {
                    NodeImpl node = (NodeImpl) o;
                    nodeCache.remove( node.nodeId );
                    database.deleteNode(node);
                } else {
                    throw new AssertionError("unknown object to delete");
                }
                if ( monitor != null ) {
                    monitor.worked(1);
                }
            }
            // Cleared only after every deletion has succeeded.
            pendingDeletes.clear();

            int idx = 0;
            try {
                // Every new node gets a record id in this first pass, before any node is written.
                for (idx = 0; idx < dirtyNodes.size(); idx++) {
                    NodeImpl node = (NodeImpl) dirtyNodes.get(idx);
                    if ( node.isDisposed() ) {
                        continue;
                    }
                    if ( node.nodeId.isNew() ) {
                        int id = database.readPageCount();
                        node.nodeId.assignId( id );
                    }
                }
                if ( monitor != null ) {
                    monitor.worked(1);
                }
                idx = 0;
                for (; idx < dirtyNodes.size(); idx++) {
                    NodeImpl node = (NodeImpl) dirtyNodes.get(idx);
                    // Nodes disposed after being marked dirty are not written
                    if ( !node.disposed ) {
                        database.writeNode(node);
                    }
                    if ( monitor != null ) {
                        monitor.worked(1);
                    }
                }
                // Cleared only after every write succeeds; storage is then synced.
                dirtyNodes.clear();
                database.flushStorage();
            } catch (StorageException e) {
                // From here on, flush and discard return immediately.
                failed = true;
                throw e;
            } finally {
                if ( monitor != null ) {
                    monitor.worked(1);
                    monitor.done();
                }
            }
        }
    }

    /**
     * The contains check is linear, and it keeps a node that is marked repeatedly to a single
     * entry.
     */
    void markDirty(NodeImpl nodeImpl) {
        if ( !dirtyNodes.contains( nodeImpl ) )
            dirtyNodes.add( nodeImpl );
    }

    void scheduleBlobDelete(CachedBlock blob) {
        pendingDeletes.add(blob);
    }

}
