/*
 * Pairs a UniqueID with a long version for stream I/O: write emits the serialized id and then the
 * 8-byte version, and read consumes them in that order. clone shares the same id reference.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.StorageException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VersionedId {
	public UniqueID id;
	public long version;
	
	public VersionedId(UniqueID id, long version) {
		this.id = id;
		this.version = version;
	}
	
	public void write(DataOutputStream str) throws IOException, StorageException  {
		id.serialize(str);
		str.writeLong(version);
	}
	
	@Override
	public Object clone() {
		return new VersionedId(id, version);
	}
	
	public static VersionedId read(DataInputStream str) throws IOException, StorageException {
		UniqueID id = UniqueID.deserialize(str);
		long version = str.readLong();
		return new VersionedId(id, version);
	}
}
