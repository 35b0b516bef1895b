/*
 * Deletes the items selected in the navigation. The filter uses
 * DeleteItemsOperation.canDeleteItems, and execute captures the current location in a
 * ConfirmDeleteItems read operation. That operation formats the first selected item, checks
 * whether it has children, and posts the dialog step to the UI. In the trash view it confirms and
 * deletes permanently, using a warning wording for one item with children and a generic wording
 * for several. Elsewhere it runs a non-permanent DeleteItemsOperation without asking.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DeleteItemsHandler extends NavigationAwareOperation {
    /** {@inheritDoc} */
    @Override
    public void execute(final ValueHolder input) throws ActionException {
        // The location is read now, when the command fires, so later navigation doesn't change
        // which selection is examined.
        this.app.enqueue(
                new ConfirmDeleteItems(this.app.getNavigation()
                        .currentLocation()), null);
    }

    /** {@inheritDoc} */
    @Override
    protected OperationDescriptor createFilter() {
        return new AbstractNavigationFilter() {
            @Override
            public boolean accepts(final NavigationState state) {
                return DeleteItemsOperation.canDeleteItems(state);
            }
        };
    }

    /**
     * Fields are filled inside the read transaction and read on the UI side after the post.
     */
    static class ConfirmDeleteItems extends ReadOperation {
        private NavigationState state;
        private Object item;
        private Object[] items;
        private String message;
        private boolean isFolder;
        private boolean hasChildren;

        public ConfirmDeleteItems(final NavigationState state) {
            this.state = state;
        }

        @Override
        protected void doInReadTransaction(final Transaction transaction,
                final IProgressMonitor monitor) throws SyncException,
                DataException {
            // Requires a non-null state in a tree view, with a non-null selection and outside edit
            // mode; otherwise nothing is shown.
            if (!DeleteItemsOperation.canDeleteItems(state)) {
                return;
            }

            items = state.getSelection();

            isFolder =
                    state.getDataView() == DataViewRegistry.TRASH_VIEW;

            // Only the first selected item is formatted and checked for children; these drive the
            // single-item wording.
            item = items[0];
            message =
                    ItemFormatter.formatItem(item,
                            SyncManager.getInstance().getSession(), transaction);

            final DataView dataView = state.getDataView();
            // Children count only when the data view allows the item; the && skips the child query
            // otherwise.
            hasChildren =
                    dataView.isItemAllowed(item, transaction)
                            && (transaction.getItems(item).getSize() > 0);

            this.app.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(ConfirmDeleteItems.this);
                }
            });
        }

        private void confirmDeletion() {
            if (isFolder) {
                // Example: in the trash with one selected folder holding 3 children, hasChildren
                // is true and the not-empty warning is prefixed to the formatted name.
                if (items.length == 1) {
                    String message =
                            hasChildren ? CMsg
                                    .lookup("deleteCurrentFolderHandler.deleteMessageDialog.notEmptyFolderMessage")
                                    + this.message
                                    : CMsg
                                            .lookup("deleteItemHandler.deleteMessageDialog.deleteMessage")
                                            + this.message;

                    this.app.showConfirmDialog(CMsg.lookup("common.delete.name"), message,
                            new ObjectConsumer() {
                                @Override
                                public void accept(final Object object) {
                                    // Deletes just the one captured item, placed in a fresh
                                    // one-element array.
                                    final Object items[] = {getItem(ConfirmDeleteItems.this)};
                                    final DeleteItemsOperation operation =
                                            new DeleteItemsOperation(items,
                                                    true);
                                    app.runOperation(operation, null);
                                }
                            }, null);
                } else {
                    // Several items share one generic wording, with no name or child check, and
                    // the whole captured array is deleted on confirm.
                    final String message =
                            CMsg.lookup("deleteItemHandler.deleteMessageDialog.deleteMultipleItemsMessage");
                    this.app.showConfirmDialog(CMsg.lookup("common.delete.name"), message,
                            new ObjectConsumer() {
                                @Override
                                public void accept(final Object object) {
                                    final DeleteItemsOperation operation =
                                            new DeleteItemsOperation(
                                                    getItems(ConfirmDeleteItems.this),
                                                    true);

                                    app.runOperation(operation, null);
                                }
                            }, null);
                }
            } else {
                // Outside the trash the selected items go through a non-permanent delete with no
                // dialog.
                final DeleteItemsOperation operation =
                        new DeleteItemsOperation(items, false);
                this.app.runOperation(operation, null);
            }

        }

        /**
         * These static accessors give the anonymous callbacks the fields captured during the read
         * transaction.
         */
        static Object getItem(final ConfirmDeleteItems confirmDeleteItems) {
            return confirmDeleteItems.item;
        }

        static Object[] getItems(final ConfirmDeleteItems confirmDeleteItems) {
            return confirmDeleteItems.items;
        }

        static void showDialog(final ConfirmDeleteItems confirmDeleteItems) {
            confirmDeleteItems.confirmDeletion();
        }
    }

}
