/*
 * Template that runs doInTransaction inside a read transaction begun for UI rendering with a wait
 * of 0. When a NotLoggedInException occurs, doInTransaction is called with a null transaction
 * instead. A DataException is passed to the controller's error handler rather than thrown.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;

public abstract class TransactionTask{

    public TransactionTask(){
    }
    
    public void execute() throws DatabaseLockedException{
        BaseController app = BaseController.getInstance();
        try{
            Database database = BaseController.getDatabase();
            try{
                // The NotLoggedInException catch below also covers the work and
                // endReadTransaction, so implementations must accept a null transaction.
                Transaction tr = database.beginReadTransaction(LockingReason.UI_RENDERING, 0);
                try{
                    doInTransaction(tr);
                }finally{
                    database.endReadTransaction();
                }
            }catch(NotLoggedInException e){
                doInTransaction(null);
            }
        }catch(DataException e){
            app.handleError(e);
        }
    }
    
    protected abstract void doInTransaction(Transaction tr) throws DataException;
    
}
