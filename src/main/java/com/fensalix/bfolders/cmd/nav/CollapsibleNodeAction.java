/*
 * Toggle command built with false. It is offered only when the status is already enabled and the
 * node has a tree data view that is not in edit mode. It reports itself as checked and enabled in
 * the menu info.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.nav.NavigationState;

public class CollapsibleNodeAction extends NavToggleCommand {

	public CollapsibleNodeAction() {
		super(false);
	}

	protected OperationDescriptor createFilter() {
		return new OperationDescriptor() {
			public void fillInfo(OperationMenuInfo info) {
				info.checked = true;
				info.enabled = true;
			}

			public boolean evaluate(OperationStatus status) {
				// A disabled status returns false at once, before the node is looked at.
				if( status.enabled ) {
					NavigationState state = status.node;
					if( state != null && state.getDataView().isTree() &&
							 !status.node.isEditMode() ) return true;
				}
				return false;
			}
		};
	}
}
