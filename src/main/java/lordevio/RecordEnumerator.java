package lordevio;

import java.io.IOException;

/**
 * Cursor over occupied, non-reserved records in ascending id order. Check hasNext() before each
 * next call, otherwise IllegalStateException is thrown.
 */
public interface RecordEnumerator {
	/**
	 * Returns true if nextRecord() would succeed, false otherwise.
	 */
	public boolean hasNext();
	/**
	 * Returns next non-reserved occupied (used) record
	 * in the store file.
	 * @throws IOException
	 * @throws StorageException2
	 */
	public byte[] nextRecord() throws IOException, StorageException2;
	/**
	 * Same as nextRecord() except it returns not
	 * data stored in the record but its ID.
	 * The difference can be most noticeable when large
	 * records are involved as IDs are fixed length 
	 * and usually smaller records do not cause the
	 * same overhead as data does.
	 * Same comments as nextRecord() method has.
	 * @see RecordEnumerator#nextRecord()
	 * @throws StorageException2 
	 * @throws IOException 
	 */
	public int nextRecordId() throws IOException, StorageException2;
}
