/*
 * Flips one task between finished and unfinished as an undoable operation, recording the task in
 * the undo history before changing it.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class ToggleTaskOperation extends UndoableOperation {

    private Object task;

    public ToggleTaskOperation(Object task) {
        super(CMsg.lookup("toggleTaskOperation.toggleTask"));
        this.task = task;
    }

    @Override
    protected void doOperation(Transaction tx, IProgressMonitor monitor)
            throws DataException, SyncException {
        // Recorded before the toggle, so the history holds the task ahead of the change.
        getHistory().addItemArray(new Object[] { task }, tx);

        toggleTaskCompletion(tx, task);
    }

    protected void toggleTaskCompletion(Transaction tx, Object task) throws DataException,
            SyncException {
        TaskItemType itemType = TaskItemType.getInstance();
        DateFormats mf = SyncManager.getInstance().getSession();
        // The new completion value is the inverse of the task's current finished state, read with
        // the SyncManager session. A finished task is completed with false.
        itemType.complete(tx, task, !itemType.getTaskState(tx, task, mf).isFinished(), mf);
    }
}
