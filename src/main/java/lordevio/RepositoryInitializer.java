/*
 * Migrates a version-1 store to layout version 2 in place. It reads the old repository node's
 * revision and UUID, creates the replica and ghosts nodes under the system node, gives the data
 * root its fixed UUID and adds the folders node beneath it. It then walks the folders subtree,
 * writing M: metadata derived from each node's old properties. The names, UUIDs and values written
 * match the constants in DatabaseLayout, so loadLayout can find the tree afterwards. A missing
 * node or property stops the migration with an exception.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.Calendar;

public class RepositoryInitializer {
	static void initialize(Session storage, IProgressMonitor monitor,
			String projectName) throws StorageException, PathNotFoundException, ValueFormatException, com.fensalix.db.exceptions.UnsupportedOperationException {
		NodeImpl root = storage.getRoot();
		
		NodeImpl system = root.getChildByName("jlc:sys");
		NodeImpl original = system.getChildByName("jlc:repository");
		long originalRev;
		originalRev = original.getRequiredProperty("jlc:rev").getLong();
		// The old repository UUID becomes the single replica id in every version entry written
		// below, and originalRev becomes the replica's own count entry.
		UniqueID originalId = original.getUUID();
		original.flush();
		
		NodeImpl replica = system.addChildNode("jlc:replica");
		replica.addMixinType("mix:referenceable");
		replica.setLongProperty("jlc:uc", 0L);
		replica.setLongProperty("jlc:version", 2L);
		// M:dr and M:dc are parallel arrays: the id at index 0 pairs with the count at index 0.
		replica.setMultiProperty("M:dr", new UniqueID[]{originalId}, 9);
		replica.setMultiProperty("M:dc", new Long[]{originalRev}, 3);
		NodeImpl ghosts = replica.addChildNode("jlc:ghosts");
		UniqueID ghostsuuid;
		ghostsuuid = UniqueID.createFromUUIDString("7f5ca7cb-0db0-4d7f-a230-a566b7b015d5");
		ghosts.setUUID(ghostsuuid);
		
		NodeImpl dataRoot = root.getChildByName("jlc:data");

		NodeImpl oldLocalUser = dataRoot.getChildByName("jlc:localuser");
		NodeImpl userdata  = oldLocalUser.getChildByName("jlc:userdata");
		oldLocalUser.getChildByName("jlc:appdata");
		NodeImpl folders = userdata.getChildByName("jla:folders");
		
		// move 'folders' to the new 'data' root
		dataRoot.setUUID(UniqueID.createFromUUIDString("a90d3c07-a5bc-4588-9b92-2781f3f197c2"));
		dataRoot.addMixinType(DatabaseLayout.MIX_REFERENCEABLE);
		dataRoot.addChildNode(folders);
		oldLocalUser.flush();
		
		// A fixed timestamp with count 0 serves as the data root's modification times and as the
		// folders node's creation time.
		Calendar dummy = Calendar.getInstance();
		dummy.set(2008, 12, 31);
		long dummyVal = dummy.getTimeInMillis();
		long dummyVer = 0l;
		
		dataRoot.setLongProperty("M:dm", dummyVal);
		dataRoot.setMultiProperty("M:dr", new UniqueID[]{originalId}, 9);
		dataRoot.setMultiProperty("M:dc", new Long[]{dummyVer}, 3);
		
		dataRoot.setLongProperty("M:cm", dummyVal);
		dataRoot.setMultiProperty("M:cr", new UniqueID[]{originalId}, 9);
		dataRoot.setMultiProperty("M:cc", new Long[]{dummyVer}, 3);
		
		if (monitor != null)
			monitor.beginTask(projectName, storage.getDatabase().getLastPageId());
		try{
			stampNode(folders, originalId, dummyVal, dummyVer, monitor);
		} finally{
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Copies jlc:mt into M:dm and M:pm, and jlc:rev into M:dc and M:pc. Example: mt 1000, rev 7
	 * and two children give M:dm = M:cm = M:pm = 1000 and M:dc = M:cc = M:pc = [7], while a leaf
	 * gets no M:c entries.
	 */
	private static void stampNode(NodeImpl node, UniqueID originalId,
			long dummyVal, long dummyVer, IProgressMonitor monitor) throws StorageException,
			PathNotFoundException, ValueFormatException {
		String name = node.getName();
		
		// preserve all values except createdtime, which we set based on the name of the thing
		Property pModTime = node.getRequiredProperty("jlc:mt");
		long modTime = pModTime.getLong();
		pModTime.flush();
		
		long created;
		// The folders node gets the fixed timestamp as creation time instead of a jlc:crt value.
		if ("jla:folders".equals(name))
			created = dummyVal;
		else{
			Property pCreatedTime = node.getRequiredProperty("jlc:crt");
			created = pCreatedTime.getLong();
			pCreatedTime.flush();
		}
		
		Property pRev = node.getRequiredProperty("jlc:rev");
		long rev = pRev.getLong();
		pRev.flush();
		
		// set counts etc, to move all our useful data over to next format
		node.setLongProperty("M:dm", modTime);
		node.setMultiProperty("M:dr", new UniqueID[]{originalId}, 9);
		node.setMultiProperty("M:dc", new Long[]{rev}, 3);

		if ( node.getChildIterator().getSize() > 0 ){
			node.setLongProperty("M:cm", modTime);
			node.setMultiProperty("M:cr", new UniqueID[]{originalId}, 9);
			node.setMultiProperty("M:cc", new Long[]{rev}, 3);
		}
		
		node.setLongProperty("M:pm", modTime);
		node.setMultiProperty("M:pr", new UniqueID[]{originalId}, 9);
		node.setMultiProperty("M:pc", new Long[]{rev}, 3);
		
		node.setLongProperty("jla:crt", created);
		
		// One unit of work per stamped node, counted against the last page id total set by
		// initialize.
		if (monitor != null)
			monitor.worked(1);

		NodeIterator i = node.getChildIterator();
		while (i.hasNext()){
			NodeImpl child = i.nextNodeSkipErrors();
			stampNode(child, originalId, dummyVal, dummyVer, monitor);
		}
	}
}
