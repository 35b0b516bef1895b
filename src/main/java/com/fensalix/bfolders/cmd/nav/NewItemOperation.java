/*
 * Undoably creates a new item of a configured type in the current folder and selects it. The item
 * is placed before the selected item, if there is one. A folder marked completed is reset to not
 * completed, since it now holds a new item.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.nav.NavigationConcurrencyException;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class NewItemOperation extends UndoableOperation {
    protected String itemType;
    
    public NewItemOperation(String itemType, String label) {
        super(label);
        this.itemType = itemType;
    }

    /**
     * Without a beforeItem, the item stays wherever FolderAppInitializer.addFolder put it.
     */
    private Object createNewItem(Object folder, Object beforeItem, Transaction transaction)
            throws com.fensalix.db.exceptions.UnsupportedOperationException, DataException {
        Object result = FolderAppInitializer.addFolder(folder, itemType, transaction);
        if (beforeItem != null) {
            transaction.insertItem(folder, result, beforeItem, false);
        }
        return result;
    }
    
    @Override
    protected void doOperation(Transaction transaction,
            IProgressMonitor progress) throws DataException,
            NavigationConcurrencyException {

        NavigationState currentLocation = rootNode.currentLocation();
        // With no current location there is no folder to add to, so nothing is created.
        if (currentLocation == null) {
            return;
        }
        
        // Read before clearing the selection, because the cleared state no longer carries it.
        Object beforeItem = currentLocation.getSelectedItem();
        Object folder = currentLocation.getFolder();

        NavigationState stateWithNoSelection = rootNode.clearSelection(currentLocation);
        Object newItem = createNewItem(folder, beforeItem, transaction);

        // Update the completion flag of the folder
        if (TaskFlags.isCompleted(transaction, folder)) {
            TaskFlags.setCompleted(transaction, folder, false);
        }

        // Selects the new item in the cleared state so only the new item is selected afterwards.
        rootNode.selectItem(stateWithNoSelection, newItem);
    }
}
