/*
 * Keeps the navigation history as a stack of NavigationState values whose top is the current
 * location, and holds at most one edit transaction, opened by beginEdit or createItem. Methods
 * that receive the caller's last-seen state compare it by identity with the top under the object
 * lock and throw NavigationConcurrencyException on a mismatch. Each mutator computes a
 * NavigationChange, updates the stack, and notifies listeners on the UI thread after leaving the
 * lock. An edit session runs beginEdit or createItem, then saveEdit or cancelEdit, which take the
 * transaction through claimTransaction so two callers cannot finish it at once.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.ItemSnapshot;
import com.fensalix.bfolders.base.SnapshotDataView;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.bfolders.cmd.nav.SaveNavOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.NotLoggedInException;
import com.fensalix.db.exceptions.StorageException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class Navigator {

    /**
     * These are the property names under which saveLocationToDatabase stores the selected item's
     * ID and the root-first folder ID path on the stored location item.
     */
    public static final String SELECTED_ITEM_KEY = "selectedItem";
    public static final String CURRENT_FOLDER_PATH_KEY = "currentFolderPath";

    /**
     * Set by beginEdit or createItem and cleared by claimTransaction or abortTransaction; while it
     * is non-null, beginEdit returns early and createItem throws SyncException.
     */
    private volatile Transaction transaction;
    /**
     * Snapshots of the items under edit, loaded in the edit transaction; finishEdit hands them to
     * the data provider, and cancelEdit and abortTransaction drop them.
     */
    private List<ItemSnapshot>   pendingItems;
    /**
     * The copy-on-write list lets notifyListeners iterate on the UI thread while addListener or
     * removeListener run on other threads.
     */
    protected CopyOnWriteArrayList<NavigationListener> listeners
            = new CopyOnWriteArrayList<NavigationListener>();
    /**
     * The top is the current location and an empty stack means no location. A push adds a step
     * that goBack can return from, while a pop followed by a push replaces the current step in
     * place.
     */
    protected Stack<NavigationState> history = new Stack<NavigationState>();

    /**
     * Replaces the pending list rather than appending to it, loading each snapshot within the
     * given transaction; if a load throws, beginEdit's abortTransaction clears the partly filled
     * list.
     */
    private synchronized void setPendingItems(Object[] items, Transaction transaction) throws DataException {
        
        pendingItems = new LinkedList<ItemSnapshot>();
        for (Object item : items) {
            ItemSnapshot snapshot = new ItemSnapshot(item);
            snapshot.load(transaction);
            pendingItems.add(snapshot);
        }
        
    }
    
    /**
     * Takes the edit transaction away from the navigator so that only the caller holding it
     * commits or rolls it back; returns null when none is held. The stale-state check runs first,
     * so an outdated state throws even when no transaction exists. disableReusing is undone by
     * enableReusing in releaseTransaction.
     */
    private Transaction claimTransaction(NavigationState oldLocation) throws NavigationConcurrencyException {
        
        synchronized (Navigator.this) {
            // This is an identity comparison, so an equal but distinct state instance still counts
            // as stale.
            if (oldLocation != currentLocation()) {
                throw new NavigationConcurrencyException();
            }
            if (transaction != null) {
                Transaction t = transaction;
                transaction = null;
                t.disableReusing();
                return t;
            }
        }
        return null;
        
    }
    
    /**
     * Static bridge used by the Runnable in notifyListeners to log a change.
     */
    static void logChange(Navigator that, NavigationChange change) { that.logLocationChange(change); }
    
    /**
     * Replaces the top of history with current when the two states differ, and returns null
     * leaving history untouched otherwise. It does not compare old with the top itself; beginEdit,
     * createItem and markItemTransient call it inside their own synchronized block.
     */
    private synchronized NavigationChange replaceLocation(NavigationState old, NavigationState current) {

        // replace
            
        NavigationChange change = diffLocations(old, current);
        if (change != null) {
            
            // This guard lets the first location be pushed onto an empty history instead of
            // popping an empty Stack, which would throw EmptyStackException.
            if (history.size() > 0) {
                history.pop(); 
            }
            history.push(current);
            
        }
        
        return change;
        
    }
    
    /**
     * Produces an untagged change for internal transitions.
     */
    private NavigationChange diffLocations(NavigationState old, NavigationState current) {
        
        return computeChange(old, current, null);
        
    }
    
    /**
     * Returns null when both states are the same object or when no aspect differs; a null on
     * either side counts as all five aspects changed. For example, markItemTransient's new state
     * differs only in the transient flag, giving a change with only dirtyChanged set.
     */
    private NavigationChange computeChange(NavigationState old, NavigationState current, Object tag) {
        
        if (old == current) {
            return null;
        }
        
        boolean dataViewChanged = false;
        boolean folderChanged = false;
        boolean selectionChanged = false;
        boolean editModeChanged = false;
        boolean dirtyChanged = false;
        
        if (old == null || current == null) {
            
            dataViewChanged = true;
            folderChanged = true;
            selectionChanged = true;
            editModeChanged = true;
            dirtyChanged = true;
            
        } else {
            
            // View and folder differ by identity, so two distinct but equal-looking objects count
            // as changed.
            if (old.getDataView() != current.getDataView()) {
                dataViewChanged = true;
            }
            if (old.getFolder() != current.getFolder()) {
                folderChanged = true;
            }
            if (!Arrays.equals(old.getSelection(), current.getSelection())) {
                selectionChanged = true;
            }
            if (old.isEditMode() != current.isEditMode()) {
                editModeChanged = true;
            }
            if (old.isTransient() != current.isTransient()) {
                dirtyChanged = true;
            }
            
        }
        
        if (!dataViewChanged &&
            !folderChanged &&
            !selectionChanged &&
            !editModeChanged &&
            !dirtyChanged) {
            
            return null;
        }
        
        return new NavigationChange(this, old, current,
                dataViewChanged,
                folderChanged,
                selectionChanged,
                editModeChanged,
                dirtyChanged,
                tag);
        
    }
    
    /**
     * Gives a claimed transaction back and re-enables reuse, so a later saveEdit or cancelEdit can
     * claim it again; saveEdit uses this when saving fails and when editing continues after a
     * commit.
     */
    private void releaseTransaction(Transaction transaction) {

        synchronized (Navigator.this) {
            
            transaction.enableReusing();
            this.transaction = transaction;
            
        }

    }

    /**
     * Clears the transaction and pending items before rolling back, and the finally block ends the
     * database transaction even if the rollback throws; beginEdit and createItem call it while
     * still holding the lock.
     */
    private void abortTransaction() throws StorageException {
        Transaction t = transaction;
        transaction = null;
        pendingItems = null;
        try {
            t.rollback();
        } finally {
            BaseController.getDatabase().endTransaction();
        }
    }

    /**
     * Builds one debug line naming the changed aspects; for example, a folder and selection change
     * logs "Location changed: folder selection".
     */
    private void logLocationChange(NavigationChange change) {
        
        String message = "Location changed:";
        if (change.isDataViewChanged()) {
            message = message + " dataView";
        }
        if (change.isFolderChanged()) {
            message = message + " folder";
        }
        if (change.isSelectionChanged()) {
            message = message + " selection";
        }
        if (change.isEditModeChanged()) {
            message = message + " editMode";
        }
        if (change.isDirtyChanged()) {
            message = message + " dirtyFlag";                
        }
        
        Log.debug(message);
        
    }
    
    /**
     * Runs after the caller has already updated history. For a folder change into a non-flat view
     * it queries the new folder before listeners hear of it, and a null new location or a flat
     * view skips that query. A DataException from the query propagates before notifyListeners is
     * reached.
     */
    private void publishChange(NavigationChange change, Transaction transaction, IProgressMonitor monitor) throws DataException {
        
        if (change.isFolderChanged()) {
            if (change.getNewLocation() != null) {
                if (!change.getNewLocation().getDataView().isFlat()) {
                    loadFolder(change.getNewLocation(), transaction, monitor);
                }
            }
        }
    
        notifyListeners(change);
    
    }

    /**
     * The sorted list returned here is discarded.
     */
    private void loadFolder(NavigationState state, Transaction transaction, IProgressMonitor monitor) throws DataException {

        monitor.beginTask(CMsg.lookup("navigator.queryingDatabase"), 0);
        state.getDataView().getSortedItems(state.getFolder(), transaction);

    }

    /**
     * Called by saveEdit after the optional location save and before the commit, all in the same
     * transaction: it applies the old location's dirty template, if any, across the database, then
     * passes the pending snapshots to the data provider and refreshes it.
     */
    void finishEdit(Transaction transaction, NavigationState oldLocation, IProgressMonitor monitor, SnapshotDataView dataProvider) throws DataException {
        
        // now we should apply templates, if any
        
        UniqueID templateId = SaveNavOperation.getDirtyTemplateId(oldLocation, transaction);
        if (templateId != null) {
            
            SaveNavOperation.applyTemplateGlobally(templateId, transaction, monitor);
            
        }
        
        // hand the pending snapshots to the data provider
        
        dataProvider.addSnapshots(pendingItems, transaction);
        pendingItems = null;
        dataProvider.refresh(transaction);
        
    }
    
    /**
     * Removes every history entry whose folder or any selected item is disposed, logging warnings
     * only for the top entry. Listeners then get the difference between the old and new top.
     * Removing the top makes the next surviving entry current, and if all entries go the new
     * location is null.
     */
    protected void removeDisposedLocations() {
        
        // removes history entries pointing at disposed items
        
        NavigationChange change;
        synchronized (Navigator.this) {
            
            NavigationState old = currentLocation();
            
            for (Iterator<NavigationState> itr=history.iterator(); itr.hasNext();) {
                
                NavigationState state = itr.next();
                
                boolean folderDeleted = ItemFormatter.isDisposed(state.getFolder());
                boolean selectionDeleted = false;
                
                if (state.getSelection() != null) {
                    for (Object item : state.getSelection()) {
                        if (ItemFormatter.isDisposed(item)) {
                            selectionDeleted = true;
                            break;
                        }
                    }
                }
                
                if (folderDeleted || selectionDeleted) {
                    
                    // Stack extends Vector with its top as the last element, so this tests whether
                    // the entry being removed is the current location.
                    if (state == history.get(history.size()-1)) {
                        if (folderDeleted) {
                            Log.warning("Navigator: current folder is disposed");
                        }
                        if (selectionDeleted) {
                            Log.warning("Navigator: current selection is disposed");
                        }
                    }
                    
                    itr.remove();
                }
                
            }
            
            change = diffLocations(old, currentLocation());
            
        }
        
        if (change != null) {
            notifyListeners(change);
        }
        
    }

    public void removeListener(NavigationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the current location in place, with the change tagged by the transaction's tag. All
     * arguments must be non-null, and oldLocation must be the current top. When nothing differs,
     * the existing top is returned instead of newLocation, so later identity checks against the
     * returned state still pass.
     */
    public NavigationState changeLocation(NavigationState oldLocation, NavigationState newLocation, Transaction transaction, IProgressMonitor monitor) 
        throws DataException, NavigationConcurrencyException {
        
        if (oldLocation == null || newLocation == null || transaction == null || monitor == null) {
            throw new IllegalArgumentException();
        }
        
        NavigationChange change;
        synchronized (Navigator.this) {
            
            NavigationState currentLocation = currentLocation();
            if (currentLocation != oldLocation) {
                throw new NavigationConcurrencyException();
            }
            
            // replace
        
            change = computeChange(currentLocation, newLocation, transaction.getTag());
            if (change == null) {
                newLocation = currentLocation;
            } else {
                // History is not empty here, because the top equalled the non-null oldLocation.
                history.pop();
                history.push(newLocation);
            }
            
        }
        
        if (change != null) {
            publishChange(change, transaction, monitor);
        }
        
        return newLocation;
        
    }
    
    /**
     * Finishes an edit session by claiming the transaction, optionally saving the location,
     * running finishEdit and committing. If any of these throws DataException or StorageException,
     * the transaction is released back, so the edit stays open. Returns oldLocation unchanged when
     * it is not in edit mode or when no transaction is held.
     */
    public NavigationState saveEdit(final NavigationState oldLocation, boolean asSubOperation, boolean trySaveLocation, IProgressMonitor monitor, SnapshotDataView dataProvider)
        throws DataException, NavigationConcurrencyException {
        
        if (oldLocation == null) {
            throw new IllegalArgumentException();
        }
        
        if (oldLocation.isEditMode()) {
            
            Transaction transaction = claimTransaction(oldLocation);
            
            if (transaction != null) {
                
                try {
                    if (trySaveLocation) {
                        saveLocationToDatabase(transaction, monitor);
                    }
                    
                    finishEdit(transaction, oldLocation, monitor, dataProvider);
                } catch (DataException e) {
                    releaseTransaction(transaction);
                    throw e;
                }
                
                // save changes

                try {
                    transaction.commit(monitor, CMsg.lookup("op.commit.descr"));
                } catch (StorageException e) {
                    releaseTransaction(transaction);
                    throw e;
                }

                NavigationState newLocation;
                
                // With asSubOperation set, the transaction is ended through the controller and the
                // state leaves edit mode. Otherwise editing continues with the committed
                // transaction, and the state stays in edit mode with the transient flag cleared.
                if (asSubOperation) {

                    class EndTransactionOperation extends OperationRunnable {
                    
                        NavigationState oldLocation;
    
                        @Override
                        protected void execute() throws Exception {
        
                            BaseController.getDatabase().endTransaction();
                            // Overwrites the field with a non-edit, non-transient copy, which the
                            // caller reads back once post returns.
                            oldLocation = new NavigationState(oldLocation.getDataView(), oldLocation.getFolder(), oldLocation.getSelection(), false, false);
        
                        }
    
                    }
                    EndTransactionOperation op = new EndTransactionOperation();
                    op.oldLocation = oldLocation;
                    // The edit transaction belongs to the main thread, which began it; post runs
                    // the end there and waits for it.
                    BaseController.getInstance().post(op);
    
                    newLocation = op.oldLocation;
                    
                } else {

                    // keep editing with the committed transaction
                    
                    setPendingItems(oldLocation.getSelection(), transaction);
                    releaseTransaction(transaction);
                    newLocation = new NavigationState(oldLocation.getDataView(), oldLocation.getFolder(), oldLocation.getSelection(), true, false);
                    
                }

                // Only the edit-mode or transient flag can differ here; in the continue-editing
                // path a non-transient oldLocation matches the new state, so no change is
                // published.
                NavigationChange change = replaceLocation(oldLocation, newLocation);
                if (change != null) {
                    notifyListeners(change);
                }
                return newLocation;
            }
        }

        return oldLocation;
    }

    /**
     * Wraps a single item in a one-element array; a null item clears the selection.
     */
    public NavigationState selectItem(NavigationState state, Object item) throws NavigationConcurrencyException {
        return selectItems(state, item == null ? null : new Object[] { item });
    }

    /**
     * Sets the transient flag on the current location, which must exist and have the given item as
     * its single selected item by identity; a null item also matches when there is no single
     * selection. Nothing is published if the location is already transient.
     */
    public void markItemTransient(Object item) throws NavigationConcurrencyException {
        
        NavigationChange change;
        synchronized (Navigator.this) {
            
            NavigationState currentState = currentLocation();
            if (currentState == null || currentState.getSelectedItem() != item) {
                throw new NavigationConcurrencyException();
            }
            NavigationState newState = new NavigationState(currentState.getDataView(), currentState.getFolder(), currentState.getSelection(), currentState.isEditMode(), true);
            
            // replace
            
            change = replaceLocation(currentState, newState);
        }
        
        if (change != null) {
            notifyListeners(change);
        }

    }
    
    public NavigationState selectItems(NavigationState state, Object[] selection) throws NavigationConcurrencyException {
        return setSelection(state, selection, null);
    }
    
    /**
     * Replaces the selection while keeping view, folder and flags. When the selections already
     * match element by element, state is returned before the stale check, so clearing an empty
     * selection never throws. An empty array is rejected, and null clears the selection.
     */
    public NavigationState setSelection(NavigationState state, Object[] selection, Object tag) throws NavigationConcurrencyException {

        if (Arrays.equals(state.getSelection(), selection)) {
            return state;
        }
        if (selection != null && selection.length == 0) {
            throw new IllegalArgumentException();
        }
        
        NavigationChange change;
        NavigationState newState;
        synchronized (Navigator.this) {
            
            NavigationState currentState = currentLocation();
            if (state != currentState) {
                throw new NavigationConcurrencyException();
            }
            newState = new NavigationState(currentState.getDataView(), currentState.getFolder(), selection, currentState.isEditMode(), currentState.isTransient());
            change = computeChange(currentState, newState, tag);
            // newState copies every other field of currentState, so a non-null change here carries
            // the selection flag.
            if (change != null && change.isSelectionChanged()) { // can be not just selection change
                history.pop();
                history.push(newState);
            }
            
        }
        
        if (change != null) {
            notifyListeners(change);
        }
        
        return newState;
    }


    public void addListener(NavigationListener listener) {
        listeners.add(listener);
    }
    
    /**
     * True only with two or more entries; goBack can still move to a parent folder with a single
     * entry, so false does not mean goBack will do nothing.
     */
    public synchronized boolean canGoBack() {
        return history.size() > 1;
    }
    
    /**
     * Returns false without a transaction or a location; otherwise it compares the current folder
     * with its view's root by identity.
     */
    public synchronized boolean isNotAtRoot(Transaction transaction) throws DataException {
        
        if (transaction == null) {
            return false;
        }
            
        NavigationState cloc = currentLocation();
        if (cloc != null) {
            return cloc.getFolder() != cloc.getDataView().getRoot(transaction);
        }
        
        return false;
        
    }
    
    /**
     * Empties history; listeners get a change whose new location is null unless history was
     * already empty.
     */
    public void clearHistory() {
        
        NavigationChange change;
        synchronized (Navigator.this) {
            
            NavigationState oldState = currentLocation();
            history.clear();
            change = diffLocations(oldState, currentLocation());
                
        }
        
        if (change != null) {
            notifyListeners(change);
        }
        
    }

    public NavigationState clearSelection(NavigationState oldState) throws NavigationConcurrencyException {
        return setSelection(oldState, null, null);
    }

    /**
     * Opens a new edit transaction, adds a named item to the folder of oldState, and enters edit
     * mode with the new item selected and the transient flag cleared. A second call while any edit
     * transaction is open throws SyncException instead of waiting.
     */
    public NavigationState createItem(NavigationState oldState, String name) throws DataException, DatabaseLockedException, NotLoggedInException, SyncException {

        if (oldState == null) {
            throw new IllegalArgumentException();
        }
        
        NavigationState newState;
        NavigationChange change;
        synchronized (Navigator.this) {
            if (transaction != null) {
                throw new SyncException(CMsg.lookup("navigator.itemIsEdited"));
            }
            transaction = BaseController.getDatabase().beginTransaction(LockingReason.USER_COMMAND, 500);
            boolean created = false;
            try {
                Object item = transaction.addItem(oldState.getFolder(), name);
                // With a single selected item, the new item is also placed relative to it through
                // insertItem; with no selection or several selected items it stays where addItem
                // put it.
                if (oldState.getSelectedItem() != null) {
                    transaction.insertItem(oldState.getFolder(), item, oldState.getSelectedItem(), false);
                }
                newState = new NavigationState(oldState.getDataView(), oldState.getFolder(), new Object[] { item }, true, false);
                change = replaceLocation(oldState, newState);
                created = true;
            } finally {
                // created is set only after history is updated, so any exception before that point
                // rolls back and ends the transaction.
                if (!created) {
                    abortTransaction();
                }
            }
        }
        
        if (change != null) {
            notifyListeners(change);
        }
        
        return newState;
    }
    
    /**
     * Leaves edit mode and rolls back the edit transaction. Returns state unchanged when it is not
     * in edit mode or when no transaction could be claimed. The rollback and end of transaction
     * run after the lock is released and the notification is posted.
     */
    public NavigationState cancelEdit(NavigationState state) throws StorageException, ItemNotFoundException, NavigationConcurrencyException {
        
        if (state == null) {
            throw new IllegalArgumentException();
        }
        
        if (!state.isEditMode()) {
            return state;
        }

        // rollback changes
                    
        Transaction transaction;
        NavigationState newState;
        NavigationChange change;
        synchronized (Navigator.this) {
            
            transaction = claimTransaction(state);
            
            if (transaction == null) {
                return state;
            }
            
            Object selectedItem = state.getSelectedItem();
            // index is computed only when the selected item was created in this transaction. For a
            // new item at index 3, the item at index 2 is selected instead, because the new item
            // disappears on rollback. A new item at index 0 leaves no selection, and a
            // pre-existing item (index -1) stays selected.
            int index = selectedItem != null && transaction.isNew(selectedItem) ? transaction.getIndexOf(state.getFolder(), state.getSelectedItem()) : -1;
            Object[] newSelection;
            if (index > 0) {
                newSelection = new Object[] { transaction.getItemAtIndex(state.getFolder(), index-1) };
            } else {
                if (index < 0) {
                    newSelection = new Object[] { selectedItem };                            
                } else
                    newSelection = null;
            }
            newState = new NavigationState(state.getDataView(), state.getFolder(), newSelection, false, false);
            change = replaceLocation(state, newState);
            
            pendingItems = null;
        }
        
        if (change != null) {
            notifyListeners(change);
        }

        try {
            // Rolling back removes items created in the edit, such as the one added by createItem.
            transaction.rollback(); // rollback created items
        } finally {
            BaseController.getDatabase().endTransaction();
        }
        
        return newState;        
    }


    public void unsupportedOperation(Transaction transaction) throws DataException {
        throw new Error();
    }

    /**
     * Opens a UI edit transaction and loads snapshots of the items to edit, returning state
     * unchanged instead of throwing when a transaction is already open. For an item whose primary
     * type is "jla:CardTemplate", the pending items are every card found for that template plus
     * the template itself.
     */
    public NavigationState beginEdit(NavigationState state) throws DatabaseLockedException, NotLoggedInException, NavigationConcurrencyException, DataException {
        
        if (state == null) {
            throw new IllegalArgumentException();
        }
        
        BaseController controller = BaseController.getInstance();
        // Returns the state unchanged when the controller is not ready, editing is already on, or
        // not exactly one item is selected.
        if (!controller.isReady() || state.isEditMode() || state.getSelectedItem() == null) {
            return state;
        }
        NavigationState newState;
        NavigationChange change;
        synchronized (Navigator.this) {

            NavigationState currentState = currentLocation();
            if (state != currentState) {
                throw new NavigationConcurrencyException();
            }
            if (transaction != null) {
                return state;
            }
            transaction = BaseController.getDatabase().beginTransaction(LockingReason.UI_EDIT_ITEM, 500);
            boolean loaded = false;
            try {
                Object selectedItem = state.getSelectedItem();
                if ("jla:CardTemplate".equals(transaction.getPrimaryType(selectedItem))) {
                    UniqueID templateId = transaction.getUniqueID(selectedItem);
                    List<Object> modifyCardList = SaveNavOperation.findCardsByTemplate(templateId, transaction);
                    // The template is appended after its cards in the list returned by
                    // findCardsByTemplate.
                    modifyCardList.add(selectedItem);
                    setPendingItems(modifyCardList.toArray(), transaction);
                } else {
                    setPendingItems(state.getSelection(), transaction);
                }
                loaded = true;
            } finally {
                // A failure while loading snapshots rolls back, ends the transaction and clears
                // the pending list before the exception propagates, leaving history unchanged.
                if (!loaded) {
                    abortTransaction();
                }
            }
            newState = new NavigationState(state.getDataView(), state.getFolder(), state.getSelection(), true, false);
            change = replaceLocation(state, newState);
        }

        if (change != null) {
            notifyListeners(change);
        }

        return newState;
    }


    /**
     * Posts logging and dispatch to the UI thread through runOnUiThread. Every caller in this
     * class reaches it after leaving its synchronized block, so listeners run without the
     * navigator lock held by that caller.
     */
    void notifyListeners(final NavigationChange change) {

        BaseController controller = BaseController.getInstance();
        controller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logChange(Navigator.this, change);
                for (NavigationListener listener : listeners) {
                    listener.onLocationChanged(change);
                }
            }
        });
    }

    /**
     * @return Current navigation location (top of the history), or null when the history is empty.
     */
    public synchronized NavigationState currentLocation() {
        return history.isEmpty() ? null : history.peek();
    }

    /**
     * With two or more entries, the top is popped. With one entry, it is replaced by the parent
     * folder with the folder just left selected, keeping view and flags. Returns whether the
     * location changed, which is false for an empty history or a lone entry whose folder has no
     * parent. Example: a single entry at folder X under A becomes A with X selected.
     */
    public boolean goBack(Transaction transaction, IProgressMonitor monitor) throws DataException {

        NavigationChange change;
        synchronized (Navigator.this) {
            NavigationState oldLocation = currentLocation();
            if (oldLocation == null) {
                
                return false;
                
            } else if (history.size() >= 2) {
                
                history.pop();
                
            } else {
                
                // try to go to the parent of the current item
                Object parent = oldLocation.getDataView().getParent(oldLocation.getFolder(), transaction);
                if (parent != null) {
                    // backState is oldLocation itself, since the stack held only that entry.
                    NavigationState backState = history.pop();
                    
                    // replace selection; current node will be selected
                    DataView view = backState.getDataView();
                    Object[] selection = new Object[] { oldLocation.getFolder() };
                    boolean editMode = backState.isEditMode();
                    boolean transientFlag = backState.isTransient();
                    NavigationState newBackState = new NavigationState(view, parent, selection, editMode, transientFlag);
                    history.push(newBackState);

                }

            }
            change = diffLocations(oldLocation, currentLocation());
        }
        
        if (change != null) {
            publishChange(change, transaction, monitor);
        }

        return change != null;
        
    }
    
    /**
     * Sets a location with at most one selected item and no tag, through pushLocation.
     */
    public NavigationState setLocation(Transaction transaction, IProgressMonitor monitor,
			DataView dataView, Object folder, Object selectedItem) throws DataException {
    	
    	return setLocationWithTag(transaction, monitor, dataView, folder, selectedItem, null);
        
    }
    
    public NavigationState setLocationWithTag(Transaction transaction, 
    										  IProgressMonitor monitor, 
    										  DataView dataView, 
    										  Object folder, 
    										  Object selectedItem,
    										  Object tag) throws DataException {

        Object[] selection = selectedItem == null ? null : new Object[] {selectedItem};

        return pushLocation(transaction, monitor, dataView, folder, selection, tag);
        
    }
    
    public NavigationState setLocationWithSelection(Transaction transaction, 
    										  IProgressMonitor monitor, 
    										  DataView dataView, 
    										  Object folder, 
    										  Object[] selection) throws DataException {

        return pushLocation(transaction, monitor, dataView, folder, selection, null);
        
    }
    
    /**
     * Builds a non-edit, non-transient state and returns the current top unchanged when nothing
     * differs. A view or folder change pushes a new entry that goBack can return from, while a
     * change in selection or flags alone replaces the top in place. An empty selection array is
     * rejected.
     */
    public NavigationState pushLocation(Transaction transaction, IProgressMonitor monitor,
            DataView dataView, Object folder, Object[] selection, Object tag) throws DataException {
        
        if (selection != null && selection.length == 0) {
            throw new IllegalArgumentException();
        }
        
        NavigationState l;
        NavigationChange change;
        synchronized (Navigator.this) {
            l = currentLocation();
            
            NavigationState loc = new NavigationState(dataView, folder, selection, false, false);
            change = computeChange(l, loc, tag);
            
            if (change == null) {
                return l;
            } else if (change.isDataViewChanged() || change.isFolderChanged()) {
                // An empty history gives a null l, which sets every flag and always takes this
                // push branch.
                history.push(loc);
            } else {
                // l is non-null here, since a null l would have taken the push branch.
                history.pop();
                history.push(loc);
            }
            l = loc;
            
        }
        
        if (change != null) {
            publishChange(change, transaction, monitor);
        }
        
        return l;
    }

    /**
     * Returns null at the root or without a transaction or location. Otherwise it moves to the
     * parent folder with the folder just left selected, and because the folder changes,
     * setLocation pushes a new history entry.
     */
    public NavigationState goUp(Transaction transaction, IProgressMonitor monitor) throws DataException {
        
        if (!isNotAtRoot(transaction)) {
            return null;
        }
            
        NavigationState cloc = currentLocation();
        Object parent = cloc.getDataView().getParent(cloc.getFolder(), transaction);
        return setLocation(transaction, monitor, cloc.getDataView(), parent, cloc.getFolder());

    }
    
    /**
     * Writes the current folder path and selected item ID onto the stored location item within the
     * given transaction, without committing. It does nothing when there is no location, when the
     * view is flat, or when both stored values already match.
     */
    public void saveLocationToDatabase(Transaction transaction, IProgressMonitor monitor) throws DataException {
        
        NavigationState cloc = currentLocation();

        if (cloc == null) {
            return; // no current location to save
        }
        
        if (cloc.getDataView().isFlat()) {
            return;
        }
        
        // The path is root-first, as built by NavigationPathUtil.getItemPath, and can be resolved
        // back with NavigationPathUtil.navigateTo.
        Object[] currentFolderPath = NavigationPathUtil.getItemPath(cloc, transaction);

        Object selectedItem = cloc.getSelectedItem();
        UniqueID selectedItemID = selectedItem == null ? null : transaction.getUniqueID(selectedItem);

        Object location = FolderAppInitializer.getLocation(transaction);
        // The stored path is compared with the new one element by element, and the stored selected
        // ID with isSameId, so an unchanged location causes no property writes.
        UniqueID oldSelectedItemId = transaction.getPropertyAsUniqueID(location, SELECTED_ITEM_KEY);

        // check if we really changed

        if (Arrays.equals(transaction.getPropertyValues(location, CURRENT_FOLDER_PATH_KEY), currentFolderPath) &&
            ItemFormatter.isSameId(oldSelectedItemId, selectedItemID)) {
            
            return;
        } else {
            Log.debug("Saving changed location");
        }

        // save

        transaction.setPropertyAsUniqueID(location, SELECTED_ITEM_KEY, selectedItemID);
        // The selected ID is written before the path; a null selection stores a null ID.
        transaction.setPropertyValues(location, CURRENT_FOLDER_PATH_KEY, currentFolderPath, 9);
        
    }

}
