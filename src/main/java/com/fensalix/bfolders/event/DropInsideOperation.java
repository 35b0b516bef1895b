/*
 * Appends the items in the application's history buffer to a drop target in the folders view.
 * canDropInside is the shared gate, also used by DropBetweenOperation for the target's parent: it
 * requires a folders view outside edit mode, a buffer and an allowed target, and no selected item
 * may be virtual, refused by canAddChild, or an ancestor of the target. doOperation rechecks the
 * gate in its transaction, clears the view's selection, snapshots the items for undo and appends
 * them. The buffer is emptied in every case.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.dataview.FoldersDataView;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.UnsupportedOperationException;

public class DropInsideOperation extends UndoableOperation {

    private Object target;
    private NavigationState navigation;

    public DropInsideOperation(Object dropTarget, NavigationState navState) {
        super(CMsg.lookup("common.itemMove.name"));
        this.target = dropTarget;
        this.navigation = navState;
    }

    public static boolean canDropInside(Object dropTarget, NavigationState navState, Transaction t) throws DataException {

        if (navState == null) {
            return false;
        }

        if (t == null) {
            return false;
        }

        // Nowhere to drop in edit mode
        if (navState.isEditMode()) {
            return false;
        }

        if (BaseController.getInstance().getHistory().getItems() == null) {
            return false;
        }

        if (dropTarget == null) {
            return false;
        }

        if (navState.getDataView() != DataViewRegistry.FOLDERS_VIEW) {
            return false;
        }

        if (!navState.getDataView().isItemAllowed(dropTarget, t)) {
            return false;
        }

        if (ItemFormatter.contains(dropTarget, BaseController.getInstance().getHistory().getItems())) {
            return false;
        }

        // Verify every selected item can be moved here
        // some items (virtuals) might just not be moveable in which case
        // the operation should be cancelled outright
        for (Object item : BaseController.getInstance().getHistory().getItems()) {
            if (item instanceof VirtualFolder) {
                return false;
            }
            // Every item's type is checked, so one refused type cancels the whole drop instead of
            // moving part of the selection.
            String dropType = t.getPrimaryType(item);
            if (!navState.getDataView().canAddChild(dropTarget, dropType, t)) {
                return false;
            }
        }

        // A selected item must not be an ancestor of the drop target
        Object cur = ((FoldersDataView) navState.getDataView()).getParentOf(dropTarget, t);
        // The walk starts at the target's parent and ends after the folders root, whose
        // getParentOf is null. Example: dropping into Projects/Work while Projects is selected
        // meets Projects on the first step and refuses, so a folder is not moved into its own
        // descendant.
        while (cur != null) {
            Object[] selection = BaseController.getInstance().getHistory().getItems();
            for (Object item : selection) {
                if (item == cur) {
                    return false;
                }
            }
            cur = ((FoldersDataView) navState.getDataView()).getParentOf(cur, t);
        }

        return true;
    }

    @Override
    protected void doOperation(Transaction t, IProgressMonitor pm) throws DataException, SyncException {

        // The try also covers the check, so the buffer is cleared even when the drop is refused or
        // fails.
        try {

            if (canDropInside(this.target, this.navigation, t)) {
                // The selection is cleared before the move, and the returned state replaces this
                // operation's navigation.
                this.navigation = this.rootNode.clearSelection(this.navigation);
                try {
                    // Append the items(in proper order) to drop target's children
                    Object[] selection = this.app.getHistory().getItems();
                    this.getHistory().addItemArray(selection, t);
                    for (Object item : selection) {
                        t.appendItem(this.target, item);
                    }
                } catch (UnsupportedOperationException ex) {
                    throw new SyncException(CMsg.lookup("baseController.errorDroppingFolder"));
                }
            }

        } finally {
            // Clear dropped items from selection buffer
            this.app.getHistory().setItems(null, false);
        }
    }
}
