/*
 * Runs the create-new-item command for the item type a subclass returns from getItemType. For
 * "jla:Folder" it asks for a title in a text input dialog and runs a NewItemOperation with that
 * title. For any other type it builds a SetNavigationOperation and calls its run2 directly. The
 * filter marks the menu entry enabled. It evaluates to true only when a navigation node and a
 * transaction are present and the node's data view allows a child of this type in the node's
 * folder.
 */
package com.fensalix.bfolders.cmd.create;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.cmd.nav.NewItemOperation;
import com.fensalix.bfolders.cmd.nav.SetNavigationOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

import java.lang.reflect.InvocationTargetException;

public abstract class AbstractCreateNewItemHandler extends NavigationAwareOperation {

	private void showCreateFolderDialog() {
		controller.showTextInputDialog("", CMsg.lookup("abstractCreateNewItemHandler.newFolder"), 
				CMsg.lookup("abstractCreateNewItemHandler.folderTitle"), new ObjectConsumer() {
			@Override
			public void accept(Object object) {
				String title = (String)object;
				NewItemOperation op = new NewItemOperation(title, CMsg.lookup("abstractCreateNewItemHandler.newFolder"));
				controller.runOperation(op, null);
			}
		}, null);

	}

	@Override
	public void execute(ValueHolder params) throws ActionException {
		// If the controller is not ready, the command does nothing and reports nothing.
		if(controller.isReady()) {
			if("jla:Folder".equals(getItemType())) {
				showCreateFolderDialog();
			}
			else {
				ProgressOperation task = new SetNavigationOperation(getItemType(), controller);
				try {
                    // A null monitor is passed. Both checked failures go to the controller's error
                    // handler instead of escaping as an ActionException.
                    task.run2(null);
                } catch (InvocationTargetException e) {
	                controller.handleError(e);
                } catch (InterruptedException e) {
                	controller.handleError(e);
                }
			}
		}
	}

	public abstract String getItemType();

	@Override
	protected OperationDescriptor createFilter() {
		return new StatefulOperation() {

			@Override
			public void fillInfo(OperationMenuInfo op) {
				op.enabled = true;
			}

			@Override
			protected boolean evaluateInTransaction(OperationStatus status, Transaction transaction) throws DataException {
				NavigationState state = status.node;
				// The null checks come first so the short-circuit stops before the state or the
				// transaction is used.
				return (state != null && 
						transaction != null && 
						state.getDataView().canAddChild(status.node.getFolder(), getItemType(), transaction));
			}
		};
	}
}
