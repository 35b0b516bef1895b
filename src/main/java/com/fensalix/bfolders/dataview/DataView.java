package com.fensalix.bfolders.dataview;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * A data view presents the items of the database below a root item,
 * with its own sorting, parent relation and rules for adding items.
 */
public interface DataView {

    /**
     * @return root object of view
     */
    Object getRoot(Transaction t) throws DataException;

    /**
     * Get items contained by container
     * @param container that holds items
     * @return sorted child items of the container
     * @throws DataException on data errors
     */
    Object[] getSortedItems(Object container, Transaction t) throws DataException;

    /**
     * Check to see if an item of the given type can be added as a child to container
     * @param container
     * @param childType
     * @return true if item can be added
     */
    boolean canAddChild(Object container, String childType, Transaction t) throws DataException;

    /**
     * @return true if data view is flat
     */
    boolean isFlat();

    /**
     * @return true if new items can be created in this view
     */
    boolean isCreatable();

    /**
     * @return true if items in the data view can be modified
     */
    boolean isModifiable();

    /**
     * @param node to test
     * @return true if given node can be contained by data view
     */
    boolean isItemAllowed(Object node, Transaction t) throws DataException;

    /**
     * @param node to test
     * @return true if node is part of this view's nodes
     */
    boolean isUnderRoot(Object node, Transaction t) throws DataException;

    /**
     * @return Parent item of node as displayed in view
     */
    Object getParent(Object node, Transaction t) throws DataException;

    /**
     * @return true if this view is an organized tree of items
     */
    boolean isTree();

    /**
     * @param node to test
     * @return true if node is a logical list that holds other items
     */
    boolean isItemList(Object node);

}
