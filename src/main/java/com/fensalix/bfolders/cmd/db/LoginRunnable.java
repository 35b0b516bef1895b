/*
 * Logs into the database with a password and records the outcome in the public loggedIn flag. A
 * database that needs an upgrade is upgraded with the same password and counts as logged in. Each
 * wrong password raises a persisted guessing count. Once a configured limit is reached the app is
 * reset. Otherwise, after five failures each further failure adds a 30-second wait.
 */
package com.fensalix.bfolders.cmd.db;

import com.fensalix.bfolders.base.BaseController;

import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.LoginException;

public class LoginRunnable extends ProgressOperation {

	/**
	 * Read by the caller after execution; it is reset to false at the start of each run.
	 */
	public boolean loggedIn;
	private String password;

	public LoginRunnable(String password) {
		this.password = password;
	}

	@Override
	public void doExecute(IProgressMonitor monitor) throws Exception {
		this.loggedIn = false;
		// When already logged in, the run succeeds without touching the guessing count.
		if(BaseController.getDatabase().isLoggedInLocally()) {
			this.loggedIn = true;
			return;
		}
		else {
			try {
				BaseController.getDatabase().logIn(password, false);
				loggedIn = true;
				// The guessing count serves as the failed-attempt counter and is cleared on
				// success.
				app.savePasswordGuessingCount(0);
			}
			catch(DatabaseNeedsToBeUpgraded ex) {
				try {
					BaseController.getDatabase().upgrade(password, false, monitor, CMsg.lookup("loginRunnable.upgradingDatabase"),
							CMsg.lookup("op.commit.descr"));
				}
				catch(BaseException e) {
					// A failed upgrade reports the error and leaves loggedIn false.
					app.handleError(e);
					return;
				}
				loggedIn = true;
				app.savePasswordGuessingCount(0);
			}
			catch(LoginException e) {
				app.savePasswordGuessingCount(app.getPasswordGuessingCount() + 1);
				int limit = SyncManager.getInstance().getLimit();
				// Integer.MAX_VALUE means no attempt limit is configured.
				boolean limitEnabled = limit != Integer.MAX_VALUE;
				// Example: with a limit of 3, the third failure makes the count 3, which locks.
				boolean locked = limitEnabled && app.getPasswordGuessingCount() >= limit;
				if(limitEnabled) {
					int left = limit - app.getPasswordGuessingCount();
					String message = String.format(CMsg.lookup("loginRunnable.attemptsLeft"), left);
					// With a limit, the error shows the attempts left; for example, limit 10 after
					// 4 failures shows 6.
					e = new LoginException(message);
				}
				if(locked) {
					app.post(new Runnable() {
						@Override
						public void run() {
							app.reset();
						}
					});

				}
				else if(app.getPasswordGuessingCount() > 5) {
					// The sixth failure waits 30 seconds and the seventh 60. This path does not
					// report the error itself.
					int delay = (app.getPasswordGuessingCount() - 5) * 30;
					monitor.beginTask(CMsg.lookup("loginRunnable.passwordGuessingProtection"), delay);
					// One-second steps advance the monitor once per second. An interrupt only cuts
					// the current step short, and the loop carries on.
					for(int ic = 0; ic < delay; ic++) {
						try {
							Thread.sleep(1000);
						}
						catch(InterruptedException ignore) {
							// ignore
						}
						monitor.worked(1);
					}
					monitor.done();
				}
				else {
					app.handleError(e);
				}
			}
		}
	}

}
