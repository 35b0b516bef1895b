package lordevio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Record store kept in one file. The descriptor area sits before the data blocks, and its end
 * moves when the record count grows. Id 0 is the service record.
 */
public class RecordStoreImpl implements RecordStore {
  private static final boolean $assertionsOff = true;
  private static final int MIN_FREE_RECORDS = 10;

	/**
	 * Defines the number of records the store file header
	 * will be extended by when fewer than MIN_FREE_RECORDS
	 * free record slots remain.
	 */
	private static final int GROWTH_STEP = 10000;

	private File file;
	private RecordTable table = new RecordTable();
	private RecordFile header = new RecordFile();

	/**
	 * Constructor of the class.
	 */
	public RecordStoreImpl() {
		super();
	}

	/**
	 * Sanity check that ensures that the store file contains
	 * a service record with #0.
	 * @throws IOException
	 */
	private void checkServiceRecord() throws IOException {
		// Service record is 1 byte long. Zero ID is reserved
		// for the service record.
		byte[] nothing = new byte[1];
		int id;
		
		try {
			id = appendRecord(nothing, 0, nothing.length);
		} catch(StorageException2 e) {
			throw new AssertionError(e);
		}
		
		// Any other id means the new file already had descriptors in use before the first append.
		if(id != 0)
			throw new AssertionError("Incorrect service record id");
	}

	/**
	 * Free slots are the capacity minus ids 0..getCount(). Example: with 100 slots, highest id 89
	 * leaves 10 free and nothing happens, but highest id 90 leaves 9 and calls grow().
	 */
	private void ensureFreeSpace() throws IOException, StorageException2 {
		if(header.getRecordCount() - header.getCount() - 1 < MIN_FREE_RECORDS) {
			grow();
		}
	}

	/**
	 * Enlarges the descriptor area by GROWTH_STEP slots. Data blocks lying below the new end of
	 * the area are first moved past it, so the added descriptors do not overlap record data.
	 */
	private void grow() throws StorageException2, IOException {
		int toAllocate = header.getRecordCount() + GROWTH_STEP;
		
		// The offset of the first data block after the end
		// of header after it is resized.
		long firstBlockOffset = header.offsetOf(toAllocate);
		
		// Check for any data blocks in the area between
		// current file end and the block system end
		// after resizing.
		long resizingAreaEndOffset = -1;
		RecordDescriptor rdesc;

		// First step: MOVE all allocated space inside of
		// the resized area.
		while ((rdesc = table.findRecordBefore(firstBlockOffset)) != null) {
			// Keeps the furthest old end, which bounds the span left empty by the moves.
			long end = rdesc.getOffset() + rdesc.getSize();
			if(end > resizingAreaEndOffset)
				resizingAreaEndOffset = end;
			// Moving a record assumes changing its offset descriptor
			// field to a new value and shifting data stored at
			// the old location to the new.
			table.moveRecord(rdesc, firstBlockOffset);
		}

		// Second step: RESIZE
		header.setRecordCount(toAllocate);

		// Third step: REPAIR
		// Create a free record that will fill the gap between
		// the initial resized area end and the data block end
		// after the gap that results from moving all data blocks
		// left to the area of expanded block system.
		if(resizingAreaEndOffset != -1) {
			// -1 means nothing was moved. Example: moved blocks ended at 5200 and the area now
			// ends at 5000, which gives a 200-byte free record at 5000.
			long allocatedAreaSize = resizingAreaEndOffset - firstBlockOffset;
			if(allocatedAreaSize > 0) {
				if ($assertionsOff || allocatedAreaSize <= Integer.MAX_VALUE)
					table.createRecordAt(firstBlockOffset, (int) allocatedAreaSize);
				else
					throw new AssertionError();
			}
		}
	}

	byte[] getHeaderBytes() throws IOException {
		return header.getHeaderData();
	}

	/**
	 * Closes the store file.
	 */
	public synchronized void close() throws IOException {
		// Clears file so create() or open() can be called again. Both also call this when they
		// fail.
		header.close();
		table.detach();
		file = null;
	}

	public synchronized void sync() throws IOException {
		header.sync2();
	}

