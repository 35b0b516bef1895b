/*
 * Undoable deletion of the folder at the current navigation location, permanent or not. The folder
 * is read first and navigation moves up one level; then the folder is recorded in the history and
 * deleted.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class DeleteNodeOperation extends UndoableOperation {
    private boolean permanent;

    public DeleteNodeOperation(final boolean permanent) {
        super(CMsg.lookup("common.delete.name"));
        this.permanent = permanent;
    }

    @Override
    public boolean canUndo() {
        return !getHistory().hasNoItems();
    }

    @Override
    protected void doOperation(final Transaction transaction, final IProgressMonitor monitor)
            throws DataException, SyncException {
        // A null location means nothing is done.
        final NavigationState state = rootNode.currentLocation();
        if (state == null) {
            return;
        }
        final Object item = state.getFolder();

        // The folder reference is taken before goUp changes the current location.
        rootNode.goUp(transaction, monitor);
        getHistory().addItemArray(new Object[] {item}, transaction);
        applyItems(new Object[] {item}, permanent, transaction, monitor);
    }
}
