/*
 * Runs a TLS sync server that accepts one client connection at a time on a background thread and
 * answers a byte-coded request protocol against the host's Database. start binds an SSL server
 * socket to the params port and launches the accept loop in run. Each accepted socket gets fresh
 * data streams and an AsyncExecutor, and serveRequests then reads opcodes until the client sends
 * MSG_RECORD_HASHED. Login takes the database write lock and opens a TreeSyncStore session.
 * Heavier requests read their arguments synchronously, run as tasks on the executor and are
 * acknowledged at once, after which the client polls with MSG_SEND_LAST for progress, errors or
 * the value left in pendingResult.
 */
package lordevio;

import com.fensalix.db.Database;
import com.fensalix.db.IKeyManagerProvider;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Log;
import com.fensalix.db.SyncServerParams;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.StorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * A server that implements Database sync operations.
 */
public class SyncServer extends AbstractService implements Runnable {

	/**
	 * Used both as the accept timeout of the server socket and as one tick of the login delay, so
	 * a delay of N ticks lasts N seconds.
	 */
	static final int TIMEOUT_MS = 1000;
	/**
	 * Read timeout of an accepted client socket; a client silent this long makes readByte throw,
	 * which ends the session.
	 */
	static final int SOCKET_TIMEOUT_MS = 25000;
	static final int BUFFER_SIZE = 1024*32;
	
	/**
	 * Record-kind codes; MSG_RECORD_TYPED and MSG_RECORD_HASHED also act as the login and
	 * end-of-session opcodes in serveRequests, and all three select the item deserializer in a
	 * MSG_LIST_SESSION request.
	 */
	static final byte MSG_RECORD_PLAIN = 0;
	static final byte MSG_RECORD_TYPED = 1;
	static final byte MSG_RECORD_HASHED = 2;
	
	
	static final byte MSG_RETRY = 3;

	/**
	 * Polling opcodes: MSG_SEND_DEFAULT gets a bare success, MSG_SEND_LAST gets the status of the
	 * last queued task.
	 */
	static final byte MSG_SEND_DEFAULT = 9;
	static final byte MSG_SEND_LAST = 10;

	/**
	 * Opcodes whose arguments createTask reads and whose work runs on the executor thread.
	 */
	static final byte MSG_DELAYED_LOGIN = 11;
	static final byte MSG_LIST_BASIC = 12;
	static final byte MSG_LIST_RECORDS = 13;
	static final byte MSG_LIST_SESSION = 14;
	static final byte MSG_LIST_KEYS = 15;
	static final byte MSG_LIST_EXTRA = 16;
	
	/**
	 * Failures up to this count cost no delay; isTooManyFailures becomes true from the fourth
	 * consecutive failure.
	 */
	private final static int MAX_FREE_LOGIN_ATTEMPTS = 3;
	private final static int LOGIN_DELAY_FACTOR = 30; // seconds of delay per failed login beyond the free attempts

	private final static String LOG_TAG = "Serving a sync client";
	
	/**
	 * Pause between accept-loop iterations; the same value is passed to logOut.
	 */
	private final static int LOOP_PAUSE_MS = 500;
	private SSLServerSocketFactory sslSocketFactory;
	
	private SyncServerParams params;
	private SSLServerSocket serverSocket;

	private Thread thread;
	boolean running;

	/**
	 * Written by tasks on the executor thread and read by sendLastResult on the serving thread;
	 * runTask clears it before each submission.
	 */
	private Object pendingResult;
	/**
	 * Status of the current task; ProgressReporter writes its progress percentage into reasonCode.
	 */
	private ErrorStatus lastResult;

	private AsyncExecutor taskQueue;
	private TreeSyncStore currentSession;
	/**
	 * Per-connection flags reset at the top of serveRequests and read by its cleanup: this session
	 * logged the database in, holds its write lock, passed the password check.
	 */
	private boolean loggedInHere;
	private boolean databaseLocked;
	private boolean authenticated;

	/**
	 * Not reset per connection, so consecutive failures accumulate across clients until a
	 * successful login sets it back to zero.
	 */
	private int failedLoginCount;

	private IKeyManagerProvider keyManagerProvider;
	private DataInputStream input;
	private DataOutputStream output;
	private DatabaseHost databaseProvider;
	/**
	 * Set after a login reply; it guards notifyDisconnected so listeners get one disconnect per
	 * connect.
	 */
	private boolean sessionActive;
	
