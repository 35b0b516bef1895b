/*
 * Manages a single-file store laid out as a fixed header, then a table of 13-byte record
 * descriptors, then the record bytes. The header holds a version byte, a record count, 128 bytes
 * of caller data, and count and total fields. create or open must run first: both take an
 * exclusive file lock and register the file in a process-wide list, and close undoes both.
 * Descriptors map record ids to file offsets and sizes, and readData and writeData then move bytes
 * at those offsets. Count and total are cached in fields, with -1 meaning not yet read.
 */
package lordevio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;

public class RecordFile {

    /**
     * This is a constant false, so the checks it guards in writeRecordHeader and setHeaderData
     * never run.
     */
    static final private boolean _assert = false;

    static final private int HEADER_DATA_SIZE = 128;

    static final private byte VERSION = 1;

    /**
     * One descriptor entry is an 8-byte offset, a 1-byte flags field and a 4-byte size.
     */
    static final private int RECORD_SIZE = 13;

    /**
     * Each header field is placed after the previous one: version at 16, record count at 17,
     * caller data at 21, count at 149, total at 153 and one reserved byte at 157, so the
     * descriptor table starts at 158.
     */
    static final private long VERSION_OFFSET = 16;
    static final private long VERSION_FIELD_OFFSET = VERSION_OFFSET;
    static final private long RECORD_COUNT_OFFSET = VERSION_FIELD_OFFSET + 1;
    static final private long DATA_OFFSET = RECORD_COUNT_OFFSET + 4;
    static final private long COUNT_OFFSET = DATA_OFFSET + HEADER_DATA_SIZE;

    static final private long TOTAL_OFFSET = COUNT_OFFSET + 4;
    static final private long RESERVED_OFFSET = TOTAL_OFFSET + 4;

    static final private long HEADER_END_OFFSET = RESERVED_OFFSET + 1;

    static final private int BUFFER_SIZE = 2048;

    /* --------------------------------------------------------------------------------
     *  Static Data Members
     * --------------------------------------------------------------------------------
     */
    static ArrayList openFiles = new ArrayList(1);

    /* --------------------------------------------------------------------------------
     *  Private data members
     * --------------------------------------------------------------------------------
     */
    private File file;

    private RandomAccessFile randomAccessFile;

    private FileChannel channel;

    private FileLock lock;

    private int recordCount;

    private int count = -1;

    private int total = -1;

    /* --------------------------------------------------------------------------------
     *  Utility Methods for read/write operations
     * --------------------------------------------------------------------------------
     */

    private void writeTotal( int total ) throws IOException {
        randomAccessFile.seek(TOTAL_OFFSET);
        randomAccessFile.writeInt(total);
    }

    private long recordOffset( int id ) {
        // Entries are packed right after the header, so id 2 sits at 158 + 2 * 13 = 184.
        long offset = RECORD_SIZE * id;
        offset += HEADER_END_OFFSET;
        return offset;
    }


    private int readTotal() throws IOException {
        randomAccessFile.seek(TOTAL_OFFSET);
        return randomAccessFile.readInt();
    }

    private int readCount() throws IOException {
        randomAccessFile.seek(COUNT_OFFSET);
        return randomAccessFile.readInt();
    }

    private void initialize() throws IOException {
        // Descriptor 0 is placed just past the table for all recordCount entries, with a size of
        // 1024; for example, recordCount 10 gives offset 158 + 130 = 288.
        long offset = offsetOf(recordCount);
        RecordDescriptor rec = new RecordDescriptor();

        rec.setOffset(offset);
        rec.setSize(1024);
        rec.setId(0);

        writeRecordHeader(rec);
        // Count and total both start from the id just given to descriptor 0.
        writeCount(rec.getId());
        writeTotal(rec.getId());
    }

    void writeCount( int count ) throws IOException {
        randomAccessFile.seek(COUNT_OFFSET);
        randomAccessFile.writeInt(count);
        // Keeps the cached value in step with the file, so getCount needs no read.
        this.count = count;
    }

    public void open( File file ) throws IOException, StorageException2 {
        // A second open or create on the same instance is refused until close runs.
        if (randomAccessFile != null) throw new IllegalStateException();
        try {
            lockFile(file);
            randomAccessFile.seek(RECORD_COUNT_OFFSET);
            recordCount = randomAccessFile.readInt();
            randomAccessFile.seek(VERSION_OFFSET);
            if (randomAccessFile.readByte() != VERSION) {
                throw new StorageException2("unknown version");
            }
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    public void create( File file, int recordCount ) throws IOException {
        if (randomAccessFile != null) throw new IllegalStateException();
        try {
            lockFile(file);
            randomAccessFile.seek(VERSION_OFFSET);
            randomAccessFile.writeByte(VERSION);
            // Version, record count and initialize must run in this order, since initialize places
            // descriptor 0 using the record count just set.
            setRecordCount(recordCount);
            initialize();
        } catch (Throwable e) {
            close();
            throw e;
        }
    }

    public long offsetOf( int id ) {
        long offset = RECORD_SIZE * id;
        offset += HEADER_END_OFFSET;
        return offset;
    }

    /* --------------------------------------------------------------------------------
     *  Closes the file
     * --------------------------------------------------------------------------------
     */
    public void close() {

        // Resetting the -1 markers makes getCount and getTotal read the header again after the
        // next open.
        count = -1;
        total = -1;

        // Lock, channel and file are released in turn, and an IOException on one is only printed,
        // so the rest still get closed.
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lock = null;
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            channel = null;
        }

        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }

        // Removing the file from the list lets this or another instance in the process open it
        // again.
        if (file != null) {
            synchronized (openFiles) {
                openFiles.remove(file);
                file = null;
            }
        }
    }

