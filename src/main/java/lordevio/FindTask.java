/*
 * Task that runs the delegate's listChunks from its stored version vector, mode, monitor and name,
 * storing the returned list in the owner's shared result field for the waiting caller.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;

class FindTask implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	final VersionVector transaction;
	final byte mode;
	final IProgressMonitor monitor;
	final String taskName;
	FindTask(BackgroundSyncStore owner, VersionVector transaction, byte mode, IProgressMonitor monitor, String taskName) {
		this.owner = owner;
		this.transaction = transaction;
		this.mode = mode;
		this.monitor = monitor;
		this.taskName = taskName;
	}
	@Override
	public void run() throws Exception {
		owner.result = owner.delegate.listChunks(transaction, mode, monitor, taskName);
	}
}
