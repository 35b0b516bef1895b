/*
 * Roots a tree view at the task context list that FolderAppInitializer gives for the transaction,
 * keeping the inherited sorting, parent and add rules unchanged.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * A data view for accessing all contexts.
 */
public class TaskContextsDataView extends AbstractDataView {

    public TaskContextsDataView() {
    }

    @Override
    protected Object computeRoot(Transaction t) throws DataException {
        return FolderAppInitializer.getTaskContextList(t);
    }

}
