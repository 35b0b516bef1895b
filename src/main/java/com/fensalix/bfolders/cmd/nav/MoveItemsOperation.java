/*
 * Undoably moves the items selected in one navigation state into the folder of another, then shows
 * a toast. Here the field target supplies the items and source supplies the destination folder.
 * doOperation repeats the static checks, records the items in undo history, clears the selection,
 * and appends each item to the folder. Data-layer errors during the move become localized
 * SyncExceptions.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class MoveItemsOperation extends UndoableOperation {
	NavigationState source;
	NavigationState target;

	public MoveItemsOperation(NavigationState source, NavigationState target) {
		super(CMsg.lookup("op.moveItems.label"));
		this.source = source;
		this.target = target;
	}

	/**
	 * Applied to the state that supplies the destination folder: its data view must be modifiable.
	 */
	public static boolean isPasteTarget(NavigationState source) {
		if (source == null)
			return false;

		// Data view must allow modification
		if (!source.getDataView().isModifiable())
			return false;

		return true;
	}

	/**
	 * Applied to the state that supplies the items: it needs a tree view and a non-null selection,
	 * and must not be in edit mode.
	 */
	public static boolean hasMovableItems(NavigationState target) {
		if (target == null)
			return false;

		if (!target.getDataView().isTree()) {
			return false;
		}

		if (target.getSelection() == null)
			return false;

		// No moving while editing
		if (target != null && target.isEditMode()) {
			return false;
		}
		return true;
	}

	@Override
	protected void doOperation(Transaction transaction, IProgressMonitor progress)
			throws DataException, SyncException {
		if (!hasMovableItems(target) || !isPasteTarget(source))
			return;

		// The folder name is formatted before the move so the toast shows it even though the items
		// change.
		final Object folder = source.getFolder();
		final String folderName = ItemFormatter.formatItem(folder,
				SyncManager.getInstance().getSession(), transaction);

		// Get the selected items to move
		final Object[] items = target.getSelection();
		// The items are read first because clearing replaces the location with one where nothing
		// is selected.
		target = rootNode.clearSelection(rootNode.currentLocation());

		// Snapshot items to be moved to put into undo history
		getHistory().addItemArray(items, transaction);

		// Move items into the folder.
		transaction.beginBulkMode();
		try {
			for (Object item : items) {
				transaction.appendItem(folder, item);
			}
		} catch (IllegalArgumentException e) {
			throw new SyncException(
					CMsg.lookup("baseController.errorMessage.incompatibleType"));
		} catch (com.fensalix.db.exceptions.UnsupportedOperationException e) {
			throw new SyncException(
					CMsg.lookup("baseController.errorPastingFolder"));
		}

		// Show success message.
		app.post(new Runnable() {
			@Override
			public void run() {
				app.showToast(String.format(
						CMsg.lookup("op.moveItems.outcome"),
						new Object[] { items.length, folderName }), true);
			}
		});
	}
}
