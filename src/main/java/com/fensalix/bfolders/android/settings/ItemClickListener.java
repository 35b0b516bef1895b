/*
 * Click handler for IntChoiceDialog. On each click it gives restoreUtilityPack a
 * SelectedItemRunnable for the clicked position, so the new value is stored and the dialog closed
 * only when that callback runs.
 */
package com.fensalix.bfolders.android.settings;

import android.view.View;
import android.widget.AdapterView;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.iap.IapActions;

class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Package-visible so SelectedItemRunnable can read the dialog, settings and values.
     */
    final IntChoiceDialog dialog;
    final AppSettings settings;
    final int[] intArray;

    ItemClickListener(final IntChoiceDialog dialog, final AppSettings settings, final int[] intArray) {
        this.dialog = dialog;
        this.settings = settings;
        this.intArray = intArray;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
        IapActions iapActions = AppController.getInstance2().get2(IapActions.class);
        iapActions.restoreUtilityPack(new SelectedItemRunnable(this, position), dialog.getActivity());
    }
}
