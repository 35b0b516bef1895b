/*
 * Wraps a TreeSyncStore so each data-moving call runs as a task on one AsyncExecutor thread while
 * the caller polls until it finishes. Each call wraps its arguments in a task object and hands it
 * to runWithPolling. Tasks that return data store it in the shared result field, which the caller
 * reads right after the wait. getRootId, getSize and getChunkList bypass the executor and call the
 * delegate on the caller's thread.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.StorageException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * This storeAccess runs commands on a background thread and polls until they finish
 */
public class BackgroundSyncStore implements StoreAccess {

	public static interface Flusher {
		public void flush() throws BaseException, IOException;
	}

	private static final int FLUSH_INTERVAL_MS = 12500;
	
	private static final float BACKOFF_FACTOR = 1.1F;
	
	private static final int MAX_POLL_MS = 200;
	
	private static final int MIN_POLL_MS = 5;
	
	/**
	 * List of commands to be executed in thread
	 */
	AsyncExecutor executor;
	
	/**
	 * Shared storeAccess
	 */
	TreeSyncStore delegate;
	
	/**
	 * Result of the last executed task
	 */
	Object result;
	
	/**
	 * Called from the waiting caller's thread during long tasks; anything it throws is swallowed.
	 */
	Flusher flusher;
	
	/**
	 * @param delegate
	 * @param flusher
	 */
	public BackgroundSyncStore(TreeSyncStore delegate, Flusher flusher) {
		this.flusher = flusher;
		this.delegate = delegate;
		executor = new AsyncExecutor();
		// The worker thread starts here, so tasks can be submitted as soon as construction
		// returns.
		executor.start();
	}

	/**
	 * Unwraps a task failure: a BaseException, RuntimeException or Error cause is rethrown as is,
	 * and any other cause makes this return normally.
	 */
	private void rethrowCause(InvocationTargetException e) throws BaseException {
		if (e.getCause() instanceof BaseException) throw (BaseException)e.getCause();
		if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
		if (e.getCause() instanceof Error) throw (Error)e.getCause();
	}

	@Override
	public void removeChunks(final List items, final byte mode, final IProgressMonitor monitor, final String taskName) throws BaseException, IOException {		
		runWithPolling(new ApplyTask(this, items, mode, monitor, taskName));
	}
	
	@Override
	public UniqueID getRootId() throws BaseException {
		return delegate.getRootId();
	}

	@Override
	public long getSize() throws BaseException {
		return delegate.getSize();
	}
	
	@Override
	public void close() throws BaseException, IOException {
		runWithPolling(new CommitTask2(this));
	}

	/**
	 * Stops the background executor
	 */
	@Override
	public void flush2() {
		delegate.flush2();
		// Waits for the worker thread, then clears the executor, so this must follow the last call
		// that submits a task.
		executor.joinThread();
		executor = null;
	}

	@Override
	public void putChunks(final List list, final byte type, final IProgressMonitor monitor, final String taskName) throws BaseException, IOException {
		runWithPolling(new SaveTask(this, list, type, monitor, taskName));
	}

	@Override
	public List getChunks(final List svml, final byte mode, final IProgressMonitor monitor, final String taskName) throws BaseException, IOException {
		runWithPolling(new LoadTask(this, svml, mode, monitor, taskName));
		// LoadTask stored the delegate's list in result before the executor went idle.
		return (List) result;
	}

	@Override
	public VersionVector getChunkList() throws StorageException {
		return delegate.getChunkList();
	}

	private void runWithPolling(AsyncExecutor.AsyncTask task) throws BaseException, IOException {
		executor.submit(task);
		long lastTime = System.currentTimeMillis();
		// The pause grows 5, 6, 7 and so on by one while pause*1.1 truncates to no more than
		// pause+1, jumps from 20 to 22, and is capped at 200; pauses under 20 yield instead of
		// sleeping.
		int pause = MIN_POLL_MS;
		try {
			do {
				try {
					if (pause<20)
						Thread.yield();
					else 
						Thread.sleep(pause);
				} catch (InterruptedException e) {}
				// Only isIdle can throw InvocationTargetException in this block, which is how a
				// failed task reaches the caller.
				if (executor.isIdle()) break;
				
				// grow by at least one so truncation does not stall the backoff
				pause = Math.max(pause + 1, (int) (pause * BACKOFF_FACTOR));
				if (pause > MAX_POLL_MS) pause = MAX_POLL_MS;
				   
				// may be time to flush
				long now = System.currentTimeMillis();
				if (now-lastTime>FLUSH_INTERVAL_MS) {
					try {
						// Flush failures are ignored so they cannot abort the wait for the running
						// task.
						flusher.flush();
					} catch (Throwable e) { }
					lastTime = now;
				}
				
			} while (true);
		} catch (InvocationTargetException e) {
			rethrowCause(e);	
		}
	}


	@Override
	public StateSnapshot.SnapshotBody fetchChunks(final List list, final byte mode, final IProgressMonitor monitor, final String taskName) throws BaseException, IOException {
		runWithPolling(new CompareTask(this, list, mode, monitor, taskName));
		return (StateSnapshot.SnapshotBody) result;
	}

	@Override
	public List listChunks(final VersionVector fromDate, final byte mode, final IProgressMonitor monitor, final String taskName) throws BaseException, IOException {
		runWithPolling(new FindTask(this, fromDate, mode, monitor, taskName));
		return (List) result;
	}
	
	@Override
	public void beginTransaction(IProgressMonitor monitor, String taskName) throws BaseException, IOException {
		runWithPolling(new FlushTask(this, monitor, taskName));
	}

	@Override
	public void writeAt(int position, byte[] serverKey) throws IOException, BaseException {
		throw new AssertionError();
	}
	
	@Override
	public void open() throws IOException, BaseException {
		throw new AssertionError();		
	}
	
}
