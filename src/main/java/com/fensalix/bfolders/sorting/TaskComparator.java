/*
 * Orders tasks and task lists by a state rank, then by priority, then by ascending due date with
 * undated items last, and finally by position within the parent in the folders view. It reads
 * through the transaction inherited from TransactionSorter, and a DataException makes the pair
 * compare as equal.
 */
package com.fensalix.bfolders.sorting;

import com.fensalix.bfolders.app.TaskDueStatus;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskListItemType;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;
import java.util.Comparator;

public class TaskComparator extends TransactionSorter implements Comparator<Object> {

    boolean groupFirst =  SyncManager.getInstance().isLocked();
    DateFormats settings = SyncManager.getInstance().getSession();

    /**
     * A task's rank is the ordinal of its computed state. A task list ranks as COMPLETE or DORMANT
     * depending on whether it is complete, and any other item ranks 0.
     */
    private int getRank(Object object, Transaction transaction) throws DataException {
        String primaryNodeType = transaction.getPrimaryType(object);
        if ("jla:Task".equals(primaryNodeType)) {
            return TaskItemType.getInstance().getTaskState(transaction, object, settings).ordinal();
        } else if ("jla:TaskList".equals(primaryNodeType)) {
            if (TaskListItemType.isTaskListComplete(transaction, object, settings)) {
                return TaskDueStatus.COMPLETE.ordinal();
            } else {
                return TaskDueStatus.DORMANT.ordinal();
            }
        }
        return 0;
    }

    @Override
    public int compare(Object object1, Object object2) {
        try {
            // rank by task state
            int rank1 = getRank(object1, transaction);
            int rank2 = getRank(object2, transaction);
            if (rank1 != rank2) {
                // The lower state ordinal sorts first; priority is consulted only when the ranks
                // tie.
                return rank1 - rank2;
            }

            // then by priority
            int priority1 = TaskItemType.getInstance().getPriority(transaction, object1).ordinal();
            int priority2 = TaskItemType.getInstance().getPriority(transaction, object2).ordinal();
            if (priority1 != priority2) {
                // The lower priority ordinal sorts first.
                return priority1 - priority2;
            }

            // ascending due date, without dates last
            Calendar caldendar1 = transaction.getPropertyAsDate(object1, "jla:due");
            Calendar caldendar2 = transaction.getPropertyAsDate(object2, "jla:due");
            // If only object1 has a due date missing, it sorts after; if only object2 does,
            // object1 sorts first.
            if (caldendar1 == null && caldendar2 != null) {
                return 1;
            } else if (caldendar1 != null && caldendar2 == null) {
                return -1;
            } else if (caldendar1 != null && caldendar1.compareTo(caldendar2) != 0) {
                return caldendar1.compareTo(caldendar2);
            }

            // finally by position in the folders view
            AbstractDataView dataView = com.fensalix.bfolders.dataview.DataViewRegistry.FOLDERS_VIEW;
            // Reached when neither item has a due date, or when both due dates are equal.
            int index1 = dataView.getIndexInParent(object1, transaction);
            int index2 = dataView.getIndexInParent(object2, transaction);

            // Siblings keep their order in the parent; positions 2 and 5 give -3.
            return index1 - index2;
        } catch (DataException e) {
            return 0;
        }
    }

}
