/*
 * Deletes every item in the trash inside one transaction, with bulk mode begun first. It reports
 * one unit of progress per deleted item when a monitor is given; the monitor is optional
 * throughout.
 */
package com.fensalix.bfolders.cmd;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.op.InternalOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class EmptyTrashOperation extends InternalOperation {

    public EmptyTrashOperation() {
        super(false);
    }

    @Override
    protected void executeInTransaction(Transaction tx, IProgressMonitor monitor)
            throws DataException, InvocationTargetException {
        // Bulk mode is begun before the trash is read and is not ended in this method.
        tx.beginBulkMode();
        Object trash = FolderAppInitializer.getTrash(tx);
        if (monitor != null) {
            monitor.beginTask(CMsg.lookup("emptyTrashRunnable.emptyTrash"), 0);
        }

        // Collect the items first so that deleting does not disturb the iteration
        List<Object> items = new ArrayList<Object>();
        // For example, three trashed items give three deleteItem calls and three worked(1)
        // reports; an empty trash begins the task and deletes nothing.
        ItemIterator itemIter = tx.getItems(trash);
        while (itemIter.hasNext()) {
            items.add(itemIter.nextItem());
        }
        for(Object item:items) {
            tx.deleteItem(item);
            if (monitor != null) {
                monitor.worked(1);
            }
        }


    }
}
