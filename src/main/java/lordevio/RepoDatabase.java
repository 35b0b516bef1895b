/*
 * Keeps a repository in one encrypted record file inside a directory. create() builds the file,
 * authenticates, writes the root node and a header record, while openWithPassword/openWithKey open
 * the file, authenticate and check the header. Nodes and blobs are stored as records whose first
 * byte tags their kind, written through DataOutputStream and read back by loadNodeFromKey,
 * loadNodeInto and readBlob. One Session is attached while the database is open, and its non-null
 * field is the open flag that create, openDatabase and deleteDir check. close() disposes that
 * session and closes storage. Low-level IOException, StorageException2 and RecordNotFoundException
 * are mostly rethrown as StorageIOException or DataCorruptionException.
 */
package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.NoDatabaseException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RepoDatabase {

    static final byte TAG_ROOT = 1;

    /**
     * The header's version byte must equal this on open, otherwise readHeader throws
     * UnsupportedDatabaseVersionException.
     */
    static final int CURRENT_VERSION = 1;

    /**
     * Written into the header at creation and compared on open; a mismatch, including an owner
     * that could not be decoded, raises LoginException.
     */
    static final String OWNER_NAME = "Sample.Q.Owner";

    /**
     * First byte of every node record; loadNodeInto and loadNodeFromKey reject records that start
     * with anything else.
     */
    static final byte TAG_NODE = 1;
    /**
     * First byte of every blob record; readBlob checks it and strips it before copying the
     * payload.
     */
    static final byte TAG_BLOB = 2;
    static final byte TAG_SPARE = 3;

    /**
     * Name of the data file inside dir, also used as the single entry name in exportZip.
     */
    private static final String DATA_FILE_NAME = "repo.srd";
    /**
     * Value given to the root node's jcr:primaryType property when the repository is created.
     */
    private static final String ROOT_NODE_NAME = "rep:root";

    /**
     * deleteDir removes the plain files directly inside this directory and then the directory
     * itself.
     */
    File dir;


    /**
     * Set by authenticate and cleared by close, so it is non-null exactly while the database is
     * open.
     */
    Session session;

    /**
     * Record id of the root node, taken from a freshly allocated record at creation or from
     * header.rootId on open.
     */
    NodeId rootKey;
    private EncryptedFile storage = new EncryptedFile();

    /**
     * Contents of record 1; writeTo and readFrom must keep the same field order: UTF owner, one
     * version byte, then a four-byte root id.
     */
    static class RepoHeader {
        String owner;
        int rootId;
        byte version;

        public void writeTo(DataOutputStream stream) throws IOException, StorageException {
            stream.writeUTF( owner );
            stream.writeByte( version );
            stream.writeInt( rootId );
        }

        public void readFrom(DataInputStream stream) throws IOException, StorageException {
            try {
                // An unreadable owner is left null and later fails the owner check
                owner = stream.readUTF();
            } catch (EOFException e) {
            } catch (UTFDataFormatException e) {
            }
            // These reads run even after a failed owner read; running out of bytes here throws
            // EOFException, which readHeader reports as StorageIOException.
            version = stream.readByte();
            rootId = stream.readInt();
        }
    }

    /**
     * Null until create or open fills it.
     */
    RepoHeader header;

    public RepoDatabase(File dir) {
        this.dir = dir;
    }

    private File dataFile() {
        return new File(dir, DATA_FILE_NAME);
    }

    /**
     * The first record added to the new file must get id 1, because the header always lives there;
     * a one-byte placeholder reserves it until writeHeader replaces it. A second record is then
     * allocated for the root node, the root gets its primary type, the header is written, and
     * session.save() commits whatever the session holds. Requires session to be set already, which
     * create does through authenticate.
     */
    private void createRepository() throws StorageException {
        int rootSlot;
        try {
            if ( storage.addRecord(new byte[] {0}, 0, 1) != 1 )
                throw new AssertionError();
            // readPageCount allocates a new record; its id becomes the root node key.
            rootSlot = readPageCount();
            rootKey = NodeId.ofId( rootSlot );
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        NodeImpl rootNode = NodeImpl.create(rootKey, session);
        try {
            rootNode.setProperty("jcr:primaryType", ROOT_NODE_NAME, 7);
        } catch (ValueFormatException e) {
            // The property value is a constant, so a format error here is treated as impossible.
            throw new AssertionError(e);
        }
        header = new RepoHeader();
        header.owner = OWNER_NAME;
        header.rootId = rootKey.getId();
        header.version = CURRENT_VERSION;
        writeHeader();
        session.save();
    }

    /**
     * Serializes the header in memory and replaces record 1 with one setRecord call; if record 1
     * does not exist, the result is DataCorruptionException.
     */
    private void writeHeader() throws StorageException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(baos);
            try {
                header.writeTo(ds);
                ds.flush();
                byte[] bytes = baos.toByteArray();
                storage.setRecord(1, bytes, 0, bytes.length);
            } finally {
                ds.close();
                baos.close();
            }
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        }
    }

    /**
     * Checks the owner before the version and only then takes the root id, so a wrong credential
     * or foreign file is reported as LoginException before any version complaint. A
     * StorageException2 from reading record 1 is also reported as LoginException rather than as
     * corruption.
     */
    private void readHeader() throws StorageException, LoginException, UnsupportedDatabaseVersionException {
        header = new RepoHeader();
        try {
            byte[] bytes = storage.getRecord(1);
            ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
            DataInputStream is = new DataInputStream(bs);
            try {
                header.readFrom(is);
                // A null owner, left by an undecodable string, fails this check too.
                if (!OWNER_NAME.equals(header.owner)) {
                    throw new LoginException();
                }
                if (CURRENT_VERSION != header.version) {
                    throw new UnsupportedDatabaseVersionException();
                }
                rootKey = NodeId.ofId( header.rootId );
            } finally {
                is.close();
                bs.close();
            }
        } catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        } catch (IOException e) {
            throw new StorageIOException(e);
        } catch (StorageException2 ex) {
            throw new LoginException();
        }
    }

    public File getDir() {
        return dir;
    }

    public EncryptedFile getStorage() {
        return storage;
    }

    /**
     * Each call allocates and consumes a new record and returns its id; commit uses it to give new
     * nodes their record ids.
     */
    int readPageCount() throws StorageException {
        try {
            return storage.allocateRecord();
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
    }

    /**
     * Refuses while a session is open. Only plain files are deleted, so a subdirectory makes the
     * final dir.delete() fail with StorageIOException; a directory that does not exist is left
     * alone.
     */
    public void deleteDir() throws StorageIOException {
        if (session != null) {
            throw new IllegalStateException();
        }
        if (dir.exists()) {
            File[] ls = dir.listFiles();
            if (ls != null) {
                for (int i = 0; i < ls.length; i++) {
                    File f = ls[i];
                    if (f.isFile()) {
                        if (!f.delete()) {
                            throw new StorageIOException("Cannot delete " + f.getName());
                        }
                    }
                }
            }
            if (!dir.delete()) {
                throw new StorageIOException("Cannot delete " + dir.getName());
            }
        }

    }

    /**
     * True only when dir exists, is a directory and has at least one entry; create requires false,
     * openDatabase requires true.
     */
    public boolean hasData() {
        return dir.exists() && dir.isDirectory() && dir.list().length > 0;
    }

    public void flushStorage() throws StorageIOException {
        try {
            storage.sync();
        }
        catch (IOException e) {
            throw new StorageIOException(e);
        }
    }

    public boolean isOpen() {
        return session != null;
    }

    /**
     * Also used on the failure paths of create and openDatabase: the session is disposed only if
     * present, session and rootKey are cleared so isOpen() turns false, and storage.close() runs
     * in every case.
     */
    public void close() {
        if ( session != null ) {
            session.dispose();
        }
        session = null;
        rootKey = null;
        storage.close();
    }

    /**
     * Occupied record count minus one, e.g. 5 occupied records give 4; an empty store gives -1.
     */
    public int getLastPageId() throws StorageException {
        int occupied2;
        try {
            occupied2 = storage.getOccupiedCount();
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
        return occupied2 - 1;
    }

    public byte[] getRawBytes() {
        return storage.getMasterKey();
    }

    /**
     * Copies length bytes into a zero-filled array rounded up past the next multiple of 16; an
     * exact multiple still gains a full block. Length 20 gives 20 + (16 - 4) = 32, length 32 gives
     * 48, length 0 gives 16.
     */
    byte[] padToBlock(byte[] src, int offset, int length) {
        int paddedLength = length + (16 - length  % 16);
        byte[] dest  = new byte[paddedLength];
        System.arraycopy( src, offset, dest, 0, length );
        return dest;
    }

    /**
     * Skips blocks that need no write. Slot 0 means the block has never been stored, so a new
     * record is added and its id kept in cb.slot; otherwise the existing record is overwritten. A
     * 3-byte block becomes a 4-byte record whose first byte is TAG_BLOB.
     */
    void writeBlob(CachedBlock cb) throws StorageException {
        if ( !cb.needsWrite() ) {
            return;
        }
        byte[] dataBytes = cb.data;
        int tagLen = dataBytes.length + 1;
        byte[] storeBytes = new byte[tagLen];
        storeBytes[0] = TAG_BLOB;
        System.arraycopy(dataBytes, 0, storeBytes, 1, dataBytes.length );
        try {
            if ( cb.slot == 0 ) {
                cb.slot = storage.addRecord( storeBytes, 0, tagLen );
            } else {
                storage.setRecord( cb.slot, storeBytes, 0, tagLen );
            }
        } catch (IOException e) {
            throw  new StorageIOException( e );
        }
        catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
    }

    /**
     * Slot 0 means the block was never stored, which is treated as impossible. The block is
     * cleared only after the record is deleted, so a failed delete leaves it unchanged.
     */
    void deleteBlob(CachedBlock cb) throws StorageException {
        if ( cb.slot == 0 )
            throw new AssertionError();
        try {
            storage.deleteRecord(cb.slot);
            cb.clear();
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        }
    }

    /**
     * Requires the record at cb.slot to start with TAG_BLOB and to carry exactly cb.length bytes
     * after the tag, e.g. cb.length 10 needs an 11-byte record; any other length gives
     * RecordCorruptionException. On success cb.data receives a new array holding the payload.
     */
    void readBlob( CachedBlock cb ) throws StorageException {
        byte[] val;
        try {
            val = storage.getRecord(cb.slot);
        } catch (RecordNotFoundException ex) {
            throw new RecordCorruptionException(ex);
        } catch (IOException e) {
            throw new StorageIOException(e);
        } catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        if ( val[0] != TAG_BLOB ) {
            throw new RecordCorruptionException();
        }
        long contentLength = val.length - 1;
        if ( contentLength != cb.length )
            throw new RecordCorruptionException();
        cb.data = new byte[(int) cb.length];
        System.arraycopy( val, 1, cb.data, 0, (int) cb.length);
    }

    /**
     * A String credential opens storage by password; any other value is cast to byte[] and used as
     * a key, so other types fail the cast. A rejected credential shows up as StorageException2 and
     * is reported as LoginException. A new Session is attached only after the storage accepts the
     * credential.
     */
    private <T> void authenticate(T cred) throws LoginException, StorageException {
        try {
            if ( cred instanceof String)
                storage.openWithPassword( (String) cred );
            else
                storage.openWithKey( (byte[]) cred );

            if (session != null) {
                throw new IllegalStateException();
            }
            session = new Session(this);
        } catch (StorageException2 ex) {
            throw new LoginException();
        }
    }

    /**
     * removeReferences runs before serialization. The record is the TAG_NODE byte followed by the
     * node's own writeTo output, and it replaces the record at the node's id; that record must
     * already exist, as commit ensures through readPageCount, otherwise RecordNotFoundException
     * becomes DataCorruptionException.
     */
    void writeNode( NodeImpl node ) throws StorageException {
        try {
            node.removeReferences();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream( baos );
            try {
                ds.write(TAG_NODE);
                node.writeTo( ds );
                byte[] bytes = baos.toByteArray();
                storage.setRecord(node.nodeId.getId(), bytes, 0, bytes.length);
            } finally {
                ds.close();
                baos.close();
            }
        } catch (IOException e) {
            throw new StorageIOException( e );
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        }
    }

    /**
     * The node is disposed only after its record has been deleted.
     */
    void deleteNode( NodeImpl node ) throws StorageException {
        try {
            storage.deleteRecord(node.nodeId.getId());
            node.dispose();
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        }
    }

    public boolean changePassword(String oldPassword, String newPassword) throws StorageException {
        try {
            return storage.changePassword(oldPassword, newPassword);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
        catch (IOException e) {
            throw new StorageIOException(e);
        }
    }

    /**
     * Reads length bytes starting at startOffset into an existing node object, so every reference
     * to that object sees the reloaded state.
     */
    private void readNodeInto( NodeImpl node, byte[] bytes, int startOffset, int length, Session session ) throws StorageException {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream( bytes, startOffset, length );
            DataInputStream ds = new DataInputStream( is );
            try {
                node.readFrom( ds );
            } finally {
                ds.close();
                is.close();
            }
        } catch (IOException e) {
            throw new StorageIOException( e );
        }
    }

    /**
     * Builds a new empty node, reads its state, and then sets nodeId, so the id comes from the
     * caller's key and not from the record bytes.
     */
    private NodeImpl parseNode(byte[] nodBytes, int startOffset, int length, NodeId key, Session session ) throws StorageException {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream( nodBytes, startOffset, length);
            DataInputStream ds = new DataInputStream( is );
            try {
                NodeImpl node = NodeImpl.createEmpty( session );
                node.readFrom( ds );
                node.nodeId = key;
                return node;
            } finally {
                ds.close();
                is.close();
            }
        } catch (IOException e) {
            throw new StorageIOException( e );
        }
    }

    /**
     * Reloads a stored node in place; Session.flush uses this to undo unsaved changes. An empty
     * record or a wrong tag byte is treated as corruption, and offset 1 skips the tag.
     */
    void loadNodeInto( NodeImpl node, Session session ) throws StorageException {
        try {
            byte[] nodBytes = storage.getRecord(node.nodeId.getId());
            if ( nodBytes.length == 0 ) {
                throw new DataCorruptionException();
            }
            if ( nodBytes[0] != TAG_NODE ) {
                throw new DataCorruptionException();
            }
            readNodeInto( node, nodBytes, 1, nodBytes.length - 1, session );
        } catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }

    }

    /**
     * Same checks as loadNodeInto, but returns a new node. An EOFException reaching this catch is
     * reported as corruption, and other IOExceptions as StorageIOException.
     */
    NodeImpl loadNodeFromKey(NodeId id, Session session) throws StorageException {
        try {
            byte[] nodBytes = storage.getRecord(id.getId());
            if ( nodBytes.length == 0 ) {
                throw new DataCorruptionException();
            }
            if ( nodBytes[0] != TAG_NODE ) {
                throw new DataCorruptionException();
            }
            NodeImpl node = parseNode( nodBytes, 1, nodBytes.length - 1, id, session );
            return node;
        } catch (RecordNotFoundException ex) {
            throw new DataCorruptionException(ex);
        } catch (EOFException e) {
            throw new DataCorruptionException(e);
        } catch (IOException e) {
            throw new StorageIOException(e);
        }
        catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        }
    }

    /**
     * Requires an empty or missing directory and no open session. The file is created with the
     * given password and then opened with that same password, so a LoginException here means the
     * new file cannot be read back, which is reported as corruption. On any failure the finally
     * block closes everything and deletes the directory with its files; on success the attached
     * session is returned.
     */
    public Session create(String passwordStr, int slotSizeKb, int slotCount, short featureBits) throws StorageException {
        if (hasData()) {
            throw new IllegalStateException();
        }
        if (session != null) {
            throw new IllegalStateException();
        }
        boolean completed = false;
        try {
            File file = dataFile();
            try {
                storage.createFile(file, slotSizeKb, slotCount, featureBits, passwordStr);
            } catch (IOException e) {
                throw new StorageIOException(e);
            }
            try {
                authenticate(passwordStr);
            } catch (LoginException e) {
                // Wrapped because create does not declare LoginException.
                throw new DataCorruptionException(e);
            }
            createRepository();
            completed = true;
            return session;
        } finally {
            if (!completed) {
                close();
                deleteDir();
            }
        }
    }

    public Session openWithPassword(String user, String passwordStr) throws StorageException, LoginException, UnsupportedDatabaseVersionException, NoDatabaseException {
        return openDatabase(passwordStr);
    }

    public Session openWithKey(String user, byte[] key) throws StorageException, LoginException, UnsupportedDatabaseVersionException, NoDatabaseException {
        return openDatabase(key);
    }

    /**
     * Order matters: the open-session check, then the data check (NoDatabaseException if the
     * directory is empty), opening the file, authenticating, and reading the header. If any step
     * fails, close() resets the session and storage so a later open can try again.
     */
    private <T> Session openDatabase(T val) throws StorageException, LoginException, UnsupportedDatabaseVersionException, NoDatabaseException {
        if (session != null) {
            throw new IllegalStateException();
        }
        if (!hasData()) {
            throw new NoDatabaseException();
        }
        boolean completed = false;
        try {
            File file = dataFile();
            try {
                storage.open(file);
            } catch (IOException e) {
                throw new StorageIOException(e);
            }
            authenticate(val);
            readHeader();
            completed = true;
        } catch (StorageException2 ex) {
            throw new DataCorruptionException(ex);
        } finally {
            if (!completed) {
                close();
            }
        }
        return session;
    }

    public boolean checkKey(byte[] key) {
        return storage.checkKey(key);
    }

    /**
     * Writes one zip entry named after the data file that holds storage.writeTo output;
     * try-with-resources closes the zip stream, which finishes the archive.
     */
    public void exportZip(String fileName) throws FileNotFoundException, IOException {
        try (ZipOutputStream zs = new ZipOutputStream( new BufferedOutputStream(new FileOutputStream(fileName)) )) {
            zs.putNextEntry( new ZipEntry(DATA_FILE_NAME));
            storage.writeTo(zs);
        }

    }

}