	private ProgressReporter progressMonitor = new ProgressReporter();
	
	/**
	 * Raw list of SyncListener, guarded by synchronizing on the list itself.
	 */
	ArrayList listeners = new ArrayList();
	
	public SyncServer(DatabaseHost databaseProvider, IKeyManagerProvider keyManagerProvider) {
		this.databaseProvider = databaseProvider;
		this.keyManagerProvider = keyManagerProvider;
	}

	/**
	 * Waits thirty one-second ticks per failure beyond the free attempts, reporting progress, then
	 * always throws LoginException so a polling client sees a login error. With failedLoginCount
	 * at 5 the delay is 30*(5-3)=60 ticks; at 3 or below it is zero or negative and the loop body
	 * never runs.
	 */
	class LoginDelayTask implements AsyncExecutor.AsyncTask {
				
		@Override
		public void run() throws Exception {
			int delay = LOGIN_DELAY_FACTOR*(failedLoginCount-MAX_FREE_LOGIN_ATTEMPTS);
			
			progressMonitor.beginTask("dalay",delay);

			try {
				for(int remaining=delay; --remaining >= 0;) {
					Thread.sleep(TIMEOUT_MS);
					progressMonitor.worked(1);
				}
			} finally {
				// Progress is set to 100 even when the sleep is interrupted.
				progressMonitor.done();
			}
			
			throw new LoginException();
		}
	}

	/**
	 * Runs listChunks for one version vector and keeps the returned value for sendLastResult.
	 */
	class SingleRequestTask implements AsyncExecutor.AsyncTask {
		
		final VersionVector request;
		final byte mode;
		
		public SingleRequestTask(VersionVector request, byte mode) {
			this.request = request;
			this.mode = mode;
		}

		@Override
		public void run() throws Exception {
			pendingResult = currentSession.listChunks(request,mode,progressMonitor,null);
		}
	}

	/**
	 * Hands the VersionInfo list to fetchChunks and keeps the returned value for sendLastResult.
	 */
	class ListRequestTask implements AsyncExecutor.AsyncTask {
		
		final List records;
		final byte mode;
		
		public ListRequestTask(List records, byte mode) {
			this.records = records;
			this.mode = mode;
		}

		
		@Override
		public void run() throws Exception {
			pendingResult = currentSession.fetchChunks(records,mode,progressMonitor,null);
		}
	}

	/**
	 * Passes the deserialized items to removeChunks; it stores nothing, so pendingResult stays
	 * null from runTask.
	 */
	class UpdateTask implements AsyncExecutor.AsyncTask {
		
		final List records;
		final byte mode;
		
		public UpdateTask(List records, byte mode) {
			this.records = records;
			this.mode = mode;
		}

		
		@Override
		public void run() throws Exception {
			currentSession.removeChunks(records,mode,progressMonitor,null);
		}
	}
	
	/**
	 * Looks up the UniqueID list through findItems and keeps the result.
	 */
	class DeleteTask implements AsyncExecutor.AsyncTask {
		
		final List keys;
		final byte mode;
		
		public DeleteTask(List keys, byte mode) {
			this.keys = keys;
			this.mode = mode;
		}

		
		@Override
		public void run() throws Exception {
			pendingResult = currentSession.findItems(keys,mode,progressMonitor,null);
		}
	}

	/**
	 * Calls beginTransaction on the session; after this opcode an authenticated session is left
	 * open by the serveRequests cleanup.
	 */
	class CommitTask implements AsyncExecutor.AsyncTask {

		@Override
		public void run() throws Exception {
			currentSession.beginTransaction(progressMonitor,null);
		}
	}


	/**
	 * Stores the VersionInfo list through putChunks; no result is kept.
	 */
	class PutTask implements AsyncExecutor.AsyncTask {
			
			final List records;
			final byte mode;
			
			public PutTask(List records, byte mode) {
				this.records = records;
				this.mode = mode;
			}

			
			@Override
			public void run() throws Exception {
				currentSession.putChunks(records,mode,progressMonitor,null);
			}
	}

	/**
	 * Turns progress calls into a percentage in lastResult.reasonCode, which sendLastResult
	 * reports while a task runs; it relies on runTask having set lastResult first.
	 */
	class ProgressReporter implements IProgressMonitor {
		
		float totalWork;
		int workDone;
		
