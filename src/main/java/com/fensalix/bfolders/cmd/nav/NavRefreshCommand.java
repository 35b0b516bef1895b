/*
 * Moves navigation up one level through a queued read operation. The filter enables the command
 * only while the navigator reports it is not at the root.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class NavRefreshCommand extends NavigationAwareOperation {
    @Override
    public void execute(ValueHolder context) throws ActionException {
        NavRefreshOperation op = new NavRefreshOperation();
        app.enqueue(op, null);
    }

    /**
     * An inner class, so it uses the enclosing command's app to reach the navigator.
     */
    private class NavRefreshOperation extends ReadOperation {
        @Override
        protected void doInReadTransaction(Transaction transaction,
                IProgressMonitor progress) throws Exception {
            app.getNavigation().goUp(transaction, progress);
        }
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new StatefulOperation() {
            @Override
            public void fillInfo(OperationMenuInfo info) {
                info.enabled = true;
            }

            @Override
            protected boolean evaluateInTransaction(
                    OperationStatus context, Transaction transaction)
                    throws DataException {
                // Evaluated in a transaction; at the root the command is disabled, so goUp is not
                // offered there.
                return NavRefreshCommand.this.app.getNavigation().isNotAtRoot(transaction);
            }
        };
    }
}
