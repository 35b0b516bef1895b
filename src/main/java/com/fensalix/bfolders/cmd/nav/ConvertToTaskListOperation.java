/*
 * Undoably replaces each selected folder with a task list of the same title. For each folder it
 * builds the list recursively: notes become tasks, subfolders become nested task lists, and any
 * other item is copied. The new list is inserted into the folder's parent next to the old folder.
 * canConvertFolders is the shared guard, used both by the command filter and again at execution
 * time. The converted lists end up selected in a location whose previous selection was cleared.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class ConvertToTaskListOperation extends CreateTaskOperation {
	private NavigationState selection;

	public ConvertToTaskListOperation(NavigationState selection) {
		super(CMsg.lookup("convertToTaskListOperation.convertToTaskList"));
		this.selection = selection;
	}
	
	/**
	 * Recursive, so a folder tree of any depth becomes a matching tree of task lists. Each call
	 * returns the newly created list, which is already attached under parent. Example: a folder
	 * holding two notes and one subfolder with one note yields a list with two tasks and a nested
	 * list with one task.
	 */
	private Object convertFolder(Object folder, Object parent, Transaction transaction) throws DataException {

		String title = transaction.getPropertyAsText(folder, "jlas:title");
        Object taskList = transaction.addItem(parent, "jla:TaskList");
        transaction.setPropertyAsString(taskList, "jlas:title", title);
		
        ItemIterator ii = transaction.getItems(folder);
        while (ii.hasNext()) {
            Object item = ii.nextItem();
            String primaryType = transaction.getPrimaryType(item);
            if ("jla:Note".equals(primaryType)) {
                // Create new task
                createTask(taskList, item, transaction);
            } else if ("jla:Folder".equals(primaryType)) {
                // Convert sub folder to a task list
                convertFolder(item, taskList, transaction);
            } else {
            	transaction.copyItem(taskList, item);
            }
        }
		
		return taskList;
	}

	/**
	 * Returns false on a null selection or transaction, a data view that cannot create items, or
	 * no selection. It also returns false if any selected item is a VirtualFolder or is not of
	 * type jla:Folder. An empty selection array passes, because the loop never runs.
	 */
	static boolean canConvertFolders(NavigationState selection,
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

		// Every selected item must be a real folder
		Object[] items = selection.getSelection();
		for (Object item : items) {
			if (item instanceof VirtualFolder)
				return false;
			if (!"jla:Folder".equals(transaction
					.getPrimaryType(item)))
				return false;
		}

		return true;
	}

	@Override
	protected void doOperation(Transaction transaction,
			IProgressMonitor progress) throws DataException, SyncException {

		// Checked again here because the state may have changed since the menu was enabled; if the
		// check fails, the operation silently does nothing.
		if (!canConvertFolders(selection, transaction))
			return;

		List<Object> converted = new ArrayList<Object>();

		transaction.beginBulkMode();

		try {
			Object[] items = selection.getSelection();

			// Snapshot items to be moved to put into undo history
			getHistory().addItemArray(items, transaction);

			// items was read above from the location at request time, because the current location
			// is replaced by a state with nothing selected.
			selection = rootNode.clearSelection(rootNode.currentLocation());
			// The type test is repeated per item, so non-folders are skipped rather than failing
			// the whole batch.
			for (Object folder : items) {
				if (!"jla:Folder".equals(transaction.getPrimaryType(folder)))
					continue;
				
				// Get parent to replace folder
				Object parent = transaction.getParentItem(folder);
				
				Object taskList = convertFolder(folder, parent, transaction);
				converted.add(taskList);
				
				// Places the new list in the parent relative to the original folder, so it takes
				// the folder's position.
				transaction.insertItem(parent, taskList, folder, false);
				appendItem(folder, transaction);
			}
			
			// Select all those lists
			rootNode.selectItems(selection, converted.toArray(new Object[converted.size()]));

		} catch (IllegalArgumentException e) {
			// Errors from the data layer that surface as IllegalArgumentException become a
			// user-facing SyncException with a localized message.
			throw new SyncException(CMsg.lookup("convertToTaskListOperation.conversionErrorMessage"));
		}
		
	}

}
