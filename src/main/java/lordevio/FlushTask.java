/*
 * Task that calls the delegate's beginTransaction with its stored monitor and task name on the
 * executor thread; it returns nothing.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

class FlushTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final IProgressMonitor monitor;
	final String taskName;
	FlushTask(BackgroundSyncStore owner, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.monitor = monitor;
		this.taskName = taskName;
	}	
	@Override
	public void run() throws Exception {
		owner.delegate.beginTransaction(monitor, taskName);
	}
}
