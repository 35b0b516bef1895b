/*
 * Confirms with the user, then calls the controller's saveFiles with a .jrb filter and
 * RestoreBackupRunnable's class name. This mirrors how BackupDatabaseHandler reaches
 * BackupOperation. The dialog's value is ignored.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class RestoreBackupHandler extends AbstractNotifier {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.showConfirmDialog(CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.title"), 
				CMsg.lookup("restoreBackupHandler.restoreBackupMessageDialog.message"), new ObjectConsumer() {
			@Override
			public void accept(Object object) {
				controller.saveFiles(new String[] { "*.jrb" }, RestoreBackupRunnable.class.getName());
			}
		}, null);

	}

}
