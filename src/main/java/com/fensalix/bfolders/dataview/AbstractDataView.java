/*
 * Supplies the shared behaviour of tree-shaped data views: a subclass only provides computeRoot,
 * and parent, ancestry and index queries are answered relative to that root. getParentOf returns
 * null at the root, so getIndexInParent, ViewAncestry.isWithinRoot and callers walking up a chain
 * stop at the view's root instead of the top of the database. Child lists are read from the
 * transaction and sorted by a comparator chosen from the container's primary type and its stored
 * sort order.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.sorting.DateComparator;
import com.fensalix.bfolders.sorting.NameComparator;
import com.fensalix.bfolders.sorting.TaskComparator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Collections;
import java.util.List;

/**
 * Simple implementation of data view for folder hierarchies.
 */
public abstract class AbstractDataView implements DataView {

    @Override
    public Object getRoot(Transaction t) throws DataException {
        return this.computeRoot(t);
    }

    @Override
    public Object[] getSortedItems(Object container, Transaction t) throws DataException {
        // The list is sorted in place below, so the comparator chosen by primary type decides the
        // order of the returned array.
        List itemsList = t.getItemsAsList(container);
        String primaryType = t.getPrimaryType(container);
        // Task lists and other containers are sorted only when TaskFlags gives a non-zero sort
        // order, and a zero value keeps the order the transaction returned; journals are always
        // sorted by date.
        if ("jla:TaskList".equals(primaryType)) {
            if (TaskFlags.getSortOrder(t, container) != 0L) {
                TaskComparator sorter = new TaskComparator();
                sorter.setTransaction(t);
                // The comparator holds the transaction while sorting, and clear runs in finally so
                // it is released even when sorting throws.
                try {
                    Collections.sort(itemsList, sorter);
                } finally {
                    sorter.clear();
                }
            }
        } else if ("jla:Journal".equals(primaryType)) {
            DateComparator sorter = new DateComparator(t);
            Collections.sort(itemsList, sorter);
        } else if (TaskFlags.getSortOrder(t, container) != 0L) {
            NameComparator sorter = new NameComparator(this, t);
            Collections.sort(itemsList, sorter);
        }
        return itemsList.toArray();
    }

    @Override
    public boolean canAddChild(Object item, String type, Transaction t) throws DataException {
        // Without a transaction nothing can be checked, so adding is refused; views that report
        // isModifiable false, such as the trash, refuse before the child type is looked at.
        if (t == null) {
            return false;
        }
        if (!this.isModifiable()) {
            return false;
        }
        return FolderAppInitializer.acceptsChildType(item, type, t);
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public boolean isCreatable() {
        return this.isModifiable();
    }

    @Override
    public boolean isModifiable() {
        return true;
    }

    @Override
    public boolean isUnderRoot(Object item, Transaction t) throws DataException {
        return ViewAncestry.isWithinRoot(this, item, t);
    }

    @Override
    public Object getParent(Object item, Transaction t) throws DataException {
        return this.getParentOf(item, t);
    }

    @Override
    public boolean isItemAllowed(Object item, Transaction t) throws DataException {
        // Virtual folders are special
        if (item instanceof VirtualFolder) {
            return false;
        }
        // Everything else depends on the item itself
        return FolderAppInitializer.isKnownItem(item, t);
    }

    @Override
    public boolean isTree() {
        // Derived from isFlat, so a subclass that overrides isFlat changes both answers together.
        return !this.isFlat();
    }

    @Override
    public boolean isItemList(Object item) {
        return false;
    }

    /**
     * Compute the root item of this data view
     * @param t active transaction
     * @return computed root
     * @throws DataException on data errors
     */
    protected abstract Object computeRoot(Transaction t) throws DataException;

    /**
     * The root has no parent in this view, so it reports index 0; any other item is located among
     * its parent's children by the transaction.
     */
    public int getIndexInParent(Object item, Transaction t) throws DataException {
        Object parent = this.getParent(item, t);
        if (parent == null) {
            return 0;
        }
        return t.getIndexOf(parent, item);
    }

    public Object getParentOf(Object item, Transaction t) throws DataException {
        // The root is recomputed and compared by identity, and is treated as parentless even if
        // the database gives it a parent, which bounds every upward walk at this view's root.
        if (item == this.getRoot(t)) {
            return null;
        }
        return t.getParentItem(item);
    }
}
