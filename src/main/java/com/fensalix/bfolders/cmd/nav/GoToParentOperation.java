/*
 * Read-only operation that moves navigation to the parent of an item. The parent is always
 * resolved in the folders view, whatever view the item was selected from, and the new location is
 * set with the item passed as the last argument.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

public class GoToParentOperation extends ReadOperation {

    private Object item;
    private NavigationSource context;

    public GoToParentOperation(Object item, NavigationSource context) {
        this.item = item;
        this.context = context;
    }

    @Override
    protected void doInReadTransaction(Transaction transaction,
            IProgressMonitor progress) throws Exception {
        // A null item leaves navigation unchanged.
        if (item == null)
            return;

        AbstractDataView dataView = DataViewRegistry.FOLDERS_VIEW;
        Object par = dataView.getParentOf(item, transaction);

        context.getNavigation().setLocation(transaction, progress, dataView,
                par, item);
    }
}
