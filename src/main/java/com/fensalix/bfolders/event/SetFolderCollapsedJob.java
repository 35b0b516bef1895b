/*
 * Stores a collapsed flag for one folder item, acting only while the current location is the
 * folders data view. doExecute checks that view and calls the inherited navigate step with the
 * current location. It then runs a nested internal operation that writes the flag through
 * TaskFlags inside a transaction.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.base.op.InternalOperation;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.lang.reflect.InvocationTargetException;

public class SetFolderCollapsedJob extends NavigationJob {

    Object item;
    boolean collapsed;

    public SetFolderCollapsedJob(Object item, boolean collapsed, NavigationSource dispatchSource) {
        super(dispatchSource,CMsg.lookup("setFolderCollapsedJob.setFolderCollapsed"));
        this.item = item;
        this.collapsed = collapsed;
    }
    
    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        NavigationState currentLocation = navigation.currentLocation();
        // Any other view, or no current location at all, leaves the flag untouched.
        if (currentLocation == null || currentLocation.getDataView() != DataViewRegistry.FOLDERS_VIEW) {
            return;
        }

        navigate(currentLocation, monitor);
        new SetFolderCollapsedOp().run2(monitor);
    }
    
    class SetFolderCollapsedOp  extends InternalOperation {
        
        public SetFolderCollapsedOp() {
            super(false);
        }
        
        @Override
        protected void executeInTransaction(Transaction tx, IProgressMonitor monitor)
                throws DataException, InvocationTargetException {
            
            // The flag is written for the item given to the constructor, not for the current
            // folder, and the collapsed state is kept through the completed setting of TaskFlags.
            TaskFlags.setCompleted(tx,item,collapsed);
        }
    }

}
