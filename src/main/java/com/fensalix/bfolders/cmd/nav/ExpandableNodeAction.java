/*
 * Toggle command built with true. It is offered only when the status is already enabled and the
 * node has a tree view, is not in edit mode, and has a selected item. Unlike
 * CollapsibleNodeAction, it needs that selected item.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.nav.NavigationState;

public class ExpandableNodeAction extends NavToggleCommand {

	public ExpandableNodeAction() {
		super(true);
	}

	protected OperationDescriptor createFilter() {
		return new OperationDescriptor() {
			public void fillInfo(OperationMenuInfo info) {
				info.enabled = true;
				info.checked = true;
			}

			public boolean evaluate(OperationStatus status) {
				if( status.enabled ) {
					NavigationState state = status.node;
					if( state != null &&
					    state.getDataView().isTree() &&
					    !status.node.isEditMode() &&
					    status.node.getSelectedItem() != null ) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
