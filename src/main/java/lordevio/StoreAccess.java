/*
 * Interface for a chunk store that is opened and closed, runs transactions, and moves chunks in
 * and out by a kind byte, with most bulk calls taking a progress monitor and a comment. It also
 * reports the root id, the total size and a VersionVector of chunks, and allows raw byte writes at
 * a position.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;

import java.io.IOException;
import java.util.List;

public interface StoreAccess {
	public void open() throws IOException, BaseException;

	public void close() throws BaseException, IOException;

	/**
	 * Start a new transaction.
	 */
	public void beginTransaction(IProgressMonitor monitor, String comment) throws BaseException, IOException;

	public VersionVector getChunkList() throws BaseException, IOException;

	public void removeChunks(List serials,byte kind, IProgressMonitor monitor, String comment) throws BaseException, IOException;

	public void putChunks(List entries,byte kind, IProgressMonitor monitor, String comment) throws BaseException, IOException;

	public UniqueID getRootId() throws BaseException, IOException;

	public long getSize() throws BaseException, IOException;

	public List getChunks(List entries,byte kind, IProgressMonitor monitor, String comment) throws BaseException, IOException;

	/**
	 * pos is an int, so raw writes can only target offsets up to 2^31 - 1.
	 */
	public void writeAt(int pos, byte[] buf) throws IOException, BaseException;

	public List listChunks(VersionVector list, byte kind, IProgressMonitor monitor, String comment) throws BaseException,
			IOException;

	public StateSnapshot.SnapshotBody fetchChunks(List list, byte kind, IProgressMonitor monitor, String comment) throws BaseException, IOException;

	public void flush2();
}
