/*
 * Menu command that runs a DeleteCompletedTasksOperation through the controller. It is enabled
 * only while the current node is a task list. The test is
 * DeleteCompletedTasksOperation.isTaskList, the same one the operation repeats when it runs.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DeleteCompletedTasksAction extends NavigationAwareOperation {

	public void execute(ValueHolder parameter) throws ActionException {
		controller.runOperation(new DeleteCompletedTasksOperation(), null);
	}

	protected OperationDescriptor createFilter() {
		return new StatefulOperation() {
			public void fillInfo(OperationMenuInfo info) {
				info.enabled = true;
			}

			protected boolean evaluateInTransaction(
					OperationStatus status, Transaction tx) throws DataException {
				// The transaction may be null here. isTaskList checks tx first and then returns
				// false, so the command stays disabled.
				return DeleteCompletedTasksOperation.isTaskList(status.node, tx);
			}
		};
	}
}
