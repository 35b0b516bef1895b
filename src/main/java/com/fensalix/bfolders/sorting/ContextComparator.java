/*
 * Orders items first by where a task's context sits in the task context list, then by priority
 * ordinal, using the transaction inherited from TransactionSorter. setTransaction must be called
 * before sorting. Any DataException makes the pair compare as equal.
 */
package com.fensalix.bfolders.sorting;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.util.Comparator;

public class ContextComparator extends TransactionSorter implements Comparator<Object> {

    /**
     * Gives 0 for non-task items, for tasks with no context id, and for tasks whose context cannot
     * be found; otherwise it gives the context's position in the list plus one. For example, the
     * first context yields 1, so tasks without a context sort before all tasks that have one.
     */
    private int getContextIndex(Object object, Transaction transaction)
            throws DataException {
        String primaryNodeType = transaction.getPrimaryType(object);
        if ("jla:Task".equals(primaryNodeType)) {
            UniqueID uid = transaction.getPropertyAsUniqueID(object, "jla:context");
            if (uid == null) {
                return 0;
            }
            Object context = FolderAppInitializer.findTaskContext(uid, transaction);
            if (context == null) {
                return 0;
            }
            Object root = FolderAppInitializer.getTaskContextList(transaction);
            return transaction.getIndexOf(root, context) + 1;
        }
        return 0;
    }

    @Override
    public int compare(Object object1, Object object2) {
        try {

            // rank tasks by context index
            int context1 = getContextIndex(object1, transaction);
            int context2 = getContextIndex(object2, transaction);
            if (context1 != context2) {
                // The difference is negative when object1's context comes first; indices 1 and 3
                // give -2.
                return context1 - context2;
            }

            // finally, rank tasks by priority
            int priority1 = TaskItemType.getInstance().getPriority(transaction, object1).ordinal();
            int priority2 = TaskItemType.getInstance().getPriority(transaction, object2).ordinal();

            return priority1 - priority2;
        } catch (DataException e) {
            // A read failure ranks the pair as equal rather than aborting the sort.
            return 0;
        }
    }

}
