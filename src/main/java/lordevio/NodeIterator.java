/*
 * Resolves a sequence of NodeIds to nodes through the owning node's session, one id per call.
 * nextNode removes an id that cannot be resolved or is corrupt from the underlying collection and
 * marks the owner dirty before rethrowing, while nextNodeSkipErrors leaves the collection
 * unchanged.
 */
package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;

import java.util.Iterator;

public class NodeIterator {

	Iterator iterator;
	NodeImpl node;
	/**
	 * Count taken at construction; removals made by nextNode do not lower it.
	 */
	int size;

	NodeIterator(NodeImpl node, Iterator i, int size) {
		iterator = i;
		this.node = node;
		this.size = size;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public int getSize() {
		return size;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public NodeImpl nextNode() throws StorageException {
		NodeId id = (NodeId) iterator.next();
		try {
			return node.store.getNodeByKey(id);
		} catch (ItemNotFoundException e) {
			// When the iterator comes from getChildIterator this drops the dangling id from the
			// owner's child list, which is why the owner is marked dirty.
			iterator.remove();
			node.markModified();
			throw new InconsistentItemException(e);
		} catch (DataCorruptionException e) {
			iterator.remove();
			node.markModified();
			throw e;
		}
	}

	public NodeImpl nextNodeSkipErrors() throws StorageException {
		NodeId id = (NodeId) iterator.next();
		try {
			return node.store.getNodeByKey(id);
		} catch (ItemNotFoundException e) {
			throw new InconsistentItemException(e);
		}
	}
}
