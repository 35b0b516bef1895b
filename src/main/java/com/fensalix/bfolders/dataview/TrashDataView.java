/*
 * Roots a tree view at the trash and reports it as unmodifiable, which through the inherited rules
 * also makes it non-creatable and makes canAddChild refuse every child.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * A data view for accessing the trash.
 */
public class TrashDataView extends AbstractDataView {

    public TrashDataView() {
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

    @Override
    protected Object computeRoot(Transaction t) throws DataException {
        return FolderAppInitializer.getTrash(t);
    }

}
