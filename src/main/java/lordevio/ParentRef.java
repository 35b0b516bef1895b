/*
 * Records a node's own id in the base fields and, separately, a parent id, writing the parent id
 * after the base fields and reading it back in the same order.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializable reference to parent entry.
 */
class ParentRef extends BaseItem {

	/**
	 * Parent id, separate from the node id that BaseItem holds and getId returns; set to NULL_ID
	 * for the data root, otherwise to the UUID of node.getItem().
	 */
	private UniqueID id;
	
	public ParentRef(NodeImpl node) throws StorageException, UnsupportedOperationException, ItemNotFoundException {
		super(node);
		
		// Root of db points to null
		if(node.getUUID().equals(DatabaseLayout.DATA_ROOT_ID))
			id = DatabaseLayout.NULL_ID;
		else
			id = node.getItem().getUUID();
	}
	
	/**
	 * Returns the parent id, not the node id from getId.
	 */
	public UniqueID getId2() {
		return id;
	}
	
	@Override
	public void serialize2(DataOutputStream os, boolean info) throws StorageException, IOException {		
		super.writeBase(os,info);
		
		id.serialize(os);
	}

	public static ParentRef deserialize(DataInputStream is, boolean info) throws StorageException, IOException {
		ParentRef result = new ParentRef();
		
		result.readBase(is,info);
		
		result.id = UniqueID.deserialize(is);
		
		return result;
	}

	private ParentRef() {		
	}
}
