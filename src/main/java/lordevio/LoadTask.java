/*
 * Task that runs the delegate's getChunks with its stored arguments on the executor thread,
 * placing the returned list in the owner's shared result field for the waiting caller.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

import java.util.List;

class LoadTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final List items;
	final byte mode;
	final IProgressMonitor monitor;
	final String taskName;
	LoadTask(BackgroundSyncStore owner, List items, byte mode, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.items = items;
		this.mode = mode;
		this.monitor = monitor;
		this.taskName = taskName;
	}	
	@Override
	public void run() throws Exception {
		owner.result = owner.delegate.getChunks(items, mode, monitor, taskName);
	}
}
