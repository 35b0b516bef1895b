/*
 * Progress task that saves the current navigation edit and then refreshes the navigation. The save
 * runs through SaveNavOperation with keepSelection true and applyToAll false, under this task's
 * monitor. The refresh is posted once the save call returns, whatever result it gave.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

class NavReloadTask extends ProgressOperation {
    private NavigationSource controller;

    NavReloadTask(final NavigationSource controller) {
        this.controller = controller;
    }

    @Override
    protected void doExecute(final IProgressMonitor monitor) throws Exception {
        // The location is read when the task runs, not when it was created.
        final NavigationState currentLocation =
                this.controller.getNavigation().currentLocation();
        final SaveNavOperation saveEdit =
                new SaveNavOperation(currentLocation, true, false);
        app.executeOperation(saveEdit, monitor, null);
        app.post(new OperationRunnable() {
            @Override
            protected void execute() throws Exception {
                NavReloadTask.this.app.refreshNavigation();
            }
        });
    }
}
