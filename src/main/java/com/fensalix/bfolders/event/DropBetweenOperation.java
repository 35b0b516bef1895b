/*
 * Moves the items held in the application's history buffer so they sit just before or after a drop
 * target, inside the target's parent in the folders view. canDropBetween reduces the question to
 * whether that parent could take the items and delegates to DropInsideOperation.canDropInside.
 * doOperation checks it again in its own transaction before inserting, and empties the buffer
 * after a successful move.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.UnsupportedOperationException;

public class DropBetweenOperation extends UndoableOperation {
    private Object item;
    private NavigationState navigation;
    private boolean before;

    public DropBetweenOperation(Object dropNode, boolean dropBefore, NavigationState navState) {
        super(CMsg.lookup("common.itemMove.name"));
        this.item = dropNode;
        this.before = dropBefore;
        this.navigation = navState;
    }

    /**
     * If dropItem is the folders root, getParentOf gives null and canDropInside then returns
     * false, so nothing can be dropped beside the root.
     */
    public static boolean canDropBetween(Object dropItem, NavigationState navState, Transaction t) throws DataException {

        if (t == null) {
            return false;
        }

        if (navState == null) {
            return false;
        }

        // No dropping while we are in edit mode
        if (navState.isEditMode()) {
            return false;
        }

        // No drop between for empty selections
        if (BaseController.getInstance().getHistory().getItems() == null) {
            return false;
        }

        if (dropItem == null) {
            return false;
        }

        DataView dataView = navState.getDataView();

        // Drop data moves only work in folders view
        AbstractDataView folders = DataViewRegistry.FOLDERS_VIEW;
        // Identity check against the shared instance, so any other FoldersDataView object does not
        // qualify.
        if (dataView != folders) {
            return false;
        }

        // The container that would hold the new dropped items
        Object parentItem = folders.getParentOf(dropItem, t);

        // See if we could drop items into that parent container
        return DropInsideOperation.canDropInside(parentItem, navState, t);
    }

    @Override
    protected void doOperation(Transaction t, IProgressMonitor pm) throws DataException, SyncException {

        if (!canDropBetween(this.item, this.navigation, t)) {
            return;
        }

        AbstractDataView folders = DataViewRegistry.FOLDERS_VIEW;
        Object dropTarget = this.item;
        Object parentItem = folders.getParentOf(dropTarget, t);

        Object[] items = this.app.getHistory().getItems();
        for (Object item : items) {
            // This check runs before the undo snapshot, so a rejected drop records no history and
            // keeps the buffer.
            if (item == dropTarget || item == parentItem) {
                // Dropping next to the item itself or into its own parent does nothing
                return;
            }
        }

        // Take snapshot for undo
        this.getHistory().addItemArray(items, t);

        t.beginBulkMode();
        try {
            // Inserting before walks forward and inserting after walks backward so the items keep
            // their order: with A, B, C before T the result is A, T, then A, B, T, then A, B, C,
            // T; after T, C goes first giving T, C, then T, B, C, then T, A, B, C.
            if (this.before) {
                for (int i = 0; i < items.length; ++i) {
                    t.insertItem(parentItem, items[i], dropTarget, this.before);
                }
            } else {
                for (int i = items.length - 1; i >= 0; i--) {
                    t.insertItem(parentItem, items[i], dropTarget, this.before);
                }
            }
        } catch (UnsupportedOperationException ex) {
            // A move the database cannot perform is reported as a SyncException with a localized
            // message.
            throw new SyncException(CMsg.lookup("baseController.errorDroppingFolder"));
        }

        // The buffer is cleared only after every insert succeeded; an early return or exception
        // keeps it.
        this.app.getHistory().setItems(null, false);
    }
}
