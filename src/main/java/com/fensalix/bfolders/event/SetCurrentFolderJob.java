/*
 * Moves navigation to a given folder within a given data view as a background navigation job.
 * doExecute stops early when no item is given or when that view and folder are already shown.
 * Otherwise it calls the inherited navigate step and then runs a nested read operation, which
 * records the new location tagged with this job's class.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

public class SetCurrentFolderJob extends NavigationJob {
    DataView dataView;
    Object parentItem;
    Object item;

    public SetCurrentFolderJob(DataView dataView, Object item, Object parentItem, NavigationSource dispatchSource) {
        super(dispatchSource,CMsg.lookup("setCurrentFolderJob.setCurrentFolder"));
        this.dataView = dataView;
        this.item = item;
        this.parentItem = parentItem;
    }
    
    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        // A null item means there is nothing to select, so the job ends without navigating.
        if (item == null) {
            return;
        }
        NavigationState currentLocation = app.getNavigation().currentLocation();
        // The comparison is by reference, so the move is skipped only when the shown data view and
        // folder are the very same objects.
        if (currentLocation != null && currentLocation.getDataView() == dataView && currentLocation.getFolder() == item) {
            return;
        }

        navigate(currentLocation, monitor);
        new SetCurrentFolderOp().run2(monitor);
    }
    
    class SetCurrentFolderOp extends ReadOperation {

        @Override
        protected void doInReadTransaction(Transaction tx, IProgressMonitor monitor)
                throws Exception{
            
            navigation.setLocationWithTag(tx, monitor, dataView, item, parentItem, SetCurrentFolderJob.class);
        }
        
    }
}
