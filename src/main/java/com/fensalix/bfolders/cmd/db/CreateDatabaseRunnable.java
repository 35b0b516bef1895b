/*
 * Creates a new database protected by the given password and logs into it, announcing the task to
 * the monitor with zero total work.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;

public class CreateDatabaseRunnable extends ProgressOperation {

	String password;
	
	public CreateDatabaseRunnable(String password) {
		this.password = password;
	}

	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
      // The monitor is used without a null check, so a caller must supply one.
      monitor.beginTask(CMsg.lookup("createNewDatabaseRunnable.creatingDatabase"), 0);
      BaseController.getDatabase().createNewDatabaseAndLogIn(password, false);
	}
}
