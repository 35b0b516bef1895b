/*
 * Lets the user expand the folder at the current navigation location. checkEnabled gates both the
 * menu filter, which evaluates the status's node inside a transaction, and execute. execute
 * captures the current location, queues a read operation on the controller, and repeats the check
 * in that operation's transaction. Only then does it start a SetFolderCollapsedJob with false.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.event.SetFolderCollapsedJob;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Expands a navigation node
 */
public class ExpandNodeOperation extends NavigationAwareOperation {

	/**
	 * Requires a non-null state outside edit mode, a non-flat view and a transaction, and a folder
	 * that is not the view's root. The short-circuit order keeps getRoot from being called with a
	 * null tx. The root comparison uses reference identity.
	 */
	private boolean checkEnabled(final NavigationState state, Transaction tx)
		throws DataException {
		return
				state != null &&
				!state.isEditMode() &&
				!state.getDataView().isFlat() &&
				tx != null &&
				state.getFolder() != state.getDataView().getRoot(tx);
	}

	public void execute(ValueHolder parameter) throws ActionException {
		final NavigationState state = controller.getNavigation().currentLocation();
		ReadOperation op = new ReadOperation() {
			public void doInReadTransaction(
					Transaction tx, IProgressMonitor mon) throws Exception {
				// The state was captured when execute ran. This second check in the operation's
				// own transaction guards against it having changed since.
				if( !checkEnabled(state, tx) ) return;
				// The expanded state is stored as the folder's collapsed flag.
				new SetFolderCollapsedJob(state.getFolder(), false, app).resetProgress();
			}
		};
		controller.enqueue(op, null);
	}

	protected OperationDescriptor createFilter() {
		return new StatefulOperation() {
			public void fillInfo(OperationMenuInfo info) {
				info.enabled = true;
			}

			protected boolean evaluateInTransaction(
					OperationStatus status, Transaction tx) throws DataException {
				return checkEnabled(status.node, tx);
			}
		};
	}
}
