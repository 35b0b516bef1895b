/*
 * Offers deleting the folder currently shown in the navigation. The menu filter and the queued
 * confirmation step both ask canDeleteFolder. As a result the command applies only outside edit
 * mode, in a non-flat view, and below the view's root. Execution queues ConfirmDeleteFolder, which
 * reads the folder in a read transaction, builds the dialog text and posts the next step to the
 * UI. In the trash view it asks for confirmation and then deletes permanently; elsewhere it runs a
 * non-permanent DeleteNodeOperation at once.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DeleteFolderHandler extends NavigationAwareOperation {
    /**
     * Wraps isFolderDeletable so callers that don't declare DataException can use it; any
     * exception thrown passes through unchanged via sneakyThrow.
     */
    static boolean canDeleteFolder(final NavigationState state, final Transaction transaction) {
        try {
            return isFolderDeletable(state, transaction);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Gives false for a null state or transaction, in edit mode, in a flat data view, or when the
     * current folder is the view's root (compared by reference); otherwise true. The initial true
     * is replaced on every branch.
     */
    private static boolean isFolderDeletable(final NavigationState state, final Transaction transaction)
            throws DataException {
        boolean isDeletable = true;
        if ((state == null) || (transaction == null)) {
            isDeletable = false;
        } else {
            if (state.isEditMode() || state.getDataView().isFlat()) {
                isDeletable = false;
            } else {
                isDeletable =
                        state.getFolder() != state.getDataView().getRoot(transaction);
            }
        }
        return isDeletable;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Does no work itself: the check and the dialog happen later in the queued read operation,
     * which reads whatever location is current when it runs.
     */
    @Override
    public void execute(final ValueHolder input) throws ActionException {
        app.enqueue(new ConfirmDeleteFolder(), null);
    }

    private static class ConfirmDeleteFolder extends ReadOperation {
        /**
         * Set only when the current view is the trash view; it decides between
         * confirm-then-permanent-delete and an immediate non-permanent delete.
         */
        boolean isFolder;
        /**
         * Stays null unless isFolder is true.
         */
        String message = null;

        @Override
        protected void doInReadTransaction(final Transaction transaction,
                final IProgressMonitor monitor) throws SyncException, DataException {
            final NavigationState state = app.getNavigation().currentLocation();

            // If the location is no longer deletable when this runs, nothing is posted and no
            // dialog appears.
            if (!canDeleteFolder(state, transaction)) {
                return;
            }

            isFolder =
                    state.getDataView() == DataViewRegistry.TRASH_VIEW;

            if (isFolder) {
                message =
                        ItemFormatter.formatItem(state.getFolder(),
                                SyncManager.getInstance().getSession(), transaction);

                // The child count picks the wording: a folder with any child gets the not-empty
                // warning prefixed to its formatted name.
                final ItemIterator iter = transaction.getItems(state.getFolder());
                if (iter.getSize() > 0) {
                    message =
                            CMsg.lookup("deleteCurrentFolderHandler.deleteMessageDialog.notEmptyFolderMessage")
                                    + message;
                } else {
                    message =
                            CMsg.lookup("deleteCurrentFolderHandler.deleteMessageDialog.deleteMessage")
                                    + message;
                }
            }

            // The dialog is shown outside the read transaction, so the fields filled here are
            // handed over through a posted runnable.
            this.app.post(new Runnable() {
                @Override
                public void run() {
                    runDeleteConfirm(ConfirmDeleteFolder.this);
                }
            });
        }

        /**
         * Both branches run DeleteNodeOperation, which deletes whatever folder is current when it
         * runs, not a folder captured here.
         */
        private void showConfirmDialog() {
            if (isFolder) {
                this.app.showConfirmDialog(CMsg.lookup("common.delete.name"), message,
                        new ObjectConsumer() {
                            @Override
                            public void accept(final Object object) {
                                final DeleteNodeOperation operation =
                                        new DeleteNodeOperation(true);
                                ConfirmDeleteFolder.this.app.runOperation(operation, null);
                            }
                        }, null);
            } else {
                final DeleteNodeOperation operation = new DeleteNodeOperation(false);
                ConfirmDeleteFolder.this.app.runOperation(operation, null);
            }
        }

        static void runDeleteConfirm(final ConfirmDeleteFolder confirmDeleteFolder) {
            confirmDeleteFolder.showConfirmDialog();
        }
    }

    /**
     * The filter marks the menu entry enabled and lets evaluateInTransaction decide per node
     * through the same canDeleteFolder check.
     */
    @Override
    protected OperationDescriptor createFilter() {
        return new StatefulOperation() {
            @Override
            public void fillInfo(final OperationMenuInfo info) {
                info.enabled = true;
            }

            @Override
            protected boolean evaluateInTransaction(final OperationStatus status,
                    final Transaction transaction) throws DataException {
                return canDeleteFolder(status.node, transaction);
            }
        };
    }
}
