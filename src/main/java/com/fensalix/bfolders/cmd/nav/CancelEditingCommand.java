/*
 * Cancels editing at the current navigation location, and only acts when that location exists and
 * is in edit mode. A transient location first shows a confirmation dialog, and navigation is
 * reloaded only from that dialog's accept callback. Any other location in edit mode gets a
 * ClearCurrentFolderOperation posted for delayed execution.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.NonEmptySelectionOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class CancelEditingCommand extends NonEmptySelectionOperation {
	@Override
	public void execute(ValueHolder context) throws ActionException {
		NavigationState currentNavigationState = app.getNavigation()
				.currentLocation();
		if (currentNavigationState != null
				&& currentNavigationState.isEditMode()) {
			if (currentNavigationState.isTransient()) {							
				BaseController.getInstance().showConfirmDialog(
						CMsg.lookup("cancelEditingHandler.saveMessageDialog.title"),
						CMsg.lookup("cancelEditingHandler.saveMessageDialog.message"),
						new ObjectConsumer() {	
							@Override
							public void accept(Object obj) {
								// Runs only after the user accepts the dialog, so the location
								// stays as it is until confirmation.
								BaseController.getInstance().enqueue(new NavReloadTask(CancelEditingCommand.this.app), null);
							}
						}, ClearCurrentFolderOperation.class.getName());
			} else {
				BaseController.getInstance().postDelayed(new ClearCurrentFolderOperation());
			}
		}		
	}
}
