/*
 * Runs as an undoable paste operation labelled with the paste string. It hands the shared content
 * to ShareIntentHandler for the folder of the given navigation state, records changes in this
 * operation's history, and then closes the activity.
 */
package com.fensalix.bfolders.android;

import android.app.Activity;

import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * Pastes into the folder of the given navigation state, then finishes the activity.
 */
public class PasteActivityTask extends UndoableOperation {
  NavigationState clipboard;
  Activity activity;

  public PasteActivityTask(NavigationState clipboard2, Activity activity) {
    super(activity.getString(ResourceIds.rawIds.paste));
    this.activity = activity;
    this.clipboard = clipboard2;
  }

  @Override
  protected void doOperation(Transaction txn, IProgressMonitor pm)
    throws DataException, SyncException {
    // With no navigation state nothing is pasted and the activity stays open.
    if (clipboard == null) {
      return;
    }

    try {

      ShareIntentHandler.handleShareIntent(txn, activity, clipboard.getFolder(), this.getHistory());

    } catch (IllegalArgumentException e) {

      // A content type the folder cannot hold is reported by toast instead of failing the
      // operation.
      ShareIntentHandler.showToastMessage(activity, CMsg.lookup("baseController.errorMessage.incompatibleType"));

    } catch (com.fensalix.db.exceptions.UnsupportedOperationException uoe) {

      // An unsupported paste, such as pasting a folder where that is not allowed, is also reported
      // by toast.
      ShareIntentHandler.showToastMessage(activity, CMsg.lookup("baseController.errorPastingFolder"));

    }

    // Runs after success and after both handled errors; a DataException or SyncException leaves
    // the method before this line, and the activity then stays open.
    activity.finish();
  }
}
