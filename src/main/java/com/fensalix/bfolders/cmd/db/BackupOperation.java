/*
 * Writes a database backup to the chosen file, then posts an info message giving the new backup's
 * absolute path and its length in bytes.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;

import java.io.File;

public class BackupOperation extends ProgressOperation {

	private File destination;
	
	public BackupOperation(File destination) {
		this.destination = destination;
	}

	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
		// A missing parent folder is created first. If mkdirs fails, a SyncException aborts the
		// operation before any backup is attempted.
		if (!destination.getParentFile().exists()) {
			if (!destination.getParentFile().mkdirs()) {
				throw new SyncException(CMsg.lookup("backupOperation.failedDestinationFolderCreation"));
			}
		}
		File newDatabase = BaseController.getDatabase().backup(destination.getPath());
		final String message = String.format(CMsg.lookup("backupOperation.backUpDatabaseDialog.message"),
		                newDatabase.getAbsolutePath(), newDatabase.length());
		// The message text is built here, and showing the dialog is deferred through app.post.
		app.post(new Runnable() {
			@Override
			public void run() {
				app.showInfoMessage(CMsg.lookup("backupOperation.backUpDatabaseDialog.title"), message);
			}
		});
		// The monitor may be null, so done is called only when one is supplied.
		if (monitor != null) {
			monitor.done();
		}
	}
}
