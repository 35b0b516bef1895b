/*
 * Orders items case-insensitively by their formatted display text. When SyncManager reports it is
 * locked, items the data view allows are placed before items it does not allow, and the text
 * decides only within each group.
 */
package com.fensalix.bfolders.sorting;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Comparator;

public class NameComparator implements Comparator<Object> {

    DataView dataView;
    Transaction transaction;
    /**
     * Both settings are read once, when the comparator is built, so a comparator keeps the lock
     * state and session that were current at that moment.
     */
    boolean groupFirst = SyncManager.getInstance().isLocked();
    DateFormats settings = SyncManager.getInstance().getSession();

    public NameComparator(DataView dataView, Transaction transaction) {
        this.dataView = dataView;
        this.transaction = transaction;
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        try {
            // Both keys are formatted before the grouping check, so a formatting failure makes the
            // pair compare equal even where grouping alone would have decided.
            String key1 = ItemFormatter.formatItem(object1, settings, transaction);
            String key2 = ItemFormatter.formatItem(object2, settings, transaction);
            
            if (groupFirst) {
                boolean allowed1 = dataView.isItemAllowed(object1, transaction);
                boolean allowed2 = dataView.isItemAllowed(object2, transaction);

                // Allowed items come before disallowed ones; when both items are in the same
                // group, the formatted text decides.
                if (allowed1 && !allowed2) {
                    return -1;
                } else if (!allowed1 && allowed2) {
                    return 1;
                }
            }

            // Case is ignored, so "apple" sorts before "Banana".
            return key1.compareToIgnoreCase(key2);
        } catch (DataException e) {
            return 0;
        }
    }

}
