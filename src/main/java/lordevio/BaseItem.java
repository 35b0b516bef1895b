/*
 * Base for items written to and read from data streams, holding a node id and an optional
 * VersionInfo. Each subclass writes with writeBase before its own fields, and its deserialize
 * calls readBase first; both sides must pass the same info flag or the stream falls out of step.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class BaseItem {
	private VersionInfo info;

	private UniqueID id;

	public BaseItem(NodeImpl node) throws StorageException, UnsupportedOperationException {
		this.id = node.getUUID();
	}
	
	public void setInfo(VersionInfo info) {
		this.info = info;
	}
	
	protected void writeBase(DataOutputStream os,boolean info) throws StorageException, IOException {
		id.serialize(os);
		// When the flag is true, info must already have been set through setInfo.
		if(info) this.info.serialize(os);		
	}
	
	public abstract void serialize2(DataOutputStream os,boolean info) throws StorageException, IOException;
	
	public VersionInfo getInfo() {
		return info;
	}
	
	public UniqueID getId() {
		return id;
	}
	
	/**
	 * Used only by subclass deserialize paths, which fill the fields through readBase.
	 */
	protected BaseItem() {}
	
	protected void readBase(DataInputStream is,boolean info) throws StorageException, IOException {
		id = UniqueID.deserialize(is);
		if(info) this.info = VersionInfo.deserialize(is);		
	}
	
}
