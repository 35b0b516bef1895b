/*
 * Command that starts a ToggleCollapsedStateJob on the controller. Its filter accepts any non-null
 * state whose view is not flat. The separate enablement, ExpandLabelUpdater, only refreshes
 * labelText, and its evaluation always returns false. It picks the expand label when
 * TaskFlags.isCompleted is true for the current folder and the collapse label otherwise. It uses
 * the default label when there is no transaction, no state, or a flat view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.event.ToggleCollapsedStateJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ExpandCollapseAction extends LabeledNavCommand {

	public void execute(ValueHolder parameter) throws ActionException {
		new ToggleCollapsedStateJob(controller).resetProgress();
	}

	protected OperationDescriptor createFilter() {
		return new AbstractNavigationFilter() {
			public boolean accepts(NavigationState state) {
				return state != null &&
				       !state.getDataView().isFlat();
			}
		};
	}

	protected OperationDescriptor createEnablement() {
		return new ExpandLabelUpdater();
	}

	class ExpandLabelUpdater extends StatefulOperation {
		public void fillInfo(OperationMenuInfo info) {
			info.enabled = true;
			// Sets the menu paths to the single entry jla:cl.
			info.paths = new String[] { "jla:cl" };
		}

		protected boolean evaluateInTransaction(
				OperationStatus status, Transaction tx) throws DataException {
			NavigationState state = status.node;
			if( tx != null &&
			    state != null &&
			    !state.getDataView().isFlat() ) {

				String key =
					com.fensalix.bfolders.app.TaskFlags.isCompleted(tx, state.getFolder()) ?
						"cmd.defaultAction.label.expand" :
						"cmd.defaultAction.label.collapse";

				labelText = CMsg.lookup(key);
			}
			else {
				labelText = CMsg.lookup("cmd.defaultAction.label.default");
			}
			// Every branch returns false; this method's effect is the labelText it sets.
			return false;
		}
	}
}
