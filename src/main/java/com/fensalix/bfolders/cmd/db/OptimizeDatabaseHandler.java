/*
 * After confirmation, enqueues an operation that makes the database forget deleted items inside a
 * transaction, then posts an info message with the count returned. The command is enabled only
 * while the database is logged in locally.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.InternalOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

import java.lang.reflect.InvocationTargetException;

public class OptimizeDatabaseHandler extends AbstractNotifier {

	@Override
	public void execute(ValueHolder params) throws ActionException {
		controller.showConfirmDialog(CMsg.lookup("optimizeDatabaseHandler.optimizeDatabaseMessageDialog.title"), 
				CMsg.lookup("optimizeDatabaseHandler.optimizeDatabaseMessageDialog.message"), new ObjectConsumer() {
			@Override
			public void accept(Object object) {
				// The dialog's value is ignored, and the operation is enqueued with a null
				// callback.
				controller.enqueue(new OptimizeDatabaseOperation(), null);
			}
		}, null);
	}

	@Override
	public boolean isEnabled() {
		return BaseController.getDatabase().isLoggedInLocally();
	}

	/**
	 * Static nested, so it holds no reference to the handler and works only with the transaction,
	 * the monitor and the inherited app.
	 */
	static class OptimizeDatabaseOperation extends InternalOperation {

		public OptimizeDatabaseOperation() {
	        super(false);
        }

		@Override
		protected void executeInTransaction(Transaction transaction, IProgressMonitor progress) throws DataException, InvocationTargetException {
			// count is final so the posted Runnable can capture it and format it into the
			// localized message.
			final int count = transaction.forgetDeletedItems(progress, CMsg.lookup("optimizeDatabaseHandler.optimizing"));
			app.post(new Runnable() {
				@Override
				public void run() {
					app.showInfoMessage(CMsg.lookup("optimizeDatabaseHandler.databaseOptimizedMessegeDialog.title"), 
							String.format(CMsg.lookup("optimizeDatabaseHandler.databaseOptimizedMessegeDialog.message"), count));
				}
			});
		}
	}
}
