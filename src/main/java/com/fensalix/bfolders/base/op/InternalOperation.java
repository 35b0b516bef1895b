/*
 * ProgressOperation that runs executeInTransaction inside a write transaction and commits it with
 * the looked-up commit message. The internal flag chooses the locking reason. endTransaction runs
 * in a finally block, so the transaction ends even when the work or the commit throws.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Database;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.lang.reflect.InvocationTargetException;

public abstract class InternalOperation extends ProgressOperation {

    protected boolean internal;
    
    public InternalOperation(boolean internal){
        this.internal = internal;
    }

    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        Database database = BaseController.getDatabase();
        LockingReason reason = internal ? LockingReason.INTERNAL_OPERATION : LockingReason.USER_COMMAND;
        // Fixed wait of 700, the same value UndoableOperation uses and TransactionRunner's write
        // path uses off the main thread.
        int timeout = 700;
        Transaction tr = database.beginTransaction(reason, timeout);
        try{
            executeInTransaction(tr, monitor);
            // The commit only happens after executeInTransaction returns normally; an exception
            // skips it.
            tr.commit(monitor, CMsg.lookup("op.commit.descr"));
        }finally{
            database.endTransaction();
        }
        
    }

    protected abstract void executeInTransaction(Transaction tr, IProgressMonitor monitor) throws DataException, InvocationTargetException;
    
    
}
