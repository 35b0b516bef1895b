/*
 * Menu command that empties the trash after the user confirms. Its filter decides availability
 * from the navigation state and the trash contents, and execute only shows the dialog. The
 * deletion itself runs later as an EmptyTrashOperation queued on the controller.
 */
package com.fensalix.bfolders.cmd;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class EmptyTrashCommand extends NavigationAwareOperation {
    @Override
    protected OperationDescriptor createFilter() {
        return new StatefulOperation() {

            @Override
            public void fillInfo(OperationMenuInfo info) {
                // Marks the entry enabled without any check; the conditions are in
                // evaluateInTransaction.
                info.enabled = true;
            }


            @Override
            protected boolean evaluateInTransaction(OperationStatus status, Transaction tx) throws DataException {
                NavigationState node = status.node;
                // The null checks come first, so getDataView and getItems are never reached with
                // null; e.g. in the trash view with zero trashed items the result is false.
                return  node != null && node.getDataView() == DataViewRegistry.TRASH_VIEW &&
                        tx != null && tx.getItems(FolderAppInitializer.getTrash(tx)).getSize() > 0;
            }
        };
    }

    @Override
    public void execute(ValueHolder context) throws ActionException {
        controller.showConfirmDialog(CMsg.lookup("emptyTrashHandler.emptyTrashDialog.title"),
                CMsg.lookup("emptyTrashHandler.emptyTrashDialog.message"),
                new ObjectConsumer() {
                    @Override
                    public void accept(Object yes)  {
                        // The consumer's argument is not inspected; a new operation is built for
                        // each confirmation.
                        EmptyTrashOperation op = new EmptyTrashOperation();
                        controller.enqueue(op, null);

                    }
                }, null);

    }

}
