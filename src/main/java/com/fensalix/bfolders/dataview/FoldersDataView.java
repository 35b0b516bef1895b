package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * A data view for accessing and modifying all folders.
 */
public class FoldersDataView extends AbstractDataView {

    public FoldersDataView() {
    }

    /**
     * The folders item is looked up again on every getRoot call.
     */
    @Override
    protected Object computeRoot(Transaction t) throws DataException {
        return FolderAppInitializer.getFolders(t);
    }

}
