/*
 * Keeps the navigator's current location valid against the data, and clears the navigator's
 * history on a logout that is not part of shutting down. A structural change in the virtual folder
 * registry, the end of a sync session, a commit or a rollback each call sanitize, which hands
 * sanitizeTask to BaseController.renderOrDefer. The task rebuilds the current state through
 * sanitizeLocation and moves the navigator only when the rebuilt state differs from the current
 * one. Each collaborator is set exactly once through its setter, which also registers this class's
 * listener on it; sanitizeTask dereferences navigator, so setNavigator must be called before any
 * pass runs.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolderListener;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolderRegistry;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.db.Database;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.NullProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public class LocationSanitizer {

    private VirtualFolderRegistry dataModel;
    private Navigator navigator;
    private Database database;

    /**
     * Only structural changes start a pass; content changes leave the location alone, since the
     * folder and selection can only become invalid when items move or disappear.
     */
    private VirtualFolderListener modelListener = new VirtualFolderListener() {
        @Override
        public void onContentChanged(EventObject event) {
        }

        @Override
        public void onStructureChanged(EventObject event) {
            sanitize();
        }
    };

    private NavigationListener navigatorListener = new NavigationListener() {
        @Override
        public void onLocationChanged(NavigationChange event) {
            // Sanitize through a queued runnable rather than directly from this notification
            BaseController.getInstance().remove(new Runnable() {
                @Override
                public void run() {
                    sanitize();
                }
            });
        }
    };

    /**
     * Package-private, like sanitizeTask; it is registered on the database by setDatabase.
     */
    IDatabaseListener databaseListener = new DatabaseListenerAdapter() {
        @Override
        public void loggedOut(boolean shuttingDown) {
            // During shutdown the history is left untouched; on an ordinary logout it is cleared.
            if (shuttingDown) {
                return;
            }
            navigator.clearHistory();
        }

        @Override
        public void syncSessionFinished() {
            sanitize();
        }

        @Override
        public void transactionCommitted() {
            sanitize();
        }

        @Override
        public void transactionRolledBack() {
            sanitize();
        }
    };


    /**
     * Returns without doing anything when it runs with no transaction or when the navigator has no
     * current location yet.
     */
    TransactionAction sanitizeTask = new TransactionAction() {
        @Override
        public void execute(Transaction transaction) throws DataException {
            NavigationState state = navigator.currentLocation();
            if (transaction == null || state == null) {
                return;
            }
            NavigationState sanitizedState = sanitizeLocation(state.getDataView(), state.getFolder(),
                    state.getSelection(), state.isEditMode(), state.isTransient(), transaction);

            // Equality of NavigationState decides whether anything changed; when the location is
            // already valid, no navigation happens, so a pass does not set off further location
            // changes.
            if (!sanitizedState.equals(state)) {
                Log.debug("Navigator sanitizer: replacing invalid location with a valid one");
                try {
                    // The current state is passed along with the new one, and a
                    // NavigationConcurrencyException makes the task resubmit itself, so the next
                    // pass works from whatever location is current by then.
                    navigator.changeLocation(state, sanitizedState, transaction, new NullProgressMonitor());
                } catch (NavigationConcurrencyException e) {
                    // schedule another sanitizing pass
                    BaseController.getInstance().renderOrDefer(sanitizeTask);
                }
            }
        }
    };

    /**
     * Computes a valid state from the parts of a location. Example: a disposed folder with
     * selection [a, b], where b is not among the root's items, yields the view root with selection
     * [a]; if neither item is present, the selection becomes null.
     */
    static NavigationState sanitizeLocation(DataView dataView, Object folder, Object[] selection, boolean editMode,
            boolean editable, Transaction transaction) throws DataException {
        // fall back to the root when the folder is disposed or lies outside the view
        folder = ItemFormatter.isDisposed(folder) || !dataView.isUnderRoot(folder, transaction) ? dataView.getRoot(transaction) : folder;

        // drop selected items that are disposed or no longer in the folder
        if (selection != null) {
            // Items are read from the folder after the root fallback, so the selection is checked
            // against the folder that is actually returned.
            Object[] items = dataView.getSortedItems(folder, transaction);
            // The selection is copied into a new list, so the caller's array is never modified by
            // the removals below.
            List list = new ArrayList(Arrays.asList(selection));
            for (Iterator i = list.iterator(); i.hasNext();) {
                Object item = i.next();
                if (ItemFormatter.isDisposed(item) || !ItemFormatter.contains(item, items)) {
                    i.remove();
                }
            }
            // An empty result turns into null, so "nothing selected" is always represented the
            // same way.
            selection = list.size() == 0 ? null : list.toArray();
        }
        return new NavigationState(dataView, folder, selection, editMode, editable);
    }

    /**
     * Does no work itself; every trigger in this class goes through here, so each pass is a run of
     * sanitizeTask through renderOrDefer.
     */
    public void sanitize() {
        BaseController.getInstance().renderOrDefer(sanitizeTask);
    }

    /**
     * Throws IllegalStateException on a second call; the setNavigator and setDataModel setters
     * follow the same rule.
     */
    public void setDatabase(Database database) {
        if (this.database != null) {
            throw new IllegalStateException();
        }
        this.database = database;
        database.addListener(databaseListener);
    }

    public void setNavigator(Navigator navigator) {
        if (this.navigator != null) {
            throw new IllegalStateException();
        }
        this.navigator = navigator;
        navigator.addListener(navigatorListener);
    }

    public void setDataModel(VirtualFolderRegistry dataModel) {
        if (this.dataModel != null) {
            throw new IllegalStateException();
        }
        this.dataModel = dataModel;
        dataModel.addListener(modelListener);
    }
}