		@Override
		public void beginTask(String taskName, int totalWork) {
			this.totalWork = (float)totalWork;
			this.workDone = 0;
			lastResult.reasonCode = 0;
		}
		
		@Override
		public void done() {
			lastResult.reasonCode = 100;
		}
		
		@Override
		public void worked(int work) {
			workDone += work;
			// For example 30 units done out of 60 gives 30/60.0*100 = 50.
			lastResult.reasonCode = (byte)(workDone/totalWork*100);
		}

		private ProgressReporter() {}
	}
		
	private void notifyDisconnected()  {
		synchronized(listeners) {
			for(Object o : listeners) ((SyncListener)o).onDisconnected();
		}
	}
	
	/**
	 * Reads one opcode at a time and dispatches it until the end opcode, flushing after each
	 * reply. A BaseException becomes an error reply and the loop continues, while an IOException
	 * ends the connection. Cleanup closes the session unless it is kept, logs out if this session
	 * logged in, releases the write lock and notifies listeners of the disconnect.
	 */
	private void serveRequests() throws IOException {
		boolean keepSession = false;
		try {
		
			loggedInHere = false;
			databaseLocked = false;
			authenticated = false;
			currentSession = null;
			
			for( boolean stop = false ;!stop; ) {
				
				byte code;

				try {
					code = input.readByte();
					switch(code) {
					case MSG_DELAYED_LOGIN:
						// Past the failure limit the request's arguments are consumed and only the
						// delay task runs.
						if(isTooManyFailures()) queueDelayedResponse();
						else handleRequest(code);
						break;
					case MSG_LIST_BASIC:
						handleRequest(code);
						break;
					case MSG_LIST_KEYS:
						handleRequest(code);
						break;
					case MSG_LIST_EXTRA:
						handleRequest(code);
						break;
					case MSG_LIST_RECORDS:
						handleRequest(code);
						// A commit by an authenticated client keeps currentSession open through
						// the cleanup below.
						keepSession = authenticated;
						break;
					case MSG_LIST_SESSION:
						handleRequest(code);
						break;
					case MSG_RECORD_TYPED:
						handleLogin();
						break;
					case MSG_SEND_DEFAULT:
						sendDefaultResult();
						break;
					case MSG_SEND_LAST:
						sendLastResult();
						break;
					case MSG_RECORD_HASHED:
						// The loop ends after this reply is flushed.
						stop = true;
						sendDefaultResult();
						break;
					case MSG_RETRY:
						// Past the failure limit the client gets success plus an empty version
						// vector instead of an error; otherwise an unauthenticated client gets a
						// login error.
						if(isTooManyFailures()) {
							VersionVector empty = new VersionVector(0);
							sendDefaultResult();
							empty.write(output);
						} else if(!authenticated) {
							throw new LoginException();
						} else sendSessionResult();
						break;
					default:
						throw new ProtocolException();
					}
				} catch(BaseException e2) {
					sendError(e2);
				}
				// Replies sit in a 32 KiB buffered stream, so without this flush the client would
				// keep waiting for them.
				output.flush();
			}
			
		} finally  {
			try {
				// Errors on close are ignored so the logout and the lock release still run.
				if(!keepSession && currentSession!=null) try { currentSession.close(); } catch(BaseException e) {}
				if(loggedInHere) {
					try {
						databaseProvider.getDatabase().logOut(LOOP_PAUSE_MS);
					} catch(Throwable unexpected) {
						Log.error(LOG_TAG, unexpected);
					}
				}
				if(databaseLocked) databaseProvider.getDatabase().releaseWriteLock();
			} finally {
				// Nested finally so listeners are told of the disconnect even if logout or lock
				// release throws.
				if(sessionActive) {
					sessionActive = false;
					notifyDisconnected();
				}
			}
		}
	}

