package com.fensalix.db;

import com.fensalix.db.exceptions.StorageException;

import lordevio.NodeIterator;

/**
 * Iterator over items, a wrapper for NodeIterator.
 */
public final class ItemIterator {

    /**
     * Holds the given cursor itself, so iterating here advances that NodeIterator.
     */
    private NodeIterator cursor;
    
    /**
     * Package-private constructor.
     */
    ItemIterator(NodeIterator cursor) {

        this.cursor = cursor;
    }
    
    /**
     * @return number of items
     */
    public int getSize() {
        return cursor.getSize();
    }
    
    /**
     * @return true if there are more items in the iterator
     */
    public boolean hasNext() {
        return cursor.hasNext();
    }

    /**
     * @return next item in the iterator
     * @throws StorageException storage error
     */
    public Object nextItem() throws StorageException
    {
        // Calls nextNodeSkipErrors rather than a plain next call.
        return cursor.nextNodeSkipErrors();
    }
}
