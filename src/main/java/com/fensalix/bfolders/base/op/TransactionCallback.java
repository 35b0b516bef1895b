/*
 * Callback run inside a transaction by TransactionRunner; unlike TransactionAction, it may also
 * throw InvocationTargetException.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.lang.reflect.InvocationTargetException;

public interface TransactionCallback {
    void execute(Transaction tr) throws DataException, InvocationTargetException;
}
