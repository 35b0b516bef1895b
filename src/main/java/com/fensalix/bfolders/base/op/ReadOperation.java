/*
 * ProgressOperation that runs doInReadTransaction inside a read transaction begun for a user
 * command with a wait of 2000. The read transaction ends in a finally block whether or not the
 * work throws, and nothing is committed.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

public abstract class ReadOperation extends ProgressOperation {
    
    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        Transaction transaction = BaseController.getDatabase().beginReadTransaction(LockingReason.USER_COMMAND, 2000);
        try{
            doInReadTransaction(transaction, monitor);
        }finally{
            BaseController.getDatabase().endReadTransaction();
        }
    }

    protected abstract void doInReadTransaction(Transaction tr, IProgressMonitor monitor) throws Exception;

}
