/*
 * Task that runs the delegate's fetchChunks with its stored arguments on the executor thread and
 * leaves the returned snapshot body in the owner's shared result field.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

import java.util.List;

class CompareTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final List items;
	final byte mode;
	final IProgressMonitor monitor;
	final String taskName;
	CompareTask(BackgroundSyncStore owner, List items, byte mode, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.items = items;
		this.mode = mode;
		this.monitor = monitor;
		this.taskName = taskName;
	}			
	@Override
	public void run() throws Exception {
		owner.result = owner.delegate.fetchChunks(items, mode, monitor, taskName);
	}
}
