/*
 * Task whose run closes the owning store's delegate on the executor thread.
 */
package lordevio;

class CommitTask2 implements AsyncExecutor.AsyncTask {
	final BackgroundSyncStore owner;
	CommitTask2(BackgroundSyncStore owner) {
		this.owner = owner;
	}	
	@Override
	public void run() throws Exception {
		owner.delegate.close();
	}
}
