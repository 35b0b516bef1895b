/*
 * Moves the buffered items next to one item: it navigates to the current location, then runs a
 * DropBetweenOperation built from the resulting state, the drop item and the before flag through
 * the application's executeOperation. dropBefore chooses whether the items land before or after
 * the drop item. The operation decides whether the drop is allowed.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class DropBetweenJob extends NavigationJob {

    private Object dropItem;
    private boolean dropBefore;

    public DropBetweenJob(Object dropItem, boolean before, NavigationSource navSource) {
        super(navSource, CMsg.lookup("dropBetweenJob.dropBetween"));
        this.dropItem = dropItem;
        this.dropBefore = before;
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws Exception {
        // Navigate to the current location first
        NavigationState current = this.navigate(this.navigation.currentLocation(), pm);
        DropBetweenOperation operation = new DropBetweenOperation(this.dropItem, this.dropBefore, current);
        // Execute the drop within this job
        this.app.executeOperation(operation, pm, null);
    }
}
