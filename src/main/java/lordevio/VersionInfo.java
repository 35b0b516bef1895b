/*
 * Holds a version vector with a size, a shared flag and an id, and writes them to a stream as
 * vector, size as a long, shared flag, then id; deserialize reads them in that same order into a
 * fresh instance.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.StorageException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class VersionInfo {
	UniqueID id;
	long size;
	VersionVector list;
	boolean shared;
	
	public VersionInfo(VersionVector list, UniqueID id, long size, boolean shared) {
		this.list = list;
		this.id = id;
		this.size = size;
		this.shared = shared;
	}

	public void serialize(DataOutputStream os) throws IOException, StorageException {
		list.write(os);
		os.writeLong(size);
		os.writeBoolean(shared);
		id.serialize(os);
	}
	
	/**
	 * @return Returns the item id.
	 */
	public UniqueID getId() {
		return id;
	}
	/**
	 * @return Returns the size.
	 */
	public long getSize() {
		return size;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {		
		// Copies the vector through its own clone but passes id, size and shared as they are, so
		// the copy shares the same UniqueID object.
		return new VersionInfo((VersionVector) list.clone(),id,size,shared);
	}

	/**
	 * @return Returns the shared.
	 */
	public boolean isShared() {
		return shared;
	}

	public static VersionInfo deserialize(DataInputStream is) throws StorageException, IOException {
		VersionInfo info = new VersionInfo();
		
		info.list = VersionVector.read(is);
		info.size = is.readLong();
		info.shared = is.readBoolean();
		info.id = UniqueID.deserialize(is);
		
		return info;
	}

	/**
	 * Used only by deserialize, which fills every field.
	 */
	private VersionInfo() {		
	}

	/**
	 * @return Returns the list.
	 */
	public VersionVector getList() {
		return list;
	}

	/**
	 * @param size The size to set.
	 */
	public void setSize(long size) {
		// Size is the only field with a setter; the list can still change in place through the
		// reference getList returns.
		this.size = size;
	}
}
