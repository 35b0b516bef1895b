/*
 * Decides membership by walking up the view's own parent relation and comparing each step with the
 * view's root by identity, until the root matches or a parent is null.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

class ViewAncestry {
    static boolean isWithinRoot(DataView view, Object node, Transaction t) throws DataException {
        for (;;) {
            if (node == view.getRoot(t)) {
                return true;
            }
            node = view.getParent(node, t);
            if (node == null) {
                return false;
            }
        }
    }
}
