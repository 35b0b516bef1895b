/*
 * Flips the collapsed flag of the folder at the current position, only while the folders data view
 * is shown. doExecute checks the view and passes the current location to the inherited navigate
 * step. It hands the position that step returns to a nested internal operation, which reads and
 * rewrites the flag in one transaction.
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

public class ToggleCollapsedStateJob extends NavigationJob {

    public ToggleCollapsedStateJob(NavigationSource dispatchSource) {
        super(dispatchSource,CMsg.lookup("toggleCollapsedStateJob.toogleCurrentFolder"));
    }
    
    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        NavigationState currentLocation = navigation.currentLocation();
        if (currentLocation == null || currentLocation.getDataView() != DataViewRegistry.FOLDERS_VIEW) {
            return;
        }

        // The folder to toggle comes from the position returned here, not from the location read
        // above.
        final NavigationState position = navigate(currentLocation, monitor);
        new ToggleCollapsedStateOp(position).run2(monitor);
    }
    
    class ToggleCollapsedStateOp extends InternalOperation {
        
        private NavigationState position;

        public ToggleCollapsedStateOp(NavigationState position) {
            super(false);
            this.position = position;
        }
        
        @Override
        protected void executeInTransaction(Transaction tx, IProgressMonitor monitor)
                throws DataException, InvocationTargetException {
            
            // The read and the write share the transaction tx, so the stored value becomes the
            // negation of the one just read; for example, a stored true becomes false.
            boolean collapsed = TaskFlags.isCompleted(tx, position.getFolder());
            TaskFlags.setCompleted(tx,position.getFolder(),!collapsed);
        }
    }

}
