/*
 * Moves the buffered items into a drop target: it navigates to the current location first and then
 * executes a DropInsideOperation for the target and the resulting navigation state through the
 * application. The operation, not this job, decides whether the drop is allowed.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class DropInsideJob extends NavigationJob {

    private Object dropTarget;

    public DropInsideJob(Object dropTarget, NavigationSource navSource) {
        super(navSource, CMsg.lookup("dropInsideJob.dropInside"));
        this.dropTarget = dropTarget;
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws Exception {
        // Navigate to the current location first
        NavigationState current = this.navigate(this.navigation.currentLocation(), pm);
        DropInsideOperation operation = new DropInsideOperation(this.dropTarget, current);
        // Execute the drop within this job
        this.app.executeOperation(operation, pm, null);
    }

}
