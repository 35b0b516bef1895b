/*
 * Descriptor whose evaluate runs evaluateInTransaction inside a TransactionTask read transaction.
 * A database lock during evaluation sets the dirty flag, which isDirty reports until setDirty
 * changes it.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.Dirtyable;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;

public abstract class StatefulOperation implements OperationDescriptor, Dirtyable {

    private boolean locked;
    
    @Override
    public boolean isDirty() {
        return locked;
    }
    
    @Override
    public boolean evaluate(final OperationStatus status) {
        // Local class, so the task can capture status and keep the boolean result for reading
        // after execute returns.
        class EvaluationTask extends TransactionTask {
            boolean result;
            @Override
            protected void doInTransaction(Transaction tr) throws DataException {
                result = evaluateInTransaction(status, tr);
            }
        }
        EvaluationTask task  = new EvaluationTask();
        try{
            task.execute();
            
        }catch (DatabaseLockedException e) {
            // When the lock prevented evaluation, result keeps its default of false, which is what
            // evaluate returns.
            locked = true;
        }
        return task.result;
    }
    
    @Override
    public void setDirty(boolean dirty) {
        locked = dirty;
    }
    
    protected abstract boolean evaluateInTransaction(OperationStatus status, Transaction tr) throws DataException;
    
}
