/*
 * Command that starts a DefaultActionJob on the controller and keeps its menu label matched to the
 * selection. The filter accepts a state that has a selected item and is not in edit mode. The
 * enablement, DefaultLabelUpdater, sets labelText and always returns false. It labels an item list
 * open, bookmarks and passwords openLocation, contacts sendEmail, and tasks toggleCompletedStatus.
 * Any other type gets edit, and the default label is used when there is no transaction or selected
 * item.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.event.DefaultActionJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class OpenDefaultAction extends LabeledNavCommand {

	public void execute(ValueHolder parameter) throws ActionException {
		new DefaultActionJob(controller).resetProgress();
	}

	protected OperationDescriptor createFilter() {
		return new AbstractNavigationFilter() {
			public boolean accepts(NavigationState state) {
				return state != null && 
				       state.getSelectedItem() != null &&
				       !state.isEditMode();
			}
		};
	}

	protected OperationDescriptor createEnablement() {
		return new DefaultLabelUpdater();
	}

	class DefaultLabelUpdater extends StatefulOperation {
		public void fillInfo(OperationMenuInfo info) {
			info.enabled = true;
		}

		protected boolean evaluateInTransaction(
				OperationStatus status, Transaction tx) throws DataException {
			NavigationState state = status.node;
			// Edit mode is not checked here, so the label is updated even when the filter would
			// reject the state.
			if( tx != null &&
			    state != null &&
			    state.getSelectedItem() != null ) {

				Object selected = state.getSelectedItem();

				// The item-list test comes first, so a list gets the open label whatever its
				// primary type.
				if( state.getDataView().isItemList(selected) ) {
					labelText = CMsg.lookup("cmd.defaultAction.label.open");
				}
				else {
					String type = tx.getPrimaryType(selected);
					if( "jla:Bookmark".equals(type) ) {
						labelText =
							CMsg.lookup("cmd.defaultAction.label.openLocation");
					}
					else if( "jla:Password".equals(type) ) {
						labelText =
							CMsg.lookup("cmd.defaultAction.label.openLocation");
					}
					else if( "jla:Contact".equals(type) ) {
						labelText =
							CMsg.lookup("cmd.defaultAction.label.sendEmail");
					}
					else if( "jla:Task".equals(type) ) {
						labelText = CMsg.lookup(
							"cmd.defaultAction.label.toggleCompletedStatus");
					}
					else {
						// Any primary type not named above, including a null one, falls through to
						// the edit label.
						labelText = CMsg.lookup("cmd.defaultAction.label.edit");
					}
				}
			}
			else {
				labelText = CMsg.lookup("cmd.defaultAction.label.default");
			}

			return false;
		}
	}
}
