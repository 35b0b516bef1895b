/*
 * Read-only operation that steps navigation back one location. When the navigator cannot go back,
 * the application's onStart runs instead.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

public class NavQueryOperation extends ReadOperation {
    private NavigationSource context;

    public NavQueryOperation(NavigationSource context) {
        this.context = context;
    }

    @Override
    protected void doInReadTransaction(Transaction transaction,
            IProgressMonitor progress) throws Exception {
        Navigator navigator = context.getNavigation();
        // goBack returning false means there was no step back, so the start state is restored.
        if (!navigator.goBack(transaction, progress)) {
            app.onStart();
        }
    }

}
