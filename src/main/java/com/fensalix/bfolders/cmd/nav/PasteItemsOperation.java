/*
 * Undoable paste of the items held in the application history into the current folder. When the
 * history is dirty the held items themselves are placed; otherwise each one is first deep-copied
 * into the folder. With a selected item they are inserted relative to it using the before flag;
 * without one they are appended. The pasted objects are then selected. Two kinds of data error are
 * turned into SyncExceptions with user messages.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * An operation that pastes previously copied items into the specified selection.
 */
public class PasteItemsOperation extends UndoableOperation {

	/**
	 * Passed to insertItem when a selected item exists; it has no effect when items are appended.
	 */
	private boolean before;

	public PasteItemsOperation(boolean before) {
		super(CMsg.lookup("pasteItemsOperation.paste"));
		this.before = before;
	}

	protected void doOperation(Transaction tx, IProgressMonitor mon)
		throws DataException, SyncException {

		NavigationState selection =  rootNode.currentLocation();

		Object[] items = app.getHistory().getItems();
		// A null array means nothing is held, so the operation returns before touching the
		// transaction.
		if( items == null ) return;

		Object lastChild = selection.getSelectedItem();
		Object folder = selection.getFolder();

		// The selection is cleared before the edits. The returned state is the one the pasted
		// items are selected on at the end.
		NavigationState afterHist = rootNode.clearSelection(selection);
		tx.beginBulkMode();
		try {
			// cut items are moved, copied items are duplicated first
			if( app.getHistory().isDirty() ) {
				getHistory().addItemArray(items, tx);
				if( lastChild == null) {
					for( int i = 0; i < items.length; i++ ) {
						tx.appendItem(folder, items[i]);
					}
				}
				else {
					// Items go in from last to first, each placed relative to the same lastChild
					// with the before flag.
					for( int i = items.length; --i >= 0; ) {
						tx.insertItem(folder, items[i], lastChild, before);
					}
				}
			}
			else {
				// mon.done() in the finally block ends this task even when a copy throws.
				mon.beginTask(CMsg.lookup("pasteItemsOperation.copying"), 0);
				try {
					for( int i = 0; i < items.length; i++ ) {
						// items is overwritten with the copies, so the later inserts and
						// selectItems use the new copies rather than the objects that were held.
						items[i] = tx.copyItemDeep(folder, items[i]);
					}
					if( lastChild != null ) {
						for( int i = items.length; --i >= 0; ) {
							tx.insertItem(folder, items[i], lastChild, before);
						}
					}
					else {
						for( int i = 0; i < items.length; i++ ) {
							tx.appendItem(folder, items[i]);
						}
					}
				}
				finally {
					mon.done();
				}
			}
			rootNode.selectItems(afterHist, items);
		}
		catch( IllegalArgumentException ite ) {
			throw new SyncException(
					CMsg.lookup("baseController.errorMessage.incompatibleType"));
		}
		catch( com.fensalix.db.exceptions.UnsupportedOperationException uoe ) {
			throw new SyncException(
					CMsg.lookup("baseController.errorPastingFolder"));
		}
	}
}
