/*
 * Holds two SnapshotBody values, each a list of VersionInfo entries and a list of EntryPair
 * values, and writes or reads a body in one fixed binary layout. The layout is an int count and
 * that many entries, then an int count and that many pairs, each pair being two VersionInfo
 * records in order. deserialize must read exactly what serialize wrote, so the two must change
 * together. The lists are raw and cast only when written, so a wrong element type fails with
 * ClassCastException during serialize.
 */
package lordevio;

import com.fensalix.db.exceptions.StorageException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class StateSnapshot {
    SnapshotBody first;
    SnapshotBody second;

    static class SnapshotBody {
        List entries = new ArrayList();
        List pairs = new ArrayList();

        public SnapshotBody(){

        }

        public void serialize(DataOutputStream dos) throws IOException, StorageException {
            int nOfEntries = entries.size();
            dos.writeInt(nOfEntries);
            for (int i = 0; i < nOfEntries; i++) {
                VersionInfo ve = (VersionInfo)entries.get(i);
                ve.serialize(dos);
            }
            int nOfPairs = pairs.size();
            dos.writeInt(nOfPairs);
            for (int i = 0; i < nOfPairs; i++) {
                EntryPair ep = (EntryPair)pairs.get(i);
                ep.serialize(dos);
            }
        }
        public static SnapshotBody deserialize(DataInputStream dis) throws IOException, StorageException {
            SnapshotBody body = new SnapshotBody();
            // A negative count makes new ArrayList throw IllegalArgumentException, and a zero
            // count yields an empty list.
            int nOfEntries = dis.readInt();
            body.entries = new ArrayList(nOfEntries);
            for (int i = 0; i < nOfEntries; i++) {
                VersionInfo ve = VersionInfo.deserialize(dis);
                body.entries.add(ve);
            }
            int nOfPairs = dis.readInt();
            body.pairs = new ArrayList(nOfPairs);
            for (int i = 0; i < nOfPairs; i++) {
                EntryPair ep = EntryPair.deserialize(dis);
                body.pairs.add(ep);
            }
            return body;
        }
    }

    static class EntryPair {
        VersionInfo first;
        VersionInfo second;

        public EntryPair(VersionInfo first, VersionInfo second) {
            this.first = first;
            this.second = second;
        }

        public void serialize(DataOutputStream dos) throws IOException, StorageException {
            first.serialize(dos);
            second.serialize(dos);
        }
        public static EntryPair deserialize(DataInputStream dis) throws StorageException, IOException {
            EntryPair e = new EntryPair();
            e.first = VersionInfo.deserialize(dis);
            e.second = VersionInfo.deserialize(dis);
            return e;
        }

        private EntryPair() {

        }
    }
}
