/*
 * Selects the given items, or keeps the current selection when items is null, after navigating to
 * the current location. It returns without navigating when there is no current location, when
 * items is null and nothing is selected, or when a single item is requested that is already the
 * only selected one.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class SelectItemsJob extends NavigationJob {

    Object[] items;

    public SelectItemsJob(Object[] items, NavigationSource navSource) {
        super(navSource, CMsg.lookup("selectItemsJobs.selectItems"));
        // An empty array is rejected, so null is the only way to ask for no explicit items.
        if (items != null && items.length == 0) {
            throw new IllegalArgumentException();
        }
        this.items = items;
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws Exception {

        NavigationState current = this.navigation.currentLocation();

        if (current == null) {
            return;
        }

        if (this.items == null) {
            Object[] selection = current.getSelection();
            if (selection == null) {
                return;
            }
        } else {
            if (current.getSelection() != null) {
                Object[] selection = current.getSelection();
                if (selection.length == 1 && this.items.length == 1) {
                    if (this.items[0] == selection[0]) {
                        return;
                    }
                }
            }
        }

        current = this.navigate(current, pm);

        // Select the items after navigating to them
        this.navigation.setSelection(current, this.items, SelectItemsJob.class);

    }
}
