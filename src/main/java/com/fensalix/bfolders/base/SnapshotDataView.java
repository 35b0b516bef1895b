/*
 * Keeps a list of ItemSnapshot objects loaded from a Transaction so item changes can be captured
 * and written back. refresh() recaptures changes on every snapshot, then adds snapshots for items
 * the transaction reports as new. navigateAndRestore() saves all snapshots, swaps in freshly
 * loaded copies, and selects the items in the navigator, moving to their folder when needed.
 * Session and transaction callbacks prune dead snapshots and clear disposed state.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DatabaseListeningView;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SnapshotDataView extends DatabaseListeningView {

    private ArrayList<ItemSnapshot> snapshots = new ArrayList<ItemSnapshot>();
    private ArrayList<ItemSnapshot> savedSnapshots;

    private Object[] collectValues() {
        // Returns null rather than an empty array when there are no snapshots; otherwise the items
        // in list order.
        if (snapshots.size() > 0) {
            Object[] values = new Object[snapshots.size()];
            int i = 0;
            for (ListIterator li = snapshots.listIterator(); li.hasNext(); ) {
                values[i++] = ((ItemSnapshot) li.next()).getItem();
            }
            return values;
        }
        return null;
    }

    private void restoreFromSaved(Transaction txn) throws DataException {
        // The list is replaced even when nothing was saved, leaving it empty; refresh runs only
        // when copies exist.
        snapshots = new ArrayList<ItemSnapshot>();
        if (savedSnapshots != null && savedSnapshots.size() > 0) {
            snapshots.addAll(savedSnapshots);
            refresh(txn);
        }
    }

    private void captureNewItems(Transaction txn) throws DataException {
        List<Object> newItems = txn.getItemsWithChangedProperties();
        if (newItems.size() > 0) {
            List<ItemSnapshot> newSnapshots = new LinkedList<ItemSnapshot>();
            for (Object o : newItems) {
                // Only items the transaction marks as new get snapshots here; tracked items were
                // already updated by updateAll in refresh().
                if (txn.isNew(o)) {
                    if (!containsItem(o)) {
                        ItemSnapshot snapshot = new ItemSnapshot(o);
                        snapshot.load(txn);
                        snapshot.captureChanges(txn);
                        newSnapshots.add(snapshot);
                    } else {
                        throw new IllegalArgumentException("Cannot create a snopshot for an item which already has such a snapshot!");
                    }
                }
            }
            addSnapshots(newSnapshots, txn);
        }
    }

    private void updateAll(Transaction txn) throws DataException {
        for (ItemSnapshot snapshot : snapshots) {
            snapshot.captureChanges(txn);
        }
    }

    private void saveState(Transaction txn) throws DataException {
        Iterator<ItemSnapshot> i = snapshots.listIterator();
        savedSnapshots = new ArrayList<ItemSnapshot>();
        while (i.hasNext()) {
            ItemSnapshot current = i.next();
            // Each copy is a new snapshot loaded from the transaction, separate from the one about
            // to be saved.
            ItemSnapshot saved = new ItemSnapshot(current.getItem());
            saved.load(txn);
            savedSnapshots.add(saved);
        }
    }

    private boolean containsItem(Object o) {
        for (ItemSnapshot snapshot : snapshots) {
            // Matches by equals(), not identity.
            if (snapshot.getItem().equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSessionEnded() {
        if (snapshots != null) {
            for (ListIterator<ItemSnapshot> i = snapshots.listIterator(); i.hasNext(); ) {
                ItemSnapshot s = i.next();
                if (!s.isAlive()) {
                    // Removal goes through the iterator so the list can shrink during the loop
                    // without ConcurrentModificationException.
                    i.remove();
                }
            }
        }
    }

    @Override
    protected void onTransactionEnded() {
        if (snapshots != null) {
            for (ItemSnapshot snapshot : snapshots) {
                snapshot.clearDisposed();
            }
        }
    }

    public boolean isComplete() {
        // An empty list counts as complete.
        for (ItemSnapshot snapshot : snapshots) {
            if (!snapshot.isAlive()) return false;
        }
        return true;
    }

    public void addItems(List<Object> items, Transaction txn) throws DataException {
        if (items != null) {
            for (Object o : items) {
                // No duplicate check here, unlike captureNewItems; each item gets a newly loaded
                // snapshot.
                ItemSnapshot snapshot = new ItemSnapshot(o);
                snapshot.load(txn);
                snapshots.add(snapshot);
            }
        }
    }

    public void addItemArray(Object[] items, Transaction txn) throws DataException {
        if (items != null) {
            for (Object o : items) {
                ItemSnapshot snapshot = new ItemSnapshot(o);
                snapshot.load(txn);
                snapshots.add(snapshot);
            }
        }
    }

    public boolean hasNoItems() {
        return snapshots.isEmpty();
    }

    public void navigateAndRestore(Navigator nav, Transaction txn, IProgressMonitor monitor)
            throws DataException, SyncException {
        NavigationState state = nav.currentLocation();
        if (state != null) {
            // Requires at least one snapshot, since get(0) on an empty list throws
            // IndexOutOfBoundsException. The first snapshot's parent decides the target folder and
            // view, read before anything is saved.
            ItemSnapshot firstSnapshot = snapshots.get(0);
            DataView dataView = BaseController.getInstance().getDataView().findViewContaining(firstSnapshot.getParent(), txn);
            Object folder = firstSnapshot.getParent();
            // Copies are loaded before the save loop and swapped in afterwards by
            // restoreFromSaved, which refreshes them.
            saveState(txn);
            for (int i = 0; i < snapshots.size(); i++) {
                snapshots.get(i).save(txn);
                // Reports one unit of work per saved snapshot.
                if (monitor != null) monitor.worked(1);
            }
            restoreFromSaved(txn);
            if (folder != null) {
                state = nav.clearSelection(state);
                // Stays in place for a flat view, or when the view and folder (compared by
                // reference) are unchanged; otherwise navigates to the folder in the view that
                // contains it.
                if (state.getDataView().isFlat() || (state.getDataView() == dataView && folder == state.getFolder())) {
                    nav.selectItems(state, collectValues());
                } else {
                    nav.setLocationWithSelection(txn, monitor, dataView, folder, collectValues());
                }
            }
        }
    }

    public void refresh(Transaction txn) throws DataException {
        updateAll(txn);
        captureNewItems(txn);
    }

    public void addSnapshots(List<ItemSnapshot> snapshots, Transaction txn) throws DataException {
        // The parameter shadows the field; null or empty input adds nothing.
        if (snapshots != null && !snapshots.isEmpty()) {
            this.snapshots.addAll(snapshots);
        }
    }
}
