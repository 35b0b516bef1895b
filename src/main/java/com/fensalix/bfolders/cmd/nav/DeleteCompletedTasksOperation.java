/*
 * Undoable removal of completed tasks from the current task list. isTaskList is shared with the
 * action classes. It requires a transaction, a non-flat view and a folder whose primary type is
 * jla:TaskList. doOperation scans the folder's direct items and keeps jla:Task items that never
 * repeat and whose state is COMPLETE. It records them in history, then passes them to applyItems
 * with false.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.TaskDueStatus;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class DeleteCompletedTasksOperation extends UndoableOperation {

	public DeleteCompletedTasksOperation() {
		super(CMsg.lookup("deleteCompletedTasksOperation.deleteTasks"));
	}

	/**
	 * Both tx and state are checked before use, so callers may pass nulls from a status that has
	 * no node or no transaction.
	 */
	static boolean isTaskList(NavigationState state, Transaction tx)
		throws DataException {
		return
				tx != null &&
				state != null &&
				!state.getDataView().isFlat() && 
				"jla:TaskList".equals(tx.getPrimaryType(state.getFolder()));
	}

	protected void doOperation(Transaction tx, IProgressMonitor mon)
		throws DataException, SyncException {

		NavigationState state = rootNode.currentLocation();
		if( !isTaskList(state, tx) ) return;

		ItemIterator items = tx.getItems(state.getFolder());

		List<Object> victims = new ArrayList<Object>();
		TaskItemType type = 
				(TaskItemType) ItemTypeRegistry.getItemType("jla:Task");
		// The session supplies the date context that getTaskState uses to decide whether a task is
		// complete.
		DateFormats context = SyncManager.getInstance().getSession();
		while( items.hasNext() ) {
			Object item = items.nextItem();
			// A repeating task is kept even when it is complete, because only TaskRepeat.NEVER
			// items qualify.
			if( "jla:Task".equals(tx.getPrimaryType(item)) &&
					type.getRepeat(tx, item) == TaskRepeat.NEVER &&
					type.getTaskState(tx, item, context) == TaskDueStatus.COMPLETE ) {
				victims.add(item);
			}
		}

		// History records the items before applyItems changes them. An empty list still reaches
		// both calls.
		getHistory().addItems(victims, tx);
		applyItems(victims.toArray(new Object[victims.size()]), false, tx, mon);
	}
}
