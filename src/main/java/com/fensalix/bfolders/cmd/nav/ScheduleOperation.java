/*
 * Sets the start date of selected tasks to the current time, normalized, as an undoable operation.
 * ScheduleFilter enables the command through canSchedule. doOperation repeats that check inside
 * its own transaction, then filters the selection item by item. It records the chosen tasks in the
 * undo history and only then writes their start date.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.app.TaskStatus;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Operation that schedules the selected tasks
 *
 */
public class ScheduleOperation extends UndoableOperation {
	/**
	 * Navigation state whose selection gets scheduled; fixed at construction.
	 */
	private NavigationState folder;
	/**
	 * Set once per doOperation run, so every task in one run gets the same start value.
	 */
	private Calendar startTime;

	public ScheduleOperation(NavigationState folder) {
		super(CMsg.lookup("scheduleOperation.schedule"));
		this.folder = folder;
	}

	static class ScheduleFilter extends StatefulOperation {

        @Override
        public void fillInfo(OperationMenuInfo info) {
            info.enabled = true;
            info.labels = new String[] {
                    "jla:start",
                    "jla:status",
                    "jla:start",
                    "jla:rep"
            };
        }

        @Override
        public boolean evaluateInTransaction(OperationStatus status, Transaction tx)
				throws DataException {
			NavigationState state = status.node;
			return ScheduleOperation.canSchedule(state, tx);
		}
	}

	/**
	 * Returns true only for a modifiable view that has a selection. If that selection has a first
	 * element, it must be a non-virtual, non-repeating, incomplete jla:Task with no start date.
	 * Later elements are not checked here, and an empty selection array passes.
	 */
	static boolean canSchedule(NavigationState state, Transaction tx) throws DataException {
		if (state == null || tx == null)
			return false;

        if (!state.getDataView().isModifiable())
            return false;

        if (state.getSelection() == null)
			return false;

		TaskItemType taskItemType = (TaskItemType) ItemTypeRegistry.getItemType("jla:Task");

		Object[] selection = state.getSelection();

		if (selection.length > 0) {
			Object selected = selection[0];

            if (selected instanceof VirtualFolder)
                return false;

            if (!"jla:Task".equals(tx.getPrimaryType(selected)))
				return false;

			// Don't schedule repeating tasks
			if (taskItemType.getRepeat(tx, selected)!=TaskRepeat.NEVER)
				return false;

            // Don't schedule taks that's complete
			if (taskItemType.getStatus(tx, selected)==TaskStatus.COMPLETE)
				return false;

			if (tx.getPropertyAsDate(selected, "jla:start")!=null)
				return false;

		}

		return true;
	}

	@Override
	protected void doOperation(Transaction tx, IProgressMonitor monitor)
			throws DataException, SyncException {
		if (!canSchedule(folder, tx))
			return;

		// The current time goes through ItemFormatter.normalizeDate before any task receives it.
		startTime = Calendar.getInstance();
		ItemFormatter.normalizeDate(startTime);

        Object[] selection = folder.getSelection();
        List<Object> tasks = new LinkedList<Object>();
        TaskItemType taskItemType = (TaskItemType) ItemTypeRegistry.getItemType("jla:Task");

        // Each selected item is checked against the same task rules as canSchedule, so in a mixed
        // selection only qualifying tasks change. For example, selecting an open task and a
        // completed one schedules just the open task.
        for (int i=0; i<selection.length; i++) {
            if ("jla:Task".equals(tx.getPrimaryType(selection[i]))
                    && taskItemType.getRepeat(tx, selection[i])==TaskRepeat.NEVER
                    && taskItemType.getStatus(tx, selection[i])!=TaskStatus.COMPLETE
                    && tx.getPropertyAsDate(selection[i], "jla:start")==null)
                tasks.add(selection[i]);
        }
		// The history receives the tasks before any start date is written.
		getHistory().addItems(tasks, tx);

		for (Object task : tasks) {
			tx.setPropertyAsDate(task, "jla:start", startTime);
		}

	}

}
