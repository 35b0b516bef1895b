/*
 * Orders items first by where a task's context sits in the task context list, then by the ordinal
 * of the priority. The comparison runs inside a transaction and stores its outcome in result,
 * which is 0 when there is no transaction. Non-task items and tasks with a missing or unknown
 * context all rank 0, so they come before any task whose context is found.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

public class TaskContextComparator extends SortComparator {
	
	private static class ContextComparison extends ComparisonBase {
		
		private int contextIndex(Object item, Transaction transaction) throws DataException {
			
			if( ! "jla:Task".equals(
					transaction.getPrimaryType(item)) ) {
				return 0;
			}
			
			UniqueID contextID = transaction.getPropertyAsUniqueID(item, "jla:context");
			if( contextID == null ) {
				return 0;
			}
			
			Object context = FolderAppInitializer.findTaskContext(contextID, transaction);				
			if( context == null ) {
				return 0;
			}
			
			Object contextList = FolderAppInitializer.getTaskContextList(transaction);
			// Adding 1 keeps every found context above the shared 0 rank. For example, a context
			// at index 0 ranks 1 and one at index 2 ranks 3.
			return 1+transaction.getIndexOf(contextList, context);
		}

		@Override
		protected void doInTransaction(Transaction transaction) throws DataException {
			
			if( transaction == null ) {
				result = 0;
				return;
			}
			
			// sort by position of the task's context

			int c0 = contextIndex(first, transaction);
			int c1 = contextIndex(second, transaction);
			
			if( c0 != c1 ) {
				result = c0 - c1;
				return;
			}
			
			
			// sort by priority if this is a task
			
			TaskItemType taskType = TaskItemType.getInstance();
			
			int p0 = taskType.getPriority(transaction, first).ordinal();
			int p1 = taskType.getPriority(transaction, second).ordinal();
			
			result = p0 - p1;
			
		}
		
	}

	public TaskContextComparator() {
		super(new ContextComparison());
	}

}
