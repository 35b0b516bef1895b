/*
 * Holds the transaction that subclassing comparators read; call setTransaction before sorting and
 * clear afterwards to drop the reference.
 */
package com.fensalix.bfolders.sorting;

import com.fensalix.db.Transaction;

public class TransactionSorter {

    protected Transaction transaction;

    public void clear() {
        transaction = null;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

}