	/**
	 * Reads a database id, a password length capped at BUFFER_SIZE and the password, checks the
	 * interop version and takes the write lock. It then logs the database in, or, if it is already
	 * logged in locally, checks the password against a new transaction. From the fourth
	 * consecutive failure the LoginException is swallowed: the reply is still success but
	 * authenticated stays false, so later requests run LoginDelayTask. A refusal set in params
	 * replaces the reply with an error.
	 */
	private void handleLogin() throws IOException, BaseException {
		int dbId = input.readInt();
		int length = input.readInt();
		if(length < 0 || length > BUFFER_SIZE) throw new ProtocolException();
		byte[] password = new byte[length];
		input.readFully(password);

		authenticated = false;
		boolean passwordAccepted = false;
		Database db = databaseProvider.getDatabase();
		db.checkInteropVersion(dbId);
		db.acquireWriteLock(LockingReason.SERVING_REMOTE_SYNC_REQUEST);
		// Recorded right after locking so the serveRequests cleanup releases the lock whatever
		// fails next.
		databaseLocked = true;
		try {
			if(!db.isLoggedInLocally()) {
				db.logIn(password,true);
				loggedInHere = true;				
				currentSession = db.createTransaction();
			} else {
				currentSession = db.createTransaction();
				if(!currentSession.isValidKey(password)) throw new LoginException(); 
			}
			failedLoginCount = 0;
			passwordAccepted = true;
		} catch(LoginException e) {
			failedLoginCount++;
			if(!isTooManyFailures()) throw e;
		} 
		if(params.shouldRefuseAllConnections) {
			throw new BaseException(params.reasonForRefusingAllConnections);
		}
		authenticated = passwordAccepted;
		sendDefaultResult();
		sessionActive  = true;
		notifyConnected();
	}
	
	private boolean isTooManyFailures() {
		return failedLoginCount > MAX_FREE_LOGIN_ATTEMPTS;
	}

	/**
	 * Consumes the arguments a MSG_DELAYED_LOGIN request carries, a version vector and a mode
	 * byte, so the next opcode is read at the right offset, then runs the delay instead of the
	 * request.
	 */
	private void queueDelayedResponse() throws IOException, StorageException {
		VersionVector.read(input);
		input.readByte();
		
		runTask(new LoginDelayTask());
	}

	/**
	 * Send back the basic response that indicates success.
	 * 
	 * @throws IOException
	 */
	private void sendDefaultResult() throws IOException {
		ErrorStatus.success().write(output);
	}
	
	/**
	 * Send back report on last result that contains either error or progress info.
	 * @throws IOException
	 */
	private void sendLastResult() throws IOException, StorageException {
		// An idle executor means the last task ended normally; a task that threw is reported by
		// isIdle as an InvocationTargetException whose cause becomes the error; otherwise the
		// running status with its progress is sent.
		ErrorStatus result = lastResult;
		try {
			if(taskQueue.isIdle()) result = ErrorStatus.success();
		} catch(InvocationTargetException e) {
			result = ErrorStatus.fromThrowable(e.getCause());
		}
		
		result.write(output);
		if(result.isSuccess()) writeResult(pendingResult);
	}
	
	
	/**
	 * Send back a success response followed by the version vector of the current session,
	 * or an error response.
	 * @throws IOException
	 */
	private void sendSessionResult() throws IOException {
		try {
			// The root is read before any reply, so a StorageException yields only an error reply
			// with no success in front of it.
			VersionVector result = currentSession.getStore().getRootItem();
			sendDefaultResult();
			result.write(output);
		} catch(StorageException e) {
			sendError(e);
		}
	}

