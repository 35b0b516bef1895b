/*
 * Base command that runs a PasteItemsOperation with the fixed expanded flag given by the subclass.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public abstract class NavToggleCommand extends NavigationAwareOperation {
	private boolean expanded;

	public NavToggleCommand(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void execute(ValueHolder context) throws ActionException {
		PasteItemsOperation op = new PasteItemsOperation(expanded);
		// runOperation is used rather than enqueue.
		app.runOperation(op, null);
	}
}
