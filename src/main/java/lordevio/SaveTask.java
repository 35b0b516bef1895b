/*
 * Task that passes its stored list, mode, monitor and task name to the delegate's putChunks on the
 * executor thread; nothing is returned.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

import java.util.List;

class SaveTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final List items;
	final byte mode;
	final IProgressMonitor monitor;
	final String taskName;
	SaveTask(BackgroundSyncStore owner, List items, byte mode, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.items = items;
		this.mode = mode;
		this.monitor = monitor;
		this.taskName = taskName;
	}
	@Override
	public void run() throws Exception {
		owner.delegate.putChunks(items, mode, monitor, taskName);
	}
}
