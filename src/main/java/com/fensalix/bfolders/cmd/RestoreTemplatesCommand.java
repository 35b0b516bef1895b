/*
 * Menu command, available only in the card templates view, that recreates the stock templates
 * after the user confirms. The filter checks the navigation state, and execute shows the dialog.
 * On confirmation the consumer queues an internal operation whose transaction calls
 * FolderAppInitializer.createStockTemplates.
 */
package com.fensalix.bfolders.cmd;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.InternalOperation;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

import java.lang.reflect.InvocationTargetException;

public class RestoreTemplatesCommand extends NavigationAwareOperation {
    @Override
    protected OperationDescriptor createFilter() {
        return new AbstractNavigationFilter() {
            @Override
            public boolean accepts(NavigationState status) {
                // A null state is rejected before getDataView is called; the view is compared by
                // reference against the registry constant.
                return status != null &&
                        (status.getDataView() == DataViewRegistry.CARD_TEMPLATES_VIEW);
            }
        };
    }

    @Override
    public void execute(ValueHolder context) throws ActionException {

        controller.showConfirmDialog(CMsg.lookup("restoreStandartTemplatesHandler.restsoreDefaultsMessageDialog.title"),
                CMsg.lookup("restoreStandartTemplatesHandler.restsoreDefaultsMessageDialog.message"),
                new ObjectConsumer() {
                    @Override
                    public void accept(Object ok) {

                                // Built anew on each confirmation as an anonymous
                                // InternalOperation, so template creation runs within the
                                // operation's transaction rather than in the dialog callback.
                                InternalOperation operation = new InternalOperation(false) {
                                    @Override
                                    protected void executeInTransaction(Transaction tx, IProgressMonitor monitor)
                                            throws DataException, InvocationTargetException {

                                        FolderAppInitializer.createStockTemplates(tx);
                                    }
                                };
                                controller.enqueue(operation, null);

                    }
                }, null);

    }

}
