/*
 * Base for editors that record node changes through a shared DatabaseLayout and set dirty after
 * each recorded write. Every write helper calls layout.recordRevision with kind 0, 1 or 2.
 * writeRecord first creates a jlc:gh child under layout.ghostsNode that carries the source's UUID
 * and metadata, and writeReferenceable adds a mixin before recording three kinds. layout is not
 * assigned in this class.
 */
package lordevio;

import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;

public abstract class AbstractNodeEditor {
    protected DatabaseLayout layout;
    /** True if a write was performed */
    protected boolean dirty;

    protected void writeRecord(NodeImpl nodeImpl) throws StorageException {
        NodeImpl ghostNodeImpl = layout.ghostsNode.addChildNodeWithType("", "jlc:gh");
        try{
            // The storage library's UnsupportedOperationException, not java.lang's, is rethrown
            // unchecked as IllegalArgumentException.
            ghostNodeImpl.setUUID(nodeImpl.getUUID());
        }catch(com.fensalix.db.exceptions.UnsupportedOperationException e){
            throw new IllegalArgumentException(e);
        }


        // copy metadata entries to the ghost node
        MetadataPaths.saveEntries(ghostNodeImpl, MetadataPaths.loadEntries(nodeImpl, 0), 0);
        // Only the new child is recorded as a revision; the source node is just flushed
        // afterwards.
        writeProperty(ghostNodeImpl);

        try{
            nodeImpl.flush();
        }catch(com.fensalix.db.exceptions.UnsupportedOperationException e){
            throw new IllegalArgumentException(e);
        }
    }

    protected void writeProperty(NodeImpl property) throws StorageException {
        layout.recordRevision(property, 0);
        // Set only after recordRevision returns, so a StorageException leaves dirty unchanged.
        dirty = true;

    }

    protected void writeChild(NodeImpl child) throws StorageException {
        layout.recordRevision(child, 1);
        dirty = true;
    }

    protected void writeNode(NodeImpl node) throws StorageException {
        layout.recordRevision(node, 2);
        dirty = true;

    }

    protected void writeReferenceable(NodeImpl nodeImpl) throws StorageException {
        nodeImpl.addMixinType("mix:referenceable");
        writeProperty(nodeImpl);
        writeChild(nodeImpl);
        try {
            // If getItem throws, kinds 0 and 1 are already recorded and dirty is already true.
            writeNode(nodeImpl.getItem());
        } catch (ItemNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
