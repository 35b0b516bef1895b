/*
 * Performs the default action on the selected item after first navigating to the current location.
 * A read transaction runs DefaultActionOperation, which picks one action: open the item in a view,
 * post a link, post a folder move, or record a task toggle in pendingAction. Links and the folder
 * move are handed to the application with post, so they run outside the transaction. The recorded
 * toggle is executed by doExecute once the read transaction has returned.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.base.op.TransactionCallback;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.bfolders.cmd.nav.FolderMoveAction;
import com.fensalix.bfolders.cmd.nav.ToggleTaskOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.Operation;

import java.lang.reflect.InvocationTargetException;

/**
 * The default action is not guaranteed to open an item.
 * Toggling a task is executed as a separate operation after the
 * read transaction has finished.
 * @see ItemOpener
 */
public class DefaultActionJob extends NavigationJob {

    /**
     * Written by the operation inside the transaction and read by doExecute afterwards; null means
     * nothing is pending.
     */
    Operation pendingAction;

    public DefaultActionJob(NavigationSource navSource) {
        super(navSource, CMsg.lookup("defaultActionJob.defaultAction"));
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws Exception {
        NavigationState current = this.navigate(this.navigation.currentLocation(), pm);
        // Reset before each run so a toggle recorded by an earlier execution is not executed
        // again.
        this.pendingAction = null;
        DefaultActionOperation op = new DefaultActionOperation(current, pm);
        TransactionRunner.runInReadTransaction(op, false);
        // See if there's a delayed action to execute
        Operation action = this.pendingAction;
        if (action != null) {
            this.app.executeOperation(action, pm, null);
        }
    }

    /**
     * link is a URL, email address or phone number read from the item, and linkType tells the
     * application which kind it is.
     */
    void openLink(final String link, final BaseController.LinkType linkType) {
        // Hand the link over to the application to be opened later
        this.app.post(new Runnable() {
            @Override
            public void run() {
                DefaultActionJob.this.app.openLink(link, linkType);
            }
        });
    }

    private class DefaultActionOperation implements TransactionCallback {

        private final NavigationState navigation;
        private final IProgressMonitor pm;

        public DefaultActionOperation(NavigationState navigation, IProgressMonitor pm) {
            this.navigation = navigation;
            this.pm = pm;
        }

        @Override
        public void execute(Transaction t) throws DataException, InvocationTargetException {

            Object sel = this.navigation.getSelectedItem();

            if (sel == null) {
                return;
            }

            NavigationState nav = this.navigation;
            if (nav == null) {
                return;
            }

            DataView view = nav.getDataView();

            // Item lists are opened directly
            if (view.isItemList(sel)) {
                if (view.isItemAllowed(sel, t)) {
                    ItemOpener.openItem(sel, DefaultActionJob.this.navigation, t, this.pm);
                    return;
                } else {
                    throw new AssertionError();
                }
            }

            // Items FolderAppInitializer knows are opened before their primary type is read, so
            // the type cases below only see other items.
            if (FolderAppInitializer.isKnownItem(sel, t)) {
                ItemOpener.openItem(sel, DefaultActionJob.this.navigation, t, this.pm);
                return;
            }

            // Bookmark, Password, Contact and CreditCard items with empty properties fall through
            // and do nothing, because the final else is reached only by types not named in this
            // chain.
            String primaryType = t.getPrimaryType(sel);
            // Bookmarks and passwords open their location
            if ("jla:Bookmark".equals(primaryType)) {
                String location = t.getPropertyAsText(sel, "jlas:location");
                if (location.length() > 0) {
                    DefaultActionJob.this.openLink(location, BaseController.LinkType.URL);
                    return;
                }
            } else if ("jla:Password".equals(primaryType)) {
                String location = t.getPropertyAsText(sel, "jlas:location");
                if (location.length() > 0) {
                    DefaultActionJob.this.openLink(location, BaseController.LinkType.URL);
                    return;
                }
            }
            // Contacts given preference to email
            else if ("jla:Contact".equals(primaryType)) {
                // Email is tried first and the cell number only when email is empty; with both
                // empty nothing happens.
                String email = t.getPropertyAsText(sel, "jlas:email");
                if (email.length() > 0) {
                    DefaultActionJob.this.openLink(email, BaseController.LinkType.EMAIL);
                    return;
                }
                String cell = t.getPropertyAsText(sel, "jlas:telcell");
                if (cell.length() > 0) {
                    DefaultActionJob.this.openLink(cell, BaseController.LinkType.TEL);
                    return;
                }
            } else if ("jla:Task".equals(primaryType)) {
                // Returning with pendingAction set is the only case in which doExecute executes an
                // operation after the transaction.
                DefaultActionJob.this.pendingAction = new ToggleTaskOperation(sel);
                return;
            }
            // Credit cards dial their phone number
            else if ("jla:CreditCard".equals(primaryType)) {
                String location = t.getPropertyAsText(sel, "jlas:tel");
                if (location.length() > 0) {
                    DefaultActionJob.this.openLink(location, BaseController.LinkType.TEL);
                    return;
                }
            } else {
                // Any other item gets the folder action
                DefaultActionJob.this.app.post(new FolderMoveAction(this.navigation, DefaultActionJob.this.app));
            }
        }
    }

}
