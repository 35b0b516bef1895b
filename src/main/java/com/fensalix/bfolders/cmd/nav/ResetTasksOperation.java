/*
 * Undoable reset of completed tasks in the current task list. It uses
 * DeleteCompletedTasksOperation.isTaskList and gathers the folder's direct jla:Task items that
 * never repeat and are COMPLETE. It records them in history. Then it calls complete on each with
 * false instead of removing them.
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

import java.util.LinkedList;
import java.util.List;

public class ResetTasksOperation extends UndoableOperation {

	/**
	 * Assigned from the sync session on each doOperation run. The same value is used for the state
	 * checks and the complete calls.
	 */
	private DateFormats context;

	public ResetTasksOperation() {
		super(CMsg.lookup("resetTasksOperation.resetTasks"));
	}

	protected void doOperation(Transaction tx, IProgressMonitor mon)
		throws DataException, SyncException {

		NavigationState state = rootNode.currentLocation();
		// Anything other than a task list makes the operation a silent no-op.
		if( DeleteCompletedTasksOperation.isTaskList(state, tx) ) {
			ItemIterator items = tx.getItems(state.getFolder());

			List<Object> victims = new LinkedList<Object>();
			TaskItemType type = 
					(TaskItemType) ItemTypeRegistry.getItemType("jla:Task");
			context = SyncManager.getInstance().getSession();

			while( items.hasNext() ) {
				Object item = items.nextItem();
				if( "jla:Task".equals(tx.getPrimaryType(item)) &&
						type.getRepeat(tx, item) == TaskRepeat.NEVER &&
						type.getTaskState(tx, item, context) == TaskDueStatus.COMPLETE ) {
					victims.add(item);
				}
			}

			// History records the tasks before any of them is changed.
			getHistory().addItems(victims, tx);
			for( Object item : victims ) {
				type.complete(tx, item, false, context);
			}
		}
	}
}
