/*
 * Declares a file-backed store of byte-array records addressed by integer ids. Callers can open
 * and close it, add, read, replace and delete records, and reserve an id with allocateRecord to
 * fill later through setRecord. They can also count and enumerate records, dump the layout as
 * text, and copy the store to a stream. Failures come back as IOException, StorageException2, or
 * RecordNotFoundException for an unknown id.
 */
package lordevio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface RecordStore {
  public abstract void close() throws IOException;

  public abstract void sync() throws IOException;

  public abstract String dumpRecords() throws StorageException2, IOException;

  public abstract String dumpRecordsByOffset() throws StorageException2,
      IOException;

  public abstract int getRecordCount() throws StorageException2, IOException;

  public abstract int allocateRecord() throws StorageException2, IOException;

  public abstract int getMaxRecords();

  public abstract void open(File file) throws IOException, StorageException2;

  public abstract int addRecord(byte[] data, int offset, int length)
      throws IOException, StorageException2;

  public abstract void deleteRecord(int recordId)
      throws RecordNotFoundException, StorageException2, IOException;

  public abstract void setRecord(int recordId, byte[] newData, int offset,
      int length) throws IOException, RecordNotFoundException, StorageException2;

  public abstract byte[] getRecord(int recordId) throws IOException,
      RecordNotFoundException, StorageException2;

  public abstract int getOccupiedCount() throws IOException, StorageException2;

  public abstract RecordEnumerator enumerate() throws IOException,
      StorageException2;

  public abstract void writeTo(OutputStream out) throws IOException;

}
