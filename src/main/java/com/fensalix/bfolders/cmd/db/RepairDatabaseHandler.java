/*
 * After confirmation, enqueues a task that asks the database to check and repair itself and
 * collects problem reports into a list. With no reports it shows a database-OK message. Otherwise
 * it shows one message with a header line and each report on its own line. Both messages are
 * posted with priority 1000. Errors that reach the callback's onError are passed to the
 * controller's error handler.
 */
package com.fensalix.bfolders.cmd.db;

import app.async.ResultCallback;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ProgressTask2;
import com.fensalix.xwork.ValueHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class RepairDatabaseHandler extends AbstractNotifier {

	/**
	 * An inner class, not a static one, because run2 uses the enclosing handler's controller.
	 */
	class RepairDatabaseOperation implements ProgressTask2 {
		@Override
		public void run2(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
			try {
				ArrayList<String> reports = new ArrayList<String>();
				BaseController.getDatabase().repair(reports, progress, CMsg.lookup("repairDatabaseHandler.reapiringDatabase"), 
						CMsg.lookup("op.commit.descr"));
				// An empty list means the repair produced no problem reports.
				if(reports.size() == 0) {
					controller.postWithPriority(new Runnable() { @Override public void run() {
						controller.showInfoMessage(CMsg.lookup("repairDatabaseHandler.reportMessageDialog.title"), 
								CMsg.lookup("repairDatabaseHandler.reportMessageDialog.databaseOkMessage")); } }, 1000);
				}
				else {
					final StringBuilder report = new StringBuilder();
					// %n produces the platform line separator, so each report starts on its own
					// line in the dialog.
					final String newline = String.format("%n");
					report.append(CMsg.lookup("repairDatabaseHandler.reportMessageDialog.problemsFoundMessage"));
					for(String rep : reports) {
						report.append(newline);
						report.append(rep);
					}
					controller.postWithPriority(new Runnable(){ @Override public void run() {
						controller.showInfoMessage(CMsg.lookup("repairDatabaseHandler.reportMessageDialog.title"), 
								report.toString()); } }, 1000);
				}
			}
			catch(Exception e) {
				// Wrapping every exception, runtime ones included, keeps run2 within its declared
				// exceptions.
				throw new InvocationTargetException(e);
			}
		}
	}

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.showConfirmDialog(CMsg.lookup("repairDatabaseHandler.checkAndRepairDialog.title"), 
				CMsg.lookup("repairDatabaseHandler.checkAndRepairDialog.message"), new ObjectConsumer() {
			@Override
			public void accept(Object object) {
				controller.enqueue(new RepairDatabaseOperation(), new ResultCallback() {
					@Override
					public void onError(Throwable e) {
						controller.handleError(e);
					}

					@Override
					public void onSuccess() {
						// do nothing
					}});
			}
		}, null);
	}

	@Override
	public boolean isEnabled() {
		return BaseController.getDatabase().isLoggedInLocally();
	}

}