    /* --------------------------------------------------------------------------------
     *  Utility method to force a sync and ensure file is flushed
     * --------------------------------------------------------------------------------
     */
    public void sync2() throws IOException {
        // Forces written bytes down to the storage device through the file descriptor.
        randomAccessFile.getFD().sync();
    }

    /* --------------------------------------------------------------------------------
     * Attempts to lock the file and ensure that it isn't already open
     * --------------------------------------------------------------------------------
     */
    private void lockFile( File file ) throws IOException {
        // The shared list catches a second open of the same file within this process, where
        // tryLock would throw instead of returning null; tryLock covers other processes.
        synchronized (openFiles) {
            if (openFiles.contains(file)) {
                throw new IllegalArgumentException("file already opened in the same process");
            }

            // this.file is set only after the duplicate check, so the close that follows a
            // rejection cannot remove the other instance's entry.
            this.file = file;
            randomAccessFile = new RandomAccessFile(file, "rw");
            channel = randomAccessFile.getChannel();
            lock = channel.tryLock();

            // A null lock means another process holds the file; the handles just opened are closed
            // before throwing.
            if (lock == null) {
                channel.close();
                channel = null;
                randomAccessFile.close();
                randomAccessFile = null;
                throw new IllegalArgumentException("file already opened in another process");
            }

            openFiles.add(file);
        }
    }

    /* --------------------------------------------------------------------------------
     * Returns the count stored in the header, reading it from the file on first use.
     * --------------------------------------------------------------------------------
     */
    public int getCount() throws IOException {
        // -1 is the not-yet-read marker, so a stored value of -1 is read again on every call.
        if (count == -1) {
            count = readCount();
        }
        return count;
    }

    /* --------------------------------------------------------------------------------
     * Returns the total stored in the header, reading it from the file on first use.
     * --------------------------------------------------------------------------------
     */
    public int getTotal() throws IOException, StorageException2 {
        if (total == -1) {
            total = readTotal();
        }
        return total;
    }

    /* --------------------------------------------------------------------------------
     * Copies the whole file to the stream and restores the file pointer afterwards.
     * --------------------------------------------------------------------------------
     */
    public void copyTo( OutputStream out ) throws IOException {
        byte buffer[] = new byte[BUFFER_SIZE];
        // The file is streamed from byte 0 in 2048-byte chunks until read returns -1, and the
        // saved pointer is then restored.
        long old_offs = randomAccessFile.getFilePointer();

        randomAccessFile.seek(0);
        while (true) {
            int count = randomAccessFile.read(buffer, 0, BUFFER_SIZE);
            if (count == -1) break;
            out.write(buffer, 0, count);
        }
        randomAccessFile.seek(old_offs);
    }

    /**
     * Only the header field and the in-memory copy change; the descriptor table is neither resized
     * nor filled here.
     */
    public void setRecordCount( int count ) throws IOException {
        randomAccessFile.seek(RECORD_COUNT_OFFSET);
        randomAccessFile.writeInt(count);
        this.recordCount = count;
    }

    public byte[] getHeaderData() throws IOException {
        // This always returns 128 bytes, and readFully throws EOFException if the file ends before
        // the data area does.
        byte data[] = new byte[HEADER_DATA_SIZE];
        randomAccessFile.seek(DATA_OFFSET);
        randomAccessFile.readFully(data);
        return data;
    }

    void writeRecordHeader( RecordDescriptor rec ) throws IOException {

        if (_assert) {
            if ((rec.getId() < 0) || (rec.getId() >= recordCount))
                throw new AssertionError();
        }

        // Fields go out in the order readRecordHeader reads them: offset, flags, size.
        long offset = recordOffset(rec.getId());
        randomAccessFile.seek(offset);
        randomAccessFile.writeLong(rec.getRawOffset());
        randomAccessFile.writeByte(rec.getFlags());
        randomAccessFile.writeInt(rec.getSize());
    }

    public void setTotal( int total ) throws IOException {
        this.total = total;
        writeTotal(total);
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setHeaderData( byte[] data ) throws IOException {
        if (_assert) {
            if (data.length > HEADER_DATA_SIZE) throw new AssertionError();
        }
        // Callers must pass at most 128 bytes, since the length check is off. A longer array runs
        // into the count field at 149, and a shorter one leaves the remaining bytes unchanged.
        randomAccessFile.seek(DATA_OFFSET);
        randomAccessFile.write(data);
    }

    public byte[] readData( RecordDescriptor rec ) throws IOException {
        // The buffer length comes from the descriptor's size, and readFully throws EOFException if
        // the file ends before offset plus size.
        byte[] result = new byte[rec.getSize()];
        randomAccessFile.seek(rec.getOffset());
        randomAccessFile.readFully(result);
        return result;
    }

    void readRecordHeader( int id, RecordDescriptor rec ) throws IOException, RecordNotFoundException {

        // Ids past the table are rejected before any seek.
        if (id >= recordCount) {
            throw new RecordNotFoundException("ID=" + id);
        }

        long offset = recordOffset(id);
        randomAccessFile.seek(offset);
        long rawOffs = randomAccessFile.readLong();
        // The flags byte is read before the size because that is the order on disk, even though
        // the descriptor is filled in another order.
        byte flags = randomAccessFile.readByte();

        rec.setOffset(rawOffs);
        rec.setSize(randomAccessFile.readInt());
        rec.setFlags(flags);
        rec.setId(id);
    }

    public void writeData( RecordDescriptor record, byte[] data, int offset, int size ) throws IOException {
        // Writes size bytes of data, starting at offset, to the record's position; the record's
        // stored size is not checked against them.
        randomAccessFile.seek(record.getOffset());
        randomAccessFile.write(data, offset, size);
    }
}
