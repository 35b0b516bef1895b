/*
 * Asks the user for a name in a text input dialog, then runs a SaveAsTemplateOperation with that
 * name through the controller. The menu filter enables the command only when
 * SaveAsTemplateOperation.canSaveAsTemplate accepts the status's node in the current transaction.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class SaveAsTemplateAction extends NavigationAwareOperation {

	public void execute(ValueHolder parameter) throws ActionException {
		// The dialog callback runs later, so it holds this reference to reach the action's
		// controller.
		final SaveAsTemplateAction that = this;
		controller.showTextInputDialog("",
				CMsg.lookup("saveAsTemplateHandler.newCardTemplate"),
				CMsg.lookup("itemType.titleProperty"),
				new ObjectConsumer() {
					public void accept(Object input) {
						// The dialog's input is cast to String and used as the template name as
						// is.
						String name = (String)input;
						SaveAsTemplateOperation op =
							new SaveAsTemplateOperation(name);
						that.controller.runOperation(op, null);
					}
				},
				null);
	}

	protected OperationDescriptor createFilter() {
		return new StatefulOperation() {
			public void fillInfo(OperationMenuInfo info) {
				info.enabled = true;
			}

			protected boolean evaluateInTransaction(OperationStatus status,
					Transaction tx) throws DataException {
				return SaveAsTemplateOperation.canSaveAsTemplate(status.node, tx);
			}
		};
	}
}
