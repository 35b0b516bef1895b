/*
 * Shows the contents of one virtual folder as a flat, unmodifiable list whose root is that folder.
 * Sorting orders the folder's items with the folder's own comparator, handing the transaction to
 * comparators that need one. No child type can be added and only virtual folders are accepted as
 * items, so parent and ancestry queries go through VirtualFolder.getParent rather than the
 * database.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.sorting.TransactionSorter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Simple data view for the items held by a virtual folder,
 * shown as a flat list.
 */
public final class ItemListDataView implements DataView {

    private VirtualFolder item;

    public ItemListDataView(VirtualFolder item) {
        this.item = item;
    }

    @Override
    public Object getRoot(Transaction t) throws DataException {
        return this.getListItem();
    }

    @Override
    public Object[] getSortedItems(Object node, Transaction t) throws DataException {
        // A node that is not a VirtualFolder makes this cast throw ClassCastException; with a null
        // comparator the items stay in the order copyItems returns.
        VirtualFolder folder = (VirtualFolder) node;
        List items = folder.copyItems();
        Comparator sorter = folder.getComparator();
        if (sorter != null) {
            boolean transactionSort = sorter instanceof TransactionSorter;
            // A TransactionSorter receives the transaction before sorting and is cleared in
            // finally, so it does not keep the transaction after this call, even when sorting
            // throws.
            if (transactionSort) {
                ((TransactionSorter) sorter).setTransaction(t);
            }
            try {
                Collections.sort(items, sorter);
            } finally {
                if (transactionSort) {
                    ((TransactionSorter) sorter).clear();
                }
            }
        }
        return items.toArray();
    }

    @Override
    public boolean canAddChild(Object node, String nodeType, Transaction t) throws DataException {
        return false;
    }

    @Override
    public boolean isFlat() {
        return true;
    }

    @Override
    public boolean isCreatable() {
        return true;
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

    @Override
    public boolean isUnderRoot(Object node, Transaction t) throws DataException {
        return ViewAncestry.isWithinRoot(this, node, t);
    }

    @Override
    public Object getParent(Object node, Transaction t) throws DataException {
        // Parents come from the virtual folder itself; any other node makes the cast throw, so
        // isUnderRoot only works for virtual folders.
        VirtualFolder list = (VirtualFolder) node;
        return list.getParent();
    }

    @Override
    public boolean isItemAllowed(Object node, Transaction t) throws DataException {
        if (node instanceof VirtualFolder) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTree() {
        return false;
    }

    @Override
    public boolean isItemList(Object node) {
        return node instanceof VirtualFolder;
    }

    public VirtualFolder getListItem() {
        return this.item;
    }
}
