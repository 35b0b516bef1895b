package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Calls the controller's onResume when executed, the counterpart of SelectedItemAltHandler, which
 * calls onStop. Its filter accepts any non-null navigation state, whatever the item type or
 * folder.
 */
public class SelectedItemHandler extends NavigationAwareOperation {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.onResume();
	}

	@Override
	protected OperationDescriptor createFilter() {
		return new AbstractNavigationFilter() {
			@Override
			public boolean accepts(NavigationState nav) {
				return nav != null;
			}
		};
	}
}
