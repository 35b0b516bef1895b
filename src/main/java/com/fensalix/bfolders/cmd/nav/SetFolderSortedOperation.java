package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * This operation toggles the sort flag of the current folder.
 */
public class SetFolderSortedOperation extends UndoableOperation {

    /**
     * Set by doOperation, so undo and redo act on the same folder after the user navigates
     * elsewhere.
     */
    private NavigationState folder;
    /**
     * 1 when the last apply turned sorting on, 0 when it turned it off.
     */
    private long sortedFlag;
    
	public SetFolderSortedOperation() {
		super(CMsg.lookup("setCurrentFolderSortedOperation.sortedChange"));
	}

	static boolean isSortable(NavigationState node, Transaction tx) throws DataException {

	    // Do nothing without a transaction
		if (tx==null)
			return false;

	    // Do nothing if node is null
		if (node == null)
			return false;

        // Do nothing if folder is null
        if (node.getFolder() == null)
            return false;

        // Only folders in the folders view can be sorted
        if (node.getDataView() != DataViewRegistry.FOLDERS_VIEW)
            return false;

		// Don't sort contact list and journal
        String type = tx.getPrimaryType(node.getFolder());
        // Any other type, including a null one, is sortable.
        return !"jla:Journal".equals(type) &&
        	   !"jla:ContactList".equals(type);

	}

	/**
	 * Inverts a folder sort setting
	 */
	private void applySortedFlag(NavigationState folder, Transaction tx) throws DataException {
        // Invert current setting
        sortedFlag = !ItemFormatter.isSorted(folder, tx) ? 1 : 0;
        
        // Ascending is forced to true on every toggle, so any descending setting is reset
        // whichever way the flag goes.
        TaskFlags.setSortOrder(tx, folder.getFolder(), sortedFlag);
        TaskFlags.setSortAscending(tx, folder.getFolder(), true);
	}
	
	@Override
	protected void doOperation(Transaction tx, IProgressMonitor monitor)
			throws DataException, SyncException {

		// Read when the operation runs, not when it is constructed.
		folder = rootNode.currentLocation();

		if (!isSortable(folder, tx))
			return;

        applySortedFlag(folder, tx);

	}
	
	// Undo and redo invert the setting again
	@Override
	protected void redoInTransaction(Transaction tx, IProgressMonitor monitor)
			throws DataException, SyncException {
        // Each call inverts whatever is stored now, so undo and redo only restore correctly if
        // nothing else changed the flag in between.
        applySortedFlag(folder, tx);
	}
	
	@Override
	protected void undoInTransaction(Transaction tx, IProgressMonitor monitor)
			throws DataException, SyncException {
        applySortedFlag(folder, tx);
	}


}
