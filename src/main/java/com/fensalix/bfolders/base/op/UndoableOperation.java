/*
 * Base for undoable commands that run their work, undo and redo inside a committed write
 * transaction and return a status. execute calls doOperation and then refreshes a SnapshotDataView
 * history in the same transaction. undo and redo replay that history through navigateAndRestore
 * against the controller's navigator, or show an error on the UI thread when the history has no
 * items. All three go through runInTransaction, which turns any exception into an error status
 * instead of throwing.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SnapshotDataView;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.Database;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.AbstractOperation;
import com.fensalix.xwork.Result;
import com.fensalix.xwork.ServiceLocator;
import com.fensalix.xwork.Status;

public abstract class UndoableOperation extends AbstractOperation{
    
    private SnapshotDataView history;
    protected BaseController app;
    protected Navigator rootNode;
    
    /**
     * Assigns only while the field is null; a history that is already set is kept.
     */
    private void setHistory(SnapshotDataView node){
        if(history == null){
            history = node;
        }
    }
    
    protected SnapshotDataView getHistory(){
        return history;
    }
    
    protected void resetHistory(){
        setHistory(new SnapshotDataView());
    }
    
    public UndoableOperation(String name) {
        super(name);
        app = BaseController.getInstance();
        rootNode = app.getNavigation();
        // Gives each instance an empty history before any execute, so getHistory is not null in
        // undo or redo.
        resetHistory();
    }

    @Override
    public Result redo(IProgressMonitor monitor, ServiceLocator locator) {
        // An empty history means there is nothing to replay, so the user is shown a message and
        // Status.OK is returned rather than an error status.
        if( !getHistory().hasNoItems() ){
            return runInTransaction(new TransactionWork(){
                @Override
                public void apply(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
                    redoInTransaction(tr, monitor);
                }
            }, monitor, locator);
        }else{
            app.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    app.showErrorMessage("Redo problem", String.format("'%s' cannot be redone.", getLabel()));
                }
            });
            return Status.OK;
        }
    }

    @Override
    public Result execute(IProgressMonitor monitor, ServiceLocator locator) {
        return runInTransaction(new TransactionWork() {
            @Override
            public void apply(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
                doOperation(tr, monitor);
                // The snapshot is refreshed in the same transaction after doOperation, so it sees
                // the changes before the commit.
                getHistory().refresh(tr);
            }
        }, monitor, locator);
    }

    @Override
    public boolean isNoOp() {
        // Always true in this base; subclasses may override it.
        return true;
    }
    
    @Override
    public Result undo(IProgressMonitor monitor, ServiceLocator locator) {
        if( !getHistory().hasNoItems() ){
            return runInTransaction(new TransactionWork() {
                @Override
                public void apply(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
                    undoInTransaction(tr, monitor);
                }
            }, monitor, locator);
           
        }else{
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.showErrorMessage("Undo problem", String.format("'%s' cannot be undone.", getLabel()));
                }
            });
            return Status.OK;
        }
    }
    
    /**
     * Switches the transaction to bulk mode, then deletes each item or appends it to the trash
     * container. When a monitor is given, it advances by one per item; for example, three items
     * add three units of work.
     */
    public void applyItems(Object[] items, boolean delete, Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
        tr.beginBulkMode();
        for (Object item : items) {
            if(delete){
                tr.deleteItem(item);
            }else{
                appendItem(item, tr);
            }
            if(monitor != null){ monitor.worked(1); }
        }
    }
    
    public void appendItem(Object item, Transaction tr) throws DataException{
        // The trash container is looked up from the same transaction for every appended item.
        Object container = FolderAppInitializer.getTrash(tr);
        tr.appendItem(container, item);
    }
    
    protected abstract void doOperation(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException;

    /**
     * Redo and undo both default to the same navigateAndRestore call; subclasses override either
     * one for different behaviour.
     */
    protected void redoInTransaction(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
        getHistory().navigateAndRestore(rootNode, tr, monitor);
    }

    protected void undoInTransaction(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException {
        getHistory().navigateAndRestore(rootNode, tr, monitor);
    }

    /**
     * Unit of work for runInTransaction, which supplies the transaction and the monitor.
     */
    interface TransactionWork {
        void apply(Transaction tr, IProgressMonitor monitor) throws DataException, SyncException;
    }

    /**
     * Begins a user-command write transaction with a wait of 700, applies the work, commits with
     * the looked-up message and ends the transaction in a finally block. Any exception from begin,
     * work or commit is converted by toErrorStatus, so callers only ever receive a Result.
     */
    protected Result runInTransaction(TransactionWork work, IProgressMonitor monitor, ServiceLocator locator) {
        try {
            Database database = BaseController.getDatabase();
            LockingReason reason = LockingReason.USER_COMMAND;
            int timeout = 700;
            Transaction tr = database.beginTransaction(reason, timeout);
            try {
                work.apply(tr, monitor);
                tr.commit(monitor, CMsg.lookup("op.commit.descr"));
            }finally{
                database.endTransaction();
            }
            return Status.OK;
        } catch (Exception e) {
            return toErrorStatus(e);
        }
    }
}
