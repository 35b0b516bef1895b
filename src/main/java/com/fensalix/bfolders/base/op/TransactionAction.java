/*
 * Callback that performs work within a given transaction and may throw DataException.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public interface TransactionAction {

    void execute(Transaction tr) throws DataException;

    
}
