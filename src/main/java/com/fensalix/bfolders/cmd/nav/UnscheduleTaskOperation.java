package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.app.TaskStatus;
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

import java.util.LinkedList;
import java.util.List;

/**
 * Undoable operation that clears the start date of selected tasks, recording their prior state in
 * history first so undo can restore it.
 */
public class UnscheduleTaskOperation extends UndoableOperation {
	private NavigationState selection;

	public UnscheduleTaskOperation(NavigationState selection) {
		super(CMsg.lookup("unscheduleOperation.unschedule"));
		this.selection = selection;
	}

	/**
	 * Returns false on a null selection or transaction, a view that cannot create items, or no
	 * selection. An empty selection array returns true.
	 */
	static boolean isUnscheduleAllowed(NavigationState selection,
			Transaction transaction) throws DataException {
		if (selection == null || transaction == null) {
			return false;
		}

		// Data view must allow creating items
		if (!selection.getDataView().isCreatable()) {
			return false;
		}

		if (selection.getSelection() == null)
			return false;

		TaskItemType taskType = (TaskItemType) ItemTypeRegistry.getItemType("jla:Task");

		// Only the first selected item is checked.
		// If currently selected row is virtual folder, reject
		Object[] items = selection.getSelection();
		if (items.length > 0) {
			Object item = items[0];
			if (item instanceof VirtualFolder)
				return false;
			// Only tasks can be unscheduled.
			if (!"jla:Task".equals(transaction.getPrimaryType(item)))
				return false;
			// Repeating tasks are rejected; only tasks whose repeat is NEVER qualify.
			if (taskType.getRepeat(transaction, item) != TaskRepeat.NEVER)
				return false;
			// Completed tasks are rejected, so their start date is left unchanged.
			if (taskType.getStatus(transaction, item) == TaskStatus.COMPLETE)
				return false;
			// If task has no schedule, also return false
			if (transaction.getPropertyAsDate(item, "jla:start") == null)
				return false;
		}
		return true;
	}

	@Override
	protected void doOperation(Transaction transaction,
			IProgressMonitor progress) throws DataException, SyncException {
		// The check is repeated inside this transaction; when it fails, nothing is recorded or
		// changed.
		if (isUnscheduleAllowed(selection, transaction)) {
			Object[] origSelectedItems = selection.getSelection();

			// Clean out non tasks
			List<Object> selectedItems = new LinkedList<Object>();
			// Only the first item was checked above, so items of other types are dropped here, as
			// are repeating or completed tasks later in the selection.
			TaskItemType taskType = (TaskItemType) ItemTypeRegistry.getItemType("jla:Task");
			for (int i = 0; i < origSelectedItems.length; i++)
				if ("jla:Task".equals(transaction
						.getPrimaryType(origSelectedItems[i]))
						&& taskType.getRepeat(transaction, origSelectedItems[i]) == TaskRepeat.NEVER
						&& taskType.getStatus(transaction, origSelectedItems[i]) != TaskStatus.COMPLETE)
					selectedItems.add(origSelectedItems[i]);

			// Record current state of items before unschedule
			getHistory().addItems(selectedItems, transaction);

			for (Object item : selectedItems) {
				// Clear the start date of the task
				transaction.setPropertyAsDate(item, "jla:start", null);
			}
		}
	}

	/**
	 * Menu spec: fillInfo always reports enabled, and the real decision comes from
	 * isUnscheduleAllowed on the context node.
	 */
	static class UnscheduleOpSpec extends StatefulOperation {
		@Override
		public void fillInfo(OperationMenuInfo info) {
			info.enabled = true;
			info.labels = new String[] { "jla:start", "jla:status", "jla:start",
					"jla:rep" };
		}

		@Override
		public boolean evaluateInTransaction(OperationStatus context,
				Transaction transaction) throws DataException {
			return UnscheduleTaskOperation.isUnscheduleAllowed(context.node, transaction);
		}
	}
}
