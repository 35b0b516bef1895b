package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.TaskDueStatus;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskListItemType;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;

/**
 * Comparator for sorting tasks by state, priority, due date and position.
 */
public class TaskSortComparator extends SortComparator {

	/**
	 * Orders by state rank, then priority, then due date, then position in the folders view. Each
	 * step decides only when all earlier steps tie.
	 */
	private static class TaskComparison extends ComparisonBase {
		
		
	    private DateFormats formats;

	    /**
		 * Creates a new task comparison that uses the given date formats
		 */
		public TaskComparison(DateFormats formats) {
			this.formats = formats;
		}
		
		/**
		 * Returns a rank for the item where lower ranking items come first in the list
		 */
		private int primaryTypeRank(Object item, Transaction transaction) throws DataException {
			
			// Items that are neither tasks nor task lists keep 0 and sort with the state whose
			// ordinal is 0.
			int rank = 0;
			
			String type = transaction.getPrimaryType(item);
			
			if( "jla:Task".equals(type) ) {
				TaskItemType taskType = TaskItemType.getInstance();
				rank = taskType.getTaskState(transaction, item, formats).ordinal();
			}

			else if( "jla:TaskList".equals(type) ) {
				if( TaskListItemType.isTaskListComplete(transaction, item, formats) ) {
					// A task list sorts among tasks in the COMPLETE or DORMANT state.
					rank = TaskDueStatus.COMPLETE.ordinal();
				}
				else {
					rank = TaskDueStatus.DORMANT.ordinal();
				}
			}

			return rank;
		}

		@Override
		protected void doInTransaction(Transaction transaction) throws DataException {
			
			// Without a transaction, every pair compares equal.
			if( transaction == null ) {
				result = 0;
				return;
			}
			
			// sort by task state / task list completion
			
			int r0 = primaryTypeRank(first, transaction);
			int r1 = primaryTypeRank(second, transaction);
			
			if( r0 != r1 ) {
				result = r0 - r1;
				return;
			}
			
			
			// sort by priority if this is a task
			
			TaskItemType taskType = TaskItemType.getInstance();
			
			int p0 = taskType.getPriority(transaction, first).ordinal();
			int p1 = taskType.getPriority(transaction, second).ordinal();
			
			if( p0 != p1 ) {
				result = p0 - p1;
				return;
			}

			
			// sort by due date if available, items without one come last
			
			Calendar due0 = transaction.getPropertyAsDate(first, "jla:due");
			Calendar due1 = transaction.getPropertyAsDate(second, "jla:due");
			
			// Items with a due date come first. When both dates are missing, the order falls
			// through to position.
			if( due0 == null && due1 != null ) {
				result = 1;
				return;
			}
			
			if( due0 != null && due1 == null ) {
				result = -1;
				return;
			}
			
			if( due0 != null && due1 != null ) {
				result = due0.compareTo(due1);
				return;
			}
			
			
			// for everything else, sort by index
			
			AbstractDataView folderView = DataViewRegistry.FOLDERS_VIEW;
			// Index difference, for example index 2 against index 5 gives -3, so the first item
			// sorts earlier.
			result = folderView.getIndexInParent(first, transaction) -
					 folderView.getIndexInParent(second, transaction);
		}
		
    }
	
	
    public TaskSortComparator(DateFormats formats) {
		super( new TaskComparison(formats) );
	}

}
