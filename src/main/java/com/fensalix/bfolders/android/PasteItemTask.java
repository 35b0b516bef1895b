/*
 * Runs as an undoable operation that inserts one item under a new parent in the folders view, as a
 * move or a copy, and then selects the item again. PasteJob creates it with the current location
 * when a paste runs.
 */
package com.fensalix.bfolders.android;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * Pastes an item into the folders view.
 */
public class PasteItemTask extends UndoableOperation {

  private NavigationState navigation;
  private Object parent;
  private Object item;
  private boolean move;

  public PasteItemTask(Object item, Object parent, boolean move, NavigationState nav) {
    super(AndroidApp.instance.getString(ResourceIds.rawIds.paste_item));
    this.item = item;
    this.parent = parent;
    this.move = move;
    this.navigation = nav;
  }

  @Override
  protected void doOperation(Transaction txn, IProgressMonitor pm)
    throws DataException, SyncException {

    // Does nothing unless item, parent and navigation are all set and the navigation shows the
    // folders view.
    if (item == null || parent == null || navigation ==null || navigation.getDataView()!= DataViewRegistry.FOLDERS_VIEW) return;

    // Tags the transaction with this class and switches it to bulk mode before any change is made.
    txn.setTag(PasteItemTask.class);
    txn.beginBulkMode();

    // The item's current folder is read before insertion and passed to insertItem as the folder it
    // comes from.
    Object folder = DataViewRegistry.FOLDERS_VIEW.getParent(item,txn);

    // refresh navigation state

    navigation=AppController.getInstance2().getNavigation().clearSelection(navigation);

    // The item is recorded in the undo history before it is moved.
    getHistory().addItemArray(new Object[] {item},txn);

    // move the item to the new destination

    txn.insertItem(folder,  item,  parent, move);

    // restore the selection
    AppController.getInstance2().getNavigation().selectItem(navigation, item);

  }
}
