/*
 * Asks the controller for a .jrb save target with a timestamp-based default name, and hands it to
 * BackupOperation by class name. The command is enabled only while the database is logged in
 * locally.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class BackupDatabaseHandler extends AbstractNotifier {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		String[] filters = new String[] { "*.jrb" };
		String defName = controller.getTimestamp() + ".jrb";

		controller.saveFilesTo(filters, defName, BackupOperation.class.getName());
	}

	@Override
	public boolean isEnabled() {
		return BaseController.getDatabase().isLoggedInLocally();
	}
}
