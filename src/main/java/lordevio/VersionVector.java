package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.StorageException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A version vector: a list of ids and their versions. Vectors can be compared
 * with each other as a partially ordered set.
 * <p/>
 * Note: this class is not synchronized.
 */
public class VersionVector {
    private List entries;

    public VersionVector(int initialCapacity) {
        entries = new ArrayList(initialCapacity);
    }

    public int size() {
        return entries.size();
    }

    public List getEntries() {
        return entries;
    }

    public List getIds() {
        List netIds = new ArrayList(entries.size());
        for (Iterator i = entries.iterator(); i.hasNext();) {
            VersionedId versionedId = (VersionedId) i.next();
            netIds.add(versionedId.id);
        }
        return netIds;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VersionVector netVersionVector = new VersionVector(entries.size());
        for (Iterator i = entries.iterator(); i.hasNext();) {
            netVersionVector.entries.add(((VersionedId) i.next()).clone());
        }
        return netVersionVector;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (Iterator i = entries.iterator(); i.hasNext();) {
            VersionedId entry = (VersionedId) i.next();
            buf.append('(');
            buf.append(entry.id);
            buf.append(':');
            buf.append(entry.version);
            buf.append(')');
        }
        return buf.toString();
    }

    public void write(DataOutputStream out) throws IOException, StorageException {
        int size = entries.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            VersionedId versionedId = (VersionedId) entries.get(i);
            ((VersionedId) versionedId).write(out);
        }
    }

    public void merge(VersionVector newVersionVector) {

        // Iterate across the entries of the new version vector
        //
        for (Iterator i = newVersionVector.getEntries().iterator(); i.hasNext();) {
            VersionedId newVersion = (VersionedId) i.next();

            // Find a matching id in this vector
            //
            VersionedId version = find(newVersion.id);
            if (version == null) {
                // No matching id - add
                //
                this.add((VersionedId) newVersion.clone());
            } else if (version.version < newVersion.version) {
                // Id exists, but new version is more recent
                //
                version.version = newVersion.version;
            }
        }
    }

    public static VersionVector read(DataInputStream inputSteam) throws IOException, StorageException {
        int size = inputSteam.readInt();
        VersionVector newVersionVector = new VersionVector(size);
        for (int i = 0; i < size; i++) {
            VersionedId vid = VersionedId.read(inputSteam);
            newVersionVector.entries.add(vid);
        }
        return newVersionVector;
    }

    public void add(VersionedId newVersionedId) {
        entries.add(newVersionedId);
    }

    public void set(UniqueID id, long version) {
        VersionedId vers = find(id);

        if (vers == null) {
            entries.add(new VersionedId(id, version));
        } else {
            vers.version = version;
            entries.remove(vers);
            entries.add(vers);
        }
    }

    public VersionedId find(UniqueID id) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            VersionedId vers = (VersionedId) i.next();
            if (vers.id.equals(id)) {
                return vers;
            }
        }
        return null;
    }

    /**
     * Returns 0 if equal, 1 if this vector is greater, -1 if the other one is greater
     * and 2 if both contain changes not in the other.
     */
    public int compare(VersionVector versionVector) {
        // alias to clarify syntax of the following
        //
        VersionVector thisVector = this;

        // Determine pair-wise equality
        //
        boolean thisEqual = true;
        boolean thisGreater = true;
        boolean otherGreater = true;
        int matchCount = 0;

        // Iterate over the entries of thisVector
        //
        for (Iterator i = entries.iterator(); i.hasNext();) {
            VersionedId thisVid = (VersionedId) i.next();
            VersionedId otherVid = versionVector.find(thisVid.id);

            if (otherVid == null) {
                // Right side is missing an ID
                //
                thisEqual = false;
            } else {
                matchCount++;
                if (otherVid.version > thisVid.version) {
                    // Right side has a newer version
                    //
                    thisEqual = false;
                    thisGreater = false;
                } else if (otherVid.version < thisVid.version) {
                    // Left side has newer version
                    //
                    thisEqual = false;
                    otherGreater = false;
                }
            }
        }

        if (thisVector.entries.size() > matchCount) {
            thisEqual = false;
            otherGreater = false;
        }
        if (versionVector.entries.size() > matchCount) {
            thisEqual = false;
            thisGreater = false;
        }

        if (thisEqual) {
            return 0;
        }

        if (thisGreater == otherGreater) {
            // Both contain changes not in the other
            //
            return 2;
        }

        if (thisGreater) {
            return 1;
        }

        // otherGreater
        //
        return -1;
    }
}
