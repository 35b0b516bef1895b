/*
 * Locks the database through the controller. On refresh, the enabled flag follows whether the
 * database is currently logged in locally.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class LogOutHandler extends AbstractNotifier {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.lockDatabase();
	}

	@Override
	public void refresh() {
		setEnabled(BaseController.getDatabase().isLoggedInLocally());
	}

}
