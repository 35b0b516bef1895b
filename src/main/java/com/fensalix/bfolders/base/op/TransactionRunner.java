/*
 * Static helpers that run a TransactionCallback inside a read or a write transaction on the
 * controller's database. The internal flag picks the locking reason, and the wait depends on
 * whether the caller is on the main thread. Each helper ends its transaction in a finally block,
 * and only the write path commits, after the callback returns normally.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;

import java.lang.reflect.InvocationTargetException;

public class TransactionRunner {

    public static void runInReadTransaction(TransactionCallback callback, boolean internal) throws DatabaseLockedException, NotLoggedInException, DataException, InvocationTargetException {
        LockingReason reason = internal ? LockingReason.INTERNAL_OPERATION : LockingReason.USER_COMMAND;
        // The main thread gets the shorter wait: 500 there, 2000 on any other thread.
        int timeout = BaseController.getInstance().isMainThread() ? 500 : 2000;
        Transaction readTransaction = BaseController.getDatabase().beginReadTransaction(reason, timeout);
        try{
            callback.execute(readTransaction);
        }finally{
            BaseController.getDatabase().endReadTransaction();
        }
    }

    public static void runInWriteTransaction(TransactionCallback callback, IProgressMonitor monitor, boolean internal)
            throws InvocationTargetException, DataException, DatabaseLockedException, NotLoggedInException {
        LockingReason reason = internal ? LockingReason.INTERNAL_OPERATION : LockingReason.USER_COMMAND;
        // Write waits are 500 on the main thread and 700 elsewhere, so a background write waits
        // less than a background read.
        int timeout = BaseController.getInstance().isMainThread() ? 500 : 700;
        Transaction transaction = BaseController.getDatabase().beginTransaction(reason, timeout);
        try{
            callback.execute(transaction);
            // The commit is skipped when the callback throws, and endTransaction still runs.
            transaction.commit(monitor, CMsg.lookup("op.commit.descr"));
        }finally{
            BaseController.getDatabase().endTransaction();
        }
        
    }

}
