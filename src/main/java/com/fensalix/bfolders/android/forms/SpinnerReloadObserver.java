/*
 * Refreshes a task-context spinner after a new item is created: update rebuilds the adapter
 * through fillSpinner with the listener's stored state, then selects the entry whose id arrives as
 * the notification argument.
 */
package com.fensalix.bfolders.android.forms;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.util.Observable;
import java.util.Observer;

class SpinnerReloadObserver implements Observer {
    final SpinnerAddClickListener listener;

    SpinnerReloadObserver(final SpinnerAddClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object newId) {
        try {
            this.listener.factory.fillSpinner(this.listener.row, this.listener.spinner, this.listener.transaction);
            // newId must be a UniqueID; the lookup runs on the adapter that fillSpinner just
            // installed.
            int position = ((UniqueIdSpinnerAdapter) this.listener.spinner.getAdapter()).getPosition((UniqueID) newId);
            this.listener.spinner.setSelection(position);
        } catch (DataException e) {
            AppController.getInstance2().handleError(e);
        }

    }
}