	public void addListener(SyncListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	@Override
	public Object getParams() {
		return getServerParams();
	}
	@Override
	public boolean isStarted() {
		return running;
	}
	
	/**
	 * A thread run that listens to the single server socket and sits in a loop that tries to wait for an incoming connection.
	 */
	@Override
	public void run() {
		// Serves connections one after another on this single thread; while stopped it only
		// sleeps, which lets start reuse the thread. The accept timeout lets each pass re-read
		// running and the current socket.
		while(true) {
			try { 
				ServerSocket toAccept = null;
				synchronized(this) {
					// The socket is read under the same lock that start, stop and applyParams hold
					// while they replace it.
					if(running) toAccept = serverSocket;
				}
				if(toAccept!=null) {
					serveConnection(toAccept.accept());
				}

			} catch (SocketTimeoutException e)  {
				// no connection within the accept timeout; poll again
			} catch (SocketException e) {
				Log.error(LOG_TAG, e);
			} catch (IOException e) {
				Log.error(LOG_TAG, e);
			} catch(Throwable unaransabridged) {
				Log.error(LOG_TAG, unaransabridged);
			}			
		
			try { Thread.sleep(LOOP_PAUSE_MS); } catch (InterruptedException e) {}
			
		}
	}
	
	@Override
	public void setParams(Object o) throws IOException {
		applyParams((SyncServerParams)o);
	}
	
	@Override
	public synchronized void shutdown() {
		if(!isStarted()) return;
		stop();
	}
	
	/**
	 * Start the TCP socket listener if we have not yet done so. 
	 * This is an idempotent operation. Ok to call it twice. 
	 */
	@Override
	public synchronized void start() throws IOException {
		// The thread is created once and its loop never exits, so a later start only rebinds the
		// socket.
		if(running) return;
		if(!isSslReady()) initSsl();
		bindServerSocket();
		if(thread==null) {
			thread = new Thread(this);
			thread.setName("Sync Server");
			thread.setDaemon(true);
			thread.start();
		}
		// Set only after binding succeeds, so a bind failure leaves the server stopped.
		running = true;
		notifyStateChanged();
	}
	
	/**
	 * Stop server listening on TCP socket.
	 */
	@Override
	public synchronized void stop() {
		if(!running) return;
		try {
			// Closing the socket makes an accept blocked in run fail; that error is logged there.
			serverSocket.close();
		} catch(IOException e) {
		}
		running = false;
		notifyStateChanged(); 
	}
	
	private boolean isSslReady() {
		return sslSocketFactory!=null;
	}
	
	private void initSsl() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Only key managers are supplied; null trust managers and random source make the
			// context use its defaults. Algorithm and key errors are rethrown as Error.
			sc.init(keyManagerProvider.getKeyManagers(),null,null);
			sslSocketFactory = sc.getServerSocketFactory();
		} catch(NoSuchAlgorithmException e) {
			throw new Error(e);
		} catch(KeyManagementException e) {
			throw new Error(e);
		}
	}
			
	/**
	 * Attach the server socket for listening on to the local TCP port.
	 * 
	 * @throws IOException 
	 */
	private void bindServerSocket() throws IOException {
		SSLServerSocket oldSocket = serverSocket;
		// The previous socket is closed first so the same port can be bound again.
		if( oldSocket != null) oldSocket.close();
		
		serverSocket = (SSLServerSocket)sslSocketFactory.createServerSocket();

		
		// Takes effect only when set before bind.
		serverSocket.setReuseAddress(true);
		InetSocketAddress address = new InetSocketAddress(params.port);
		serverSocket.bind(address);
		serverSocket.setSoTimeout(TIMEOUT_MS);
		// Set on the listening socket so accepted sockets get this receive buffer size.
		serverSocket.setReceiveBufferSize(BUFFER_SIZE);
	}
	
	private void notifyConnected()  {
		synchronized(listeners) {
			for(Object o : listeners) ((SyncListener)o).onConnected();
		}		
	}

	public void removeListener(SyncListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Apply the given set of parameters to this server.
	 * This can cause resource initialization,
	 * restart server socket etc.
	 * 
	 * @param params
	 * @throws IOException 
	 */
	public synchronized void applyParams(SyncServerParams params) throws IOException {
		if(params==null) throw new IllegalArgumentException();
		// Equal params are ignored; new params on a running server restart it so the socket is
		// rebound to the new port.
		if(this.params!=null && this.params.equals(params)) return;
		
		if(running) {
			stop();
			this.params = params;
			start();
		} else {
			this.params = params;
		}
	}
	
	/**
	 * Create an AsyncTask based on the opcode and arguments read from message.
	 * Note that these tasks involve reading from the input stream.
	 * 
	 * @param requestCode
	 * @throws IOException
	 * @throws StorageException
	 */
	private AsyncExecutor.AsyncTask createTask(byte requestCode) throws IOException, StorageException {
		// Reads each request's arguments in wire order, generally a count, that many items, then a
		// mode byte. It must consume exactly what the client sent, since handleRequest calls it
		// even when the task will be replaced. A negative count makes the ArrayList constructor
		// throw IllegalArgumentException.
		switch(requestCode) {
		case MSG_LIST_BASIC: {
			int count = input.readInt();
			List records = new ArrayList(count);
			for(int i=0; i<count; i++) {
				records.add(VersionInfo.deserialize(input));
			}
			byte mode = input.readByte();
			return new ListRequestTask(records,mode);
		}
		case MSG_LIST_KEYS: {
			int count = input.readInt();
			List records = new ArrayList(count);
			for(int i=0; i<count; i++) {
				records.add(UniqueID.deserialize(input));
			}
			byte mode = input.readByte();
			return new DeleteTask(records,mode);
		}
		case MSG_LIST_EXTRA: {
			int count = input.readInt();
			List records = new ArrayList(count);
			for(int i=0; i<count; i++) {
				records.add(VersionInfo.deserialize(input));
			}
			byte mode = input.readByte();
			return new PutTask(records,mode);
		}
		case MSG_LIST_RECORDS: {
			return new CommitTask();
		}
		case MSG_LIST_SESSION: {
			// The kind byte picks one of three item deserializers and is passed on as the mode;
			// any other value raises AssertionError.
			byte size = input.readByte();
			int count = input.readInt();
			List records = new ArrayList(count);
			for(int i=0; i<count; i++) {
				BaseItem record;
				switch(size) {
				case MSG_RECORD_PLAIN:
					record = NodeProperties.deserialize(input, true);
					break;
				case MSG_RECORD_TYPED:
					record = ParentRef.deserialize(input, true);
					break;
				case MSG_RECORD_HASHED:
					record = IdListItem.deserialize(input, true);
					break;
				default: throw new AssertionError();				
				}
				records.add(record);
			}
			return new UpdateTask(records,size);
		}
		case MSG_DELAYED_LOGIN: {
			VersionVector records = VersionVector.read(input);
			byte mode = input.readByte();
			return new SingleRequestTask(records,mode);
		}
		default: throw new AssertionError();
		}
	}
	
	/**
	 * Serve a session over a connected socket.
	 * 
	 * @param socket 
	 * @throws IOException 
	 */
	private void serveConnection(Socket socket) throws SocketException, IOException {
		// Each connection gets its own streams and executor, stored in fields the handlers share.
		try {
			socket.setSoTimeout(SOCKET_TIMEOUT_MS);
			socket.setSendBufferSize(BUFFER_SIZE);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(),BUFFER_SIZE));
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream(),BUFFER_SIZE));
			taskQueue = new AsyncExecutor();
			taskQueue.start();
			serveRequests();
		} finally {
			// joinThread is called before the streams and socket close.
			taskQueue.joinThread();
			taskQueue = null;
			if(output!=null) output.close();
			if(input!=null) input.close();
			socket.close();
		}
	}
	
	public SyncServerParams getServerParams() {
		return params;
	}

	/**
	 * Implements the synchronous portion of served operations:
	 * the arguments are read here and the blocking work is handed
	 * to the thread of the task executor.
	 * 
	 * @param requestCode
	 * @throws IOException 
	 * @throws StorageException 
	 */
	private void handleRequest(byte requestCode) throws IOException, StorageException  {
		AsyncExecutor.AsyncTask task = createTask(requestCode);
		// Arguments are read in either case; an unauthenticated client gets the delay task instead
		// of its request.
		runTask(authenticated ? task : new LoginDelayTask());
	}
	
	/**
	 * Start the given task in the thread that executes blocking operations.
	 * 
	 * @param task
	 * @throws IOException
	 */
	private void runTask(AsyncExecutor.AsyncTask task) throws IOException {
		// Reset before submitting so polling never sees the previous task's status or result; the
		// success reply goes out without waiting for the task.
		lastResult = ErrorStatus.withReason();
		pendingResult = null;
		taskQueue.submit(task);
		sendDefaultResult();		
	}

	/**
	 * A List is written as its count followed by each element, VersionInfo through serialize and
	 * BaseItem through serialize2 with false; a SnapshotBody writes itself; null and other values
	 * write nothing.
	 */
	private void writeResult(Object pendingResult) throws IOException, StorageException {
		if(pendingResult instanceof List) {
			List list = (List)pendingResult;
			int count = list.size();
			output.writeInt(count);
			for(int i=0; i < count; i++) {
				Object o = list.get(i);
				if(o instanceof VersionInfo) {
					((VersionInfo)o).serialize(output);
				} else if(o instanceof BaseItem){
					((BaseItem)o).serialize2(output, false);
				} else throw new AssertionError();
			}
		} else if(pendingResult instanceof StateSnapshot.SnapshotBody) {
			((StateSnapshot.SnapshotBody)pendingResult).serialize(output);
		}
	}
	
	private void sendError(BaseException e) throws IOException {
		ErrorStatus.fromThrowable(e).write(output);
	}

	/**
	 * Called on the serving thread with the listener list locked, after a login reply and after
	 * connection cleanup.
	 */
	public interface SyncListener extends EventListener {

		public void onConnected();
		public void onDisconnected();
		
	}

}