	public synchronized String dumpRecords() throws StorageException2, IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n");
		int cnt = header.getCount();
		// getCount() is the highest id in use, so the bound is inclusive. The other id scans
		// follow the same rule.
		for(int i = 0; i <= cnt; i++) {
			try {
				RecordDescriptor rdesc = table.getRecordById(i);
				if(rdesc != null) {
					String s = "ID: " + i;
					// Reserved records have no data block, so only the flag is printed.
					if(rdesc.isReserved()) {
						s += " RESERVED\r\n";
					} else {
						s += 
							" Offset: " +
							rdesc.getOffset() +
							" Size: " + 
							rdesc.getSize() +
							" Occupied: " +
							(rdesc.isOccupied()
								? "yes"
								: "no") +
							"\r\n";
					}
					sb.append(s);
				}
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e);
			}
		}
		return sb.toString();
	}

	public synchronized String dumpRecordsByOffset() throws StorageException2, IOException {
		ArrayList recordsByOffset = new ArrayList();
		RecordDescriptor rdesc;
		int cnt = header.getCount();
		for(int i = 0; i <= cnt; i++) {
			try {
				rdesc = table.getRecordById(i);
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e);
			}
			if(rdesc == null || rdesc.isReserved())
				continue;
			recordsByOffset.add(rdesc);
		}
		// Sorted ascending by offset to show the block layout of the file.
		Collections.sort(recordsByOffset, new OffsetComparator(this));
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < recordsByOffset.size(); i++) {
			rdesc = (RecordDescriptor) recordsByOffset.get(i);
			sb.append(
				"ID: " + rdesc.getId() + 
				" Offset: " +
				rdesc.getOffset() +
				" Size: " + 
				rdesc.getSize() +
				" Occupied: " +
				(rdesc.isOccupied()
					? "yes"
					: "no") +
				"\r\n");
		}
		return sb.toString();
	}
	/**
	 * Returns the number of non-reserved record descriptors.
	 */
	public synchronized int getRecordCount() throws StorageException2, IOException {
		int count = 0;
		int cnt = header.getCount();
		// Starts at 0, so the service record is counted.
		for (int i = 0; i <= cnt; i++) {
			try {
				RecordDescriptor rd = table.getRecordById(i);

				if (rd != null && !rd.isReserved())
					count++;
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e);
			}
		}
		return count;
	}
	/**
	 * RESERVES a new record and returns the identifier of the 
	 * reserved record. There are actually no data written to 
	 * the newly allocated record. Data can later be stored in
	 * it by calling setRecord(int recordId, ...).
	 * @throws IOException 
	 */
	public synchronized int allocateRecord() throws StorageException2, IOException {
		// Growth comes first because table.allocateRecord() takes a new descriptor slot and fails
		// once ids reach the capacity.
		ensureFreeSpace();
		return table.allocateRecord();
	}
	/**
	 * Returns the number of records that can be kept 
	 * by the store file (including those currently in use).
	 * The method never throws.
	 */
	public synchronized int getMaxRecords() {
		return header.getRecordCount();
	}
	private int appendRecord(byte[] data, int offset, int length) 
			throws IOException, StorageException2, SyncFailedException 
	{
		// Done before any descriptor work, since a split or an appended block may need a new slot.
		ensureFreeSpace();

		RecordDescriptor rdesc = findFreeBlock(length);

		if (rdesc == null) {
			// if there is no unused free space in the 
			// storage media we allocate enough space 
			// on its tail. If the last record in the
			// store file is currently idle then it is
			// enough just to update its size.
			rdesc  = table.getLastRecord();
			// The tail block is resized in place when it is free. Otherwise a new block is
			// appended after it.
			if (!rdesc.isOccupied())
				table.setRecordSize(rdesc, length);
			else
				rdesc = table.appendBlock(length);
		} else if(rdesc.getSize() > length) {
			// if space that is being reused is longer
			// than we need we have to split it in two.
			// First will used to store our record other
			// one will keep the remaining space.
			table.splitRecord(rdesc, length);
		}

		// at this point we have enough free space to
		// store our data.
		header.writeData(rdesc, data, offset, length);

		// The flag is saved only after the data write, so a failed write leaves the block
		// unoccupied.
		table.markOccupied(rdesc);
		return rdesc.getId();
	}

	/**
	 * First fit in id order over free, non-reserved blocks. Only a block strictly larger than size
	 * qualifies, and null means none was found.
	 */
	private RecordDescriptor findFreeBlock(int size) throws IOException, StorageException2 {
		int cnt = header.getCount();

		// Find a free record.
	  RecordDescriptor rdesc;
		for(int i = 0; i <= cnt; i++) {
			try {
				rdesc = table.getRecordById(i);
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e);
			}
		  if(rdesc == null) {
		    continue;
		  } else if(rdesc.isReserved())
		  	continue;
			if(!rdesc.isOccupied() && rdesc.getSize() > size)
				return rdesc;

		}
		return null;
	}

	public synchronized void create(File file, int recordCount, byte[] headerBytes) 
			throws IOException 
	{
		// One file per instance; close() must be called first.
		if (this.file != null)
			throw(new IllegalStateException());
		try {
			this.file = file;
			if (file.exists())
				throw(new IllegalArgumentException("File already exists"));
			if (this.file.getParentFile() != null)
				this.file.getParentFile().mkdirs();
			this.file.createNewFile();
			header.create(file, recordCount);

			try {
				table.attach(header);
			} catch (StorageException2 e) {
				throw new IOException("Storage media corrupted");
			}
			// Sanity check
			checkServiceRecord();
			// Applied after the service record exists. Null leaves the header data as created.
			if (headerBytes != null)
				header.setHeaderData(headerBytes);
		} catch (Throwable t) {
			// Any failure, runtime errors included, closes the store and clears file before the
			// rethrow.
			this.close();
			// TODO: log the exception thrown.
			throw t;
		}
	}

	public synchronized void deleteRecord(int recordId) 
			throws RecordNotFoundException, StorageException2, IOException 
	{
		RecordDescriptor rd = table.getRecordById(recordId);
		// Reserved ids hold no data and are reported as missing.
		if (rd == null || rd.isReserved())
			throw new RecordNotFoundException("ID=" + recordId);
		releaseRecord(rd);
	}

	/**
	 * The next neighbour is merged into rdesc first, and then the previous one absorbs rdesc. In
	 * the other order rdesc would be reset before its next neighbour was looked up.
	 */
	private void mergeFreeNeighbours(RecordDescriptor rdesc) throws IOException, StorageException2 {
		RecordDescriptor pnrd;
		pnrd = table.findNextRecord(rdesc);
		if (pnrd != null && !pnrd.isOccupied()) {
			table.mergeRecords(rdesc, pnrd);
		}
		pnrd = table.findPrevRecord(rdesc);
		if (pnrd != null && !pnrd.isOccupied()) {
			table.mergeRecords(pnrd, rdesc);
		}
	}

	void setHeaderBytes(byte[] data) throws IOException {
		header.setHeaderData(data);
	}

	public synchronized void open(File file) throws IOException, StorageException2 {
		if (this.file != null)
			throw(new IllegalStateException());
		try {
			this.file = file;
			// A missing path and a directory are both reported as IOException.
			if (!file.exists() || this.file.isDirectory())
				throw(new IOException("file not found"));

			header.open(file);
			table.attach(header);
		} catch (Throwable t) {
			this.close();
			// TODO: log the exception thrown.
			throw t;
		}
	}
	public RecordEnumerator enumerate() throws IOException, StorageException2 {
		return new OccupiedRecordEnumerator();
	}
	public synchronized void setRecord(int recordId, byte[] newData, int offset, int length) 
			throws RecordNotFoundException, StorageException2, IOException 
	{
		ensureFreeSpace();

		RecordDescriptor rdesc = table.getRecordById(recordId);
		if (rdesc == null)
			throw(new RecordNotFoundException());
		// If record was reserved - append new data blocks to the file
		// and then alter the current descriptor to reflect
		// the position and size of the newly added blocks.
		// Then - fill this record with data and finally - exit.
		if(rdesc.isReserved()) {
			// The data goes to a block with a fresh id. Swapping ids hands that block recordId and
			// leaves the reserved descriptor under the fresh id, which is then freed.
			recordId = appendRecord(newData, offset, length);
			RecordDescriptor old = rdesc;
			rdesc = table.getRecordById(recordId);
			table.swapRecords(rdesc, old);
			table.freeRecord(old);
			return;
		}
		// If record size is exactly the size of data we want to write
		// to the file - we just write it in the existing block.
		if(rdesc.getSize() == length) {
			header.writeData(rdesc, newData, offset, length);
		} else {
			// In case the data we want to write is bigger/smaller than 
			// the block that holds the old version of the 
			// same record we still can reuse that block in the room
			// is too big for the new data. But first we should make
			// sure there is no suitable place for keeping our data.

			// To do this we should first append the new version
			// of the record (write data to the store) and then -
			// swap two records: the 'live' one and the freshly 
			// added and then initialized with new data. After that
			// we can mark the block that was previously holding
			// the live record free for the future reuse.

			int recId = appendRecord(newData, offset, length);
			RecordDescriptor nrd = table.getRecordById(recId);
			// After the swap recordId names the new block, and rdesc carries the temporary id
			// until it is freed and merged.
			table.swapRecords(nrd, rdesc);

			// Now we can release the old record.
			table.markFree(rdesc);
			mergeFreeNeighbours(rdesc);
		}
	}

	public synchronized int addRecord(byte[] data, int offset, int length) 
		throws StorageException2, IOException {
		return appendRecord(data, offset, length);
	}

	public synchronized byte[] getRecord(int recordId) 
			throws RecordNotFoundException, IOException
	{
		RecordDescriptor rdesc = table.getRecordById(recordId);
		// Reserved records have no data yet and read as missing.
		if (rdesc != null && !rdesc.isReserved() && rdesc.isOccupied())
			return header.readData(rdesc);
		throw(new RecordNotFoundException());
	}

	private void releaseRecord(RecordDescriptor rdesc) throws StorageException2, IOException {
		ensureFreeSpace();
		table.markFree(rdesc);
		mergeFreeNeighbours(rdesc);
	}

	public synchronized int getOccupiedCount() throws IOException, StorageException2 {
		int count = 0;
		RecordDescriptor rd;
		int cnt = header.getCount();
		// Starts at 1, so the service record #0 is not counted.
		for (int i = 1; i <= cnt; i++) {
			try {
				rd = table.getRecordById(i);
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e);
			}
			if (rd == null || rd.isReserved())
				continue;
			if (rd.isOccupied())
				count++;
		}
		return count;
	}
	
	public synchronized void writeTo(OutputStream out) throws IOException {
		header.copyTo(out);
	}

	/**
	 * Walks occupied, non-reserved records from id 1 up to the highest id at creation. Ids added
	 * later are not visited.
	 */
	class OccupiedRecordEnumerator implements RecordEnumerator {
		private int currentId = 0;
		private int lastId = header.getCount();
		private boolean found;

		public synchronized boolean hasNext() {
			return found;
		}
		public synchronized byte[] nextRecord() throws IOException, StorageException2 {
			if (!found)
				throw(new IllegalStateException());

			byte []datum;
			int i = currentId;
			// The cursor moves before the read, so a failing read still skips that id.
			advance();
			try {
				datum = getRecord(i);
			} catch (RecordNotFoundException e) {
				throw new StorageException2(e); // can't happen
			}
			return datum;
		}
		/**
		 * Same as nextRecord() except it returns not
		 * data stored in the record but its ID.
		 * The difference can be most noticeable when large
		 * records are involved as IDs are fixed length 
		 * and usually smaller records do not cause the
		 * same overhead as data does.
		 */
		public synchronized int nextRecordId() throws IOException, StorageException2 {
			if (!found)
				throw(new IllegalStateException());
			int i = currentId;
			advance();
			return i;
		}

		void advance() throws IOException, StorageException2 {
		  RecordDescriptor rd;

			synchronized (RecordStoreImpl.this) {
				for (int i = currentId + 1; i <= lastId; i++) {
					try {
						rd = table.getRecordById(i);
					} catch (RecordNotFoundException e) {
						throw new StorageException2(e);
					}
					if (rd == null || rd.isReserved())
						continue;
					if (rd.isOccupied()) {
						currentId = i;
						found = true;
						return;
					}
				}
				// found stays false once the scan passes lastId.
				found = false;
			}
		}
		// Not meant for normal use (so not public).
		private OccupiedRecordEnumerator() throws IOException, StorageException2{
			super();
			advance();
		}
	}
}
