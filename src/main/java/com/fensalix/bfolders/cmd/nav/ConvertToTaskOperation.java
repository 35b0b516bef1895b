/*
 * Turns the selected notes in the current view into tasks as one undoable operation. canConvert
 * accepts a selection only when the view is modifiable and every selected object is a jla:Note
 * that is not a VirtualFolder. doOperation runs that check again and records the items in history.
 * For each note it then creates a task under the note's parent and inserts it with the note as
 * reference. It passes the note to appendItem and finally selects the new tasks.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class ConvertToTaskOperation extends CreateTaskOperation {

	private NavigationState selection;

	public ConvertToTaskOperation(NavigationState selection) {
		super(CMsg.lookup("convertToTaskOperation.convertToTask"));
		this.selection = selection;
	}

	/**
	 * A single non-note or VirtualFolder rejects the whole selection. An empty selection array
	 * skips the loop and returns true.
	 */
	static boolean canConvert(NavigationState selection, Transaction tx)
		throws DataException {

		if( selection == null || tx == null ) return false;

		if( !selection.getDataView().isModifiable() ) return false;
		if( selection.getSelection() == null ) return false;

		for( Object obj : selection.getSelection() ) {
			if( obj instanceof VirtualFolder ) return false;
			if( !"jla:Note".equals(tx.getPrimaryType(obj)) ) return false;
		}
		return true;
	}

	protected void doOperation(Transaction tx, IProgressMonitor mon) throws DataException, SyncException {

		if( !canConvert(selection, tx) ) return;

		Object[] items = selection.getSelection();
		List<Object> newTasks = new ArrayList<Object>();

		getHistory().addItemArray(items, tx);

		// The selection is cleared before any edits. The returned state is kept so the new tasks
		// can be selected on it at the end.
		selection = rootNode.clearSelection(rootNode.currentLocation());
		tx.beginBulkMode();
		for( Object obj : items ) {
			// The type is tested again per item, so only notes produce tasks.
			if( "jla:Note".equals(tx.getPrimaryType(obj)) ) {
				Object parent = tx.getParentItem(obj);
				Object task = createTask(parent, obj, tx);

				newTasks.add(task);
				tx.insertItem(parent, task, obj, false);
				appendItem(obj, tx);
			}
		}

		rootNode.selectItems(selection, newTasks.toArray(new Object[newTasks.size()]));
	}
}
