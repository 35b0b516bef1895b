/*
 * Client side of a request and reply protocol over one TLS socket. Each request writes an opcode
 * byte and its arguments, flushes, and reads a status through awaitReply. Long operations then
 * poll with opcode 10 until the peer reports success, and only then is any result payload read
 * from the same stream. All requests share one stream pair with no locking, so calls must run one
 * at a time. flush2 tears the connection down, and close, getRootId and getSize throw
 * AssertionError.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.PeerDatabaseException;
import com.fensalix.db.exceptions.SyncLogicException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class SslSyncConnection implements StoreAccess, BackgroundSyncStore.Flusher {
	private SSLSocket socket;
	private DataOutputStream out;
	private DataInputStream in;
	
	static final int CONNECT_TIMEOUT_MS = 10000;
	
	static final int BUFFER_SIZE = 32*1024;
	
	private static final String TRANSFER_TASK_NAME = "transferring data";
	
	/**
	 * Poll delay grows by 20 percent per wait with int truncation: 5, 6, 7, 8, 9, 10, 12 ms and so
	 * on, capped at 500.
	 */
	private static final float BACKOFF_FACTOR = 1.20f;
	private static final int MAX_POLL_DELAY_MS = 500;
	private static final int INITIAL_POLL_DELAY_MS = 5;

	public SslSyncConnection(String host, int port, KeyManager[] keyManagers) throws IOException{
		
        // The PeerTrustManager built from the key managers is the only trust manager given to the
        // TLS context, so it decides which peer certificates are accepted.
        TrustManager[] peerTrust = new TrustManager[] {
                new PeerTrustManager(keyManagers)
            };
        
        SSLContext sc;
        
        try {
            sc = SSLContext.getInstance("TLS");
			sc.init(null, peerTrust, new SecureRandom());
	        socket = (SSLSocket) sc.getSocketFactory().createSocket();
		} catch (NoSuchAlgorithmException e) {
			// should never happen
			throw new Error(e);
		} catch (KeyManagementException e) {
			// should really never happen
			throw new Error(e);
		}
        
        // The receive buffer is sized before connect so it applies from the start of the
        // connection.
        socket.setReceiveBufferSize(BUFFER_SIZE);
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
		// Every later read, including each poll reply, fails with a timeout after 25 seconds of
		// silence.
		socket.setSoTimeout(25000);
		socket.setSendBufferSize(BUFFER_SIZE);
		
		OutputStream os = new BufferedOutputStream(socket.getOutputStream(), BUFFER_SIZE);
		InputStream is = new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE);

		out = new DataOutputStream(os);
		in = new DataInputStream(is);
	}
	
	/**
	 * Reads one status record and hands it to rethrow; callers read any reply payload only after
	 * this returns.
	 */
	private void awaitReply() throws IOException, BaseException{
		ErrorStatus es = ErrorStatus.read(in);
		es.rethrow();
	}

	@Override
	public void open() throws IOException, BaseException {
		writeOpcode(2);
		out.flush();
		awaitReply();
	}

	@Override
	public void close() throws BaseException, IOException {
		throw new AssertionError();
	}

	@Override
	public UniqueID getRootId() throws BaseException, IOException {
		throw new AssertionError();
	}

	@Override
	public long getSize() throws BaseException, IOException {
		throw new AssertionError();
	}

	@Override
	public void writeAt(int index, byte[] value) throws BaseException, IOException {
		writeOpcode(1);
		out.writeInt(index);
		// Frame: opcode, index, length, bytes; a 10-byte value sends 1 + 4 + 4 + 10 = 19 bytes.
		out.writeInt(value.length);
		out.write(value);
		out.flush();
		awaitReply();
	}

	@Override
	public void beginTransaction(IProgressMonitor monitor, String projectName) 
		throws IOException, BaseException {
		writeOpcode(13);
		out.flush();
		// The first status acknowledges the request; pollUntilDone then waits for the transaction
		// to finish.
		awaitReply();
		pollUntilDone(monitor, projectName);
	}

	@Override
	public void flush() throws BaseException, IOException {
		writeOpcode(9);
		out.flush();
		awaitReply();
	}

	// every request starts with a single opcode byte
	private void writeOpcode(int opcode) throws IOException{
		// write(int) sends only the low eight bits, and nothing leaves the buffer until a flush.
		out.write(opcode);
	}
	
	@Override
	public void flush2() {
		try {

			// Each field is read into a local once and closed on its own; out is cleared only
			// after its close succeeds.
			OutputStream toClose = out;
			if (toClose != null){
				try {
					toClose.close();
					out = null;
				} catch (IOException e) {
					// still close the input stream and socket below
				}
			}

			InputStream is = in;
			if (is != null){
				is.close();
				in = null;
			}
			
			Socket s = socket;
			if (s != null){
				s.close();
			}

		} catch (IOException e) {
			// ah, screw it
		}
	}
	
	@Override
	public VersionVector getChunkList() throws IOException, BaseException{
		writeOpcode(3);
		out.flush();
		awaitReply();
		// The vector follows the success status on the stream.
		return VersionVector.read(in);
	}

	@Override
	public List listChunks(VersionVector remoteChunks, byte mode, IProgressMonitor monitor,
			String taskName) throws BaseException, IOException {
		writeOpcode(11);
		remoteChunks.write(out);
		// Reply after polling: an int count, then that many VersionInfo records; the monitor runs
		// the poll task first, then a fresh task sized by that count.
		out.writeByte(mode);
		out.flush();
		awaitReply();
		pollUntilDone(monitor, taskName);
		int size = in.readInt();
		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size);
		try{
			List list = new ArrayList(size);
			for (int i = 0; i < size; i++){
				list.add(VersionInfo.deserialize(in));
				if (monitor != null)
					monitor.worked(1);
			}
			return list;
		} finally{
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Each round sends opcode 10 and reads one status: success ends the loop, a status with a
	 * reason carries progress, and anything else goes to rethrow.
	 */
	private void pollUntilDone(IProgressMonitor monitor, String projectName) 
		throws IOException, SyncLogicException, LoginException, PeerDatabaseException, DatabaseLockedException {
		if (monitor != null)
			monitor.beginTask(projectName, 100);
		try{
			int delay = INITIAL_POLL_DELAY_MS;
			int progress = 0;
			while (true){
				writeOpcode(10);
				out.flush();
				ErrorStatus es = ErrorStatus.read(in);
				if (es.isSuccess())
					break;
				else if (es.isWithReason()){
					if (monitor != null){
						// reasonCode is taken as cumulative progress out of 100, so only the
						// difference is reported: codes 30 then 45 add 30 then 15 units.
						monitor.worked((es.reasonCode - progress));
						progress = es.reasonCode;
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
					}
					// Compound assignment converts the float product back to int, truncating: 9 *
					// 1.2 = 10.8 becomes 10.
					delay *= BACKOFF_FACTOR;
					if (delay > MAX_POLL_DELAY_MS)
						delay = MAX_POLL_DELAY_MS;
				} else
					es.rethrow();
			}
		} finally{
			if (monitor != null)
				monitor.done();
		}
	}

	@Override
	public void removeChunks(List list, byte mode, IProgressMonitor monitor,
			String taskName) throws BaseException, IOException {
		writeOpcode(14);
		// The mode byte precedes the count here, while putChunks, getChunks and fetchChunks send
		// it after the items; each order must match what the peer reads for that opcode.
		out.writeByte(mode);
		int size = list.size();
		out.writeInt(size);
		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size + 1);
		try{
			for (int i = 0; i < size; i++){
				BaseItem item = (BaseItem) list.get(i);
				item.serialize2(out, true);
				if (monitor != null)
					monitor.worked(1);
			}
			out.flush();
		} finally{
			if (monitor != null)
				monitor.done();
		}
		awaitReply();
		pollUntilDone(monitor, taskName);
	}

	@Override
	public void putChunks(List chunks, byte mode, IProgressMonitor monitor,
			String taskName) throws IOException, BaseException {
		writeOpcode(16);
		int size = chunks.size();
		out.writeInt(size);
		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size + 1);
		try{
			for (int i = 0; i < size; i++){
				VersionInfo vi = (VersionInfo) chunks.get(i);
				vi.serialize(out);
				if (monitor != null)
					monitor.worked(1);
			}
			out.writeByte(mode);
			out.flush();
		} finally{
			if (monitor != null)
				monitor.done();
		}
		awaitReply();
		pollUntilDone(monitor, taskName);
	}
	
	@Override
	public List getChunks(List ids, byte mode, IProgressMonitor monitor,
			String taskName) throws IOException, BaseException {
		writeOpcode(15);
		int size = ids.size();
		out.writeInt(size);
		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size + 1);
		try{
			for (int i = 0; i < size; i++){
				VersionInfo vi = (VersionInfo) ids.get(i);
				// Only each item's id is sent; the full VersionInfo is reattached to the matching
				// reply item below.
				vi.getId().serialize(out);
				if (monitor != null)
					monitor.worked(1);
			}
			out.writeByte(mode);
			out.flush();
		} finally{
			if (monitor != null)
				monitor.done();
		}
		
		awaitReply();
		
		pollUntilDone(monitor, taskName);
		
		int size2 = in.readInt();

		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size2);
		try{
			// The check sits inside the try so done still runs; reply items are matched to ids by
			// position, so count and order must agree with the request.
			if (size != size2)
				throw new ProtocolException();
			List list = new ArrayList(size2);
			for (int i = 0; i < size2; i++){
				// the mode selects which item type is read
				BaseItem bi;
				switch (mode){
				case 0:
					bi = NodeProperties.deserialize(in, false);
					break;
				case 1:
					bi = ParentRef.deserialize(in, false);
					break;
				case 2:
					bi = IdListItem.deserialize(in, false);
					break;
				default:
					// Any other mode fails here only on the first reply item, after the whole
					// request has gone out; an empty reply never reaches it.
					throw new AssertionError();
				}
				bi.setInfo((VersionInfo) ids.get(i));
				list.add(bi);
				if (monitor != null)
					monitor.worked(1);
			}
			return list;
		} finally{
			if (monitor != null)
				monitor.done();
		}
	}

	@Override
	public StateSnapshot.SnapshotBody fetchChunks(List chunksToAdd, byte modeV2, IProgressMonitor monitor,
			String projectName) throws IOException, BaseException, PeerDatabaseException, SyncLogicException, DatabaseLockedException {
		// Same framing as putChunks with opcode 12; after polling, the reply is a single
		// SnapshotBody instead of a list.
		writeOpcode(12);
		int size = chunksToAdd.size();
		out.writeInt(size);
		if (monitor != null)
			monitor.beginTask(TRANSFER_TASK_NAME, size + 1);
		try{
			for (int i = 0; i < size; i++){
				VersionInfo vi = (VersionInfo) chunksToAdd.get(i);
				vi.serialize(out);
				if (monitor != null)
					monitor.worked(1);
			}
			out.writeByte(modeV2);
			out.flush();
		} finally{
			if (monitor != null)
				monitor.done();
		}
		awaitReply();
		pollUntilDone(monitor, projectName);
		return StateSnapshot.SnapshotBody.deserialize(in);
	}
}
