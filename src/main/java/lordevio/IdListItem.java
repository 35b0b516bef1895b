/*
 * Captures a node's id plus the ids of its children in iteration order, and writes them after the
 * base fields as a count followed by each id; deserialize reads them back in that same order.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable list of ids
 */
class IdListItem extends BaseItem {
	private List ids = new ArrayList();

	public IdListItem(NodeImpl node) throws StorageException, UnsupportedOperationException {
		super(node);
		// Each child the iterator yields adds its UUID, so a node with no children gives an empty
		// list.
		NodeIterator ni = node.getChildIterator();
		while(ni.hasNext()) {
			NodeImpl child = ni.nextNodeSkipErrors();
			UniqueID id = child.getUUID();
			ids.add(id);
		}
	}
	
	public List getIds() {
		return ids;
	}

	@Override
	public void serialize2(DataOutputStream os, boolean info) throws StorageException, IOException {
		super.writeBase(os,info);

		// The count comes before the ids so deserialize knows how many to read; an empty list
		// writes just the int zero.
		int size = ids.size();
		os.writeInt(size);
		for(int i=0; i<size; i++) {
			UniqueID child = (UniqueID) ids.get(i);
			child.serialize(os);
		}
	}

	public static IdListItem deserialize(DataInputStream is, boolean info) throws StorageException, IOException {
		IdListItem result = new IdListItem();

		result.readBase(is,info);

		int size = is.readInt();
		// Needed because the private constructor path still has the field initializer, but this
		// makes the fresh list explicit before filling.
		result.ids = new ArrayList();

		for(int i=0; i<size; i++) {
			UniqueID child = UniqueID.deserialize(is);
			result.ids.add(child);
		}

		return result;
	}

	private IdListItem(){
	}
}
