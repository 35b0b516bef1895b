/*
 * Navigates to an item with it selected, choosing the view: from a flat view the folders view is
 * used unless the flat view treats the item as an item list, and in every other case the current
 * view is kept.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class ItemOpener {
    public static void openItem(Object item, Navigator navigator, Transaction t, IProgressMonitor pm) throws DataException {
        DataView currentView = navigator.currentLocation().getDataView();
        DataView dataView = null;
        if (currentView.isFlat() && !currentView.isItemList(item)) {
            dataView = DataViewRegistry.FOLDERS_VIEW;
        } else {
            dataView = currentView;
        }
        navigator.setLocationWithSelection(t, pm, dataView, item, null);
    }
}
