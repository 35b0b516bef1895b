/*
 * Asks the user to confirm deleting the database and resets the controller when the confirm dialog
 * calls its consumer back. The consumer ignores the value passed to it, so any callback triggers
 * the reset.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DeleteDatabaseHandler extends AbstractNotifier {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.showConfirmDialog(CMsg.lookup("deleteDatabaseHandler.deleteDatabaseMessageDialog.title"), 
				CMsg.lookup("deleteDatabaseHandler.deleteDatabaseMessageDialog.message"), new ObjectConsumer() {
			@Override
			public void accept(Object object) {
				controller.reset();
			}
		}, null);
	}

}
