/*
 * Abstract base for item types that carry a completion flag and sort settings, with static getters
 * and setters over three short property names. Each getter turns a PathNotFoundException for a
 * missing property into a default: not completed, ascending, and a sort order of zero. The setters
 * write each value straight through the transaction.
 */
package com.fensalix.bfolders.app;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

public abstract class TaskFlags extends ItemType {

    public static final String TITLE_PROPERTY = "jlas:title";

    public static final String SORT_B_PROPERTY = "jla:sb";
    public static final String SORT_A_PROPERTY = "jla:sa";
    public static final String COMPLETED_FLAG_PROPERTY = "jla:cl";

    /**
     * Default sort order that getSortOrder returns when jla:sb has never been set.
     */
    public static final long VALUE_ZERO = 0;

    public static final long VALUE_ONE = 1;

    public static boolean isCompleted(Transaction txn, Object item) throws DataException {
        try {
            return txn.getPropertyAsBoolean(item, COMPLETED_FLAG_PROPERTY);
        } catch (PathNotFoundException e) {
            return false;
        }
    }

    /**
     * An item that never stored jla:sa sorts ascending.
     */
    public static boolean isSortAscending(Transaction txn, Object item) throws DataException {
        try {
            return txn.getPropertyAsBoolean(item, SORT_A_PROPERTY);
        } catch (PathNotFoundException e) {
            return true;
        }
    }

    public static long getSortOrder(Transaction txn, Object item) throws DataException {
        try {
            return txn.getPropertyAsLong(item, SORT_B_PROPERTY);
        } catch (PathNotFoundException e) {
            return VALUE_ZERO;
        }
    }

    /**
     * Passing false stores an explicit false rather than removing the property; isCompleted reads
     * either case as not completed.
     */
    public static void setCompleted(Transaction txn, Object item, boolean completed) throws ValueFormatException, StorageException {
        txn.setPropertyAsBoolean(item, COMPLETED_FLAG_PROPERTY, completed);
    }

    public static void setSortAscending(Transaction txn, Object item, boolean ascending) throws ValueFormatException, StorageException {
        txn.setPropertyAsBoolean(item, SORT_A_PROPERTY, ascending);
    }

    public static void setSortOrder(Transaction txn, Object item, long sortOrder) throws ValueFormatException, StorageException {
        txn.setPropertyAsLong(item, SORT_B_PROPERTY, sortOrder);
    }

}
