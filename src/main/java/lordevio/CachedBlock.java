/*
 * Holds one block of a property's bytes, either in memory or as a stored slot plus a length.
 * getData loads missing bytes from the owner's store when a positive slot is known, and write and
 * read move the 12-byte reference in the same order.
 */
package lordevio;

import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class CachedBlock {
    boolean loaded;
    long length;
    byte[] data;
    Property owner;
    int slot;

    CachedBlock(Property owner) {
        this.owner = owner;
    }

    void clear() {
        data = null;
        slot = -1;
        owner = null;
        length = 0;
    }

    byte[] getData() throws StorageException {
        // With no bytes and a slot of 0 or below there is nothing to load, so the block is
        // reported as corrupt.
        if (data == null) {
            if (slot > 0) {
                // lazily loads the block's bytes from storage into this block
                owner.item.store.database.readBlob(this);
            } else {
                throw new RecordCorruptionException();
            }
        }
        return data;
    }

    boolean needsWrite() {
        return loaded || slot == 0;
    }

    long getLength() {
        return length;
    }

    void setData(byte[] value) {
        loaded = true;
        data = value;
        // A null value fails here with NullPointerException, after loaded and data were already
        // set.
        length = data.length;
    }

    void write(DataOutputStream out) throws StorageException {
        try {
            out.writeLong(getLength());
            // Length goes first, then slot, which is the order read consumes them in.
            out.writeInt(slot);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
    }

    void read(DataInputStream in) throws StorageException {
        try {
            length = in.readLong();
            slot = in.readInt();
        } catch (EOFException e) {
            throw new ItemCorruptionException(e);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
    }
}
