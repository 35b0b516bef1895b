/*
 * OperationRunnable that runs doInTransaction inside a user-command write transaction with a wait
 * of 500, ending it in a finally block. No commit is made here, and failures reach
 * OperationRunnable's error handler.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

public abstract class TransactionalOperation extends OperationRunnable{

    /**
     * Looked up once, when the instance is created.
     */
    Database database = BaseController.getDatabase();
    
    @Override
    public void execute() throws Exception {
        Transaction tr = database.beginTransaction(LockingReason.USER_COMMAND, 500);
        try{
            doInTransaction(tr);
        }finally{
            database.endTransaction();
        }
    }
    
    protected abstract void doInTransaction(Transaction tr) throws Exception;

}
