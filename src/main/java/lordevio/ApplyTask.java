/*
 * Task that, when the background executor runs it, forwards its stored items, mode, monitor and
 * task name to the owning store's delegate removeChunks on the executor thread.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

import java.util.List;

class ApplyTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final List items;
	final byte mode;
	final IProgressMonitor monitor;
	final String taskName;
	ApplyTask(BackgroundSyncStore owner, List items, byte mode, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.items = items;
		this.mode = mode;
		this.monitor = monitor;
		this.taskName = taskName;
	}
	@Override
	public void run() throws Exception {
		owner.delegate.removeChunks(items, mode, monitor, taskName);
	}
}
