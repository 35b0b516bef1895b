/*
 * A data view whose root is the card template list that FolderAppInitializer looks up in the given
 * transaction.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class TaskContextView extends AbstractDataView {

	@Override
	protected Object computeRoot(Transaction txn) throws DataException {
		return FolderAppInitializer.getCardTemplateList(txn);
	}

}
