/*
 * Converts a navigation state's folder into a root-first array of unique IDs and resolves such an
 * array back into a location. getItemPath walks upward through the state's data view. navigateTo
 * descends from the database root one ID at a time and falls back to the folders view root when
 * the path is absent or its first ID fails. It then hands the result to Navigator.setLocation.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.util.ArrayList;

/**
 * Utilities for locations service.
 */
public class NavigationPathUtil {

    public static Object[] getItemPath(NavigationState state, Transaction transaction) throws DataException {
        
        // Each ID is inserted at index 0, so the array ends up root-first: for folder C under B
        // under A, the loop adds C, then B before it, then A, giving [A, B, C]; the walk ends when
        // getParent returns null.
        ArrayList path = new ArrayList();
        Object item = state.getFolder();
        while (item != null) {
            path.add(0, transaction.getUniqueID(item));
            DataView dataView = state.getDataView();
            item = dataView.getParent(item, transaction);
        }
        return path.toArray();
    
    }

    public static void navigateTo(Navigator navigator, Transaction transaction, IProgressMonitor monitor, UniqueID selectedId, Object[] path) throws DataException, StorageException {
        
        Object root = null;
        Object folder = null;
        Object selected = null;

        if (path != null) {
            root = null;
            for (int i = 0; i < path.length; i++) {
                UniqueID id = (UniqueID)path[i];
                if (i == 0) {
                    // Only the first ID is resolved under the transaction's root item; later IDs
                    // are resolved inside the folder found so far.
                    root = transaction.getItemByUUID(transaction.getRootItem(), id);
                    if (root != null) {
                        folder = root;
                    } else {
                        break;
                    }
                } else {
                    Object item = transaction.getItemByUUID(folder, id);
                    if (item != null) {
                        folder = item;
                    } else {
                        // A missing later ID stops the walk but keeps the deepest folder found, so
                        // a partly stale path lands on its last resolvable ancestor.
                        break;
                    }
                }
            }
        }

        // Reached when path is null or empty or when its first ID does not resolve; selectedId is
        // ignored in that case.
        if (root == null || folder == null) {

            // path could not be resolved - fall back to the folders root
            
            root = DataViewRegistry.FOLDERS_VIEW.getRoot(transaction);
            folder = root;
            
            selected = null;
                
        } else if (selectedId != null) {
            
            // look up the selected item in the resolved folder
            
            selected = transaction.getItemByUUID(folder, selectedId);
            
        }
        
        // selected stays null when selectedId is null or when the lookup inside the resolved
        // folder finds nothing.
        navigator.setLocation(
                transaction,
                monitor,
                BaseController.getInstance().getDataView().findViewForRoot(root, transaction),
                folder,
                selected);

    }
    
}
