/*
 * Read-only operation that sets navigation to the root of a given data view with no selected item.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

public class NavTraverseOperation extends ReadOperation {
	DataView filter;
	private NavigationSource context;

	public NavTraverseOperation(DataView filter, NavigationSource context) {
		this.filter = filter;
		this.context = context;
	}

	@Override
	protected void doInReadTransaction(Transaction transaction,
			IProgressMonitor progress) throws Exception {
		Navigator navigator = context.getNavigation();
		// Passing null as the selection opens the root with nothing selected.
		navigator.setLocationWithSelection(transaction,
				progress, filter, filter.getRoot(transaction),
				null);
	}
}
