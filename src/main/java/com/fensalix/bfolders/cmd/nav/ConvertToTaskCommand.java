/*
 * Converts the current selection into a task after the user confirms. execute captures the
 * navigation location, shows a confirmation dialog, and on acceptance runs a
 * ConvertToTaskOperation on that captured location. createFilter supplies the enablement check,
 * which is evaluated inside a transaction through ConvertToTaskOperation.canConvert.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ConvertToTaskCommand extends NavigationAwareOperation {
	@Override
	public void execute(ValueHolder context) throws ActionException {
		// Captured before the dialog opens, so the callback converts the location as it was when
		// the command ran, not whatever is current when the user answers.
		final NavigationState location = app.getNavigation().currentLocation();

		app.showConfirmDialog(CMsg.lookup("convertToTaskHandler.conformationDialog.title"),
				CMsg.lookup("convertToTaskHandler.conformationDialog.message"), new ObjectConsumer() {
					@Override
					public void accept(Object obj) {
						ConvertToTaskOperation operation = new ConvertToTaskOperation(location);
						ConvertToTaskCommand.this.app.runOperation(operation, null);
					}
	    	     }, null);
	}

	@Override
	protected OperationDescriptor createFilter() {
		return new StatefulOperation() {
			@Override
			public void fillInfo(OperationMenuInfo info) {
				info.enabled = true;
			}

			// This transactional check decides availability; fillInfo always reports enabled, so
			// this test is the one that filters the command out.
			@Override
			protected boolean evaluateInTransaction(
					OperationStatus context, Transaction transaction)
					throws DataException {
				return ConvertToTaskOperation.canConvert(
						context.node, transaction);
			}
		};
	}
}
