/*
 * Holds a backup file and, when run, passes it to the base controller's restoreBackup.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;

import java.io.File;

public class RestoreBackupRunnable implements Runnable {

	private File file;

	public RestoreBackupRunnable(File file) {
	    this.file = file;
    }

	@Override
	public void run() {
		BaseController.getInstance().restoreBackup(file);
	}
}
