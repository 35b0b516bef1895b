/*
 * Undoable deletion of a fixed array of items, either permanent or not. canDeleteItems is the
 * shared gate for the handler's filter and for doOperation. doOperation rejects virtual folders
 * and named templates before touching anything, then finds a neighbour to select and clears the
 * selection. It records the items in the history, applies the deletion, selects the neighbour, and
 * posts a toast plus a navigation refresh.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;

public class DeleteItemsOperation extends UndoableOperation {
    /**
     * True only for a non-null state in a tree data view, with a non-null selection, outside edit
     * mode.
     */
    static boolean canDeleteItems(final NavigationState state) {
        if (state == null) {
            return false;
        }
        if (!state.getDataView().isTree()) {
            return false;
        }
        return (state.getSelection() != null) && !state.isEditMode();
    }

    private Object[] items;
    private boolean permanent;

    public DeleteItemsOperation(final Object[] items, final boolean permanent) {
        super(CMsg.lookup("common.delete.name"));
        this.items = items;
        this.permanent = permanent;
    }

    /**
     * Looks at siblings under the parent of the last item. If the last item isn't the final child,
     * the next sibling wins; otherwise the sibling before the first item, or null when the first
     * item sits at index 0. Example: with five children and indices 1..2 deleted, index 3 is
     * returned; with 3..4 deleted, index 2; with 0..4, null.
     */
    private Object findNeighbourItem(final Transaction transaction)
            throws StorageException, ItemNotFoundException {
        if (items.length > 0) {
            Object firstItem = items[0];
            final Object lastItem = items[items.length - 1];

            final Object parent = transaction.getParentItem(lastItem);
            final int firstIndex = transaction.getIndexOf(parent, firstItem);
            final int lastIndex = transaction.getIndexOf(parent, lastItem);
            if (lastIndex < transaction.getItems(parent).getSize() - 1) {
                return transaction.getItemAtIndex(parent, lastIndex + 1);
            }
            if (firstIndex == 0) {
                // no item left before the deleted ones
                return null;
            } else {
                firstItem =
                        transaction.getItemAtIndex(parent, firstIndex - 1);
                return firstItem;
            }
        } else {
            return null;
        }
    }

    Object[] getItems() {
        return items;
    }

    @Override
    public boolean canUndo() {
        return !getHistory().hasNoItems();
    }

    @Override
    protected void doOperation(final Transaction transaction,
            final IProgressMonitor monitor) throws DataException, SyncException {
        final NavigationState state = rootNode.currentLocation();
        // The gate is checked again against the location current at run time, not against the
        // items passed in.
        if (!canDeleteItems(state)) {
            return;
        }

        // Every item is checked before any change, so a single virtual folder or named template
        // aborts the whole deletion.
        for (final Object item : items) {
            if (item instanceof VirtualFolder) {
                throw new SyncException(CMsg
                        .lookup("deleteItemOperation.cannotDeleteVirtualFolder"));
            }
            if (FolderAppInitializer.isNamedTemplate(item, transaction)) {
                throw new SyncException(
                        CMsg
                                .lookup("deleteItemOperation.cannotDeleteStandardCardTemplate"));
            }
        }

        if (monitor != null) {
            monitor.beginTask(CMsg.lookup("deleteItemOperation.deletingItems"),
                    items.length);
        }

        // Runs before applyItems, while the items to delete still hold their indices under the
        // parent.
        final Object neighbour = findNeighbourItem(transaction);

        final NavigationState newState = rootNode.clearSelection(state);

        // The history is filled before the items are applied; canUndo depends on it being
        // non-empty.
        getHistory().addItemArray(items, transaction);
        applyItems(items, permanent, transaction, monitor);

        // select the item next to the deleted ones
        rootNode.selectItem(newState, neighbour);

        // The toast shows the item count, e.g. 3 for three deleted items, with the permanent or
        // trash wording.
        app.post(new Runnable() {
            @Override
            public void run() {
                if (isPermanent()) {
                    app
                            .showToast(String
                                    .format(CMsg
                                            .lookup("deleteItemOperation.itemsDeleted"),
                                            getItems().length), true);
                } else {
                    app
                            .showToast(
                                    String
                                            .format(CMsg
                                                    .lookup("deleteItemOperation.itemsMovedToTrash"),
                                                    getItems().length), true);
                }
                app.refreshNavigation();
            }
        });
    }

    boolean isPermanent() {
        return permanent;
    }

}
