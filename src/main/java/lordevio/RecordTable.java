/*
 * Maps slot ids of an attached RecordFile to RecordDescriptor objects, reading each one lazily and
 * caching it in a list indexed by id. Every change goes through saveRecord, which writes the slot
 * header and updates the cache. Two file counters steer everything: getCount() is the highest id
 * that scans must reach, and getTotal() is the id of the block that ends the data area. Append,
 * split, merge, move and swap keep getTotal() current. attach must come before any other call.
 */
package lordevio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordTable {
  private static final boolean $assertionsOff = true;
  RecordFile header;
  List records = new ArrayList(100);

  /**
   * Pads the list with nulls up to recordId+1 entries; for example, size 3 and recordId 5 adds
   * three nulls, covering indexes 0..5.
   */
  private void ensureCapacity(int recordId) {
    int cnt = records.size();
    if (cnt <= recordId) {
      cnt = recordId + 1 - cnt;
      for (int i = 0; i < cnt; i++) {
        records.add(null);
      }
    }
  }

  private int findLastBlockId() throws IOException, StorageException2 {
    RecordDescriptor rd = null;
    int cnt = header.getCount();
    int recId = -1;
    long maxOffset = 0;

    for (int i = 0; i <= cnt; i++) {
      try {
        rd = getRecordById(i);
      } catch (RecordNotFoundException e) {
        throw new AssertionError();
      }
      if (rd == null)
        continue;
      if (rd.isReserved())
        continue;
      if (rd.getOffset() > maxOffset) {
        maxOffset = rd.getOffset();
        recId = rd.getId();
      }
    }
    if (recId == -1)
      throw new StorageException2();
    return recId;
  }

  /**
   * Reuses the lowest id in 0..count that reads as unused; if there is none, it takes count+1
   * (count 7 gives id 8) and stores that as the new count. The slot is written with zero offset
   * and flags, so callers must fill it in and save it again.
   */
  private RecordDescriptor newRecord() throws IOException, StorageException2 {
    int cnt = header.getCount();
    for (int i = 0; i <= cnt; i++) {
      RecordDescriptor desc;
      try {
        desc = getRecordById(i);
      } catch (RecordNotFoundException e) {
        throw new StorageException2(e);
      }
      // First empty slot found is reused.
      if (desc == null) {
        desc = new RecordDescriptor();
        desc.setId(i);
        saveRecord(desc);
        return desc;
      }
    }
    RecordDescriptor desc = new RecordDescriptor();
    desc.setId(++cnt);
    // The new id must stay below the capacity from getRecordCount(); RecordStoreImpl calls
    // ensureFreeSpace before allocating.
    if (desc.getId() >= header.getRecordCount())
      throw (new AssertionError("Maximum record number exceeded."));
    saveRecord(desc);
    header.writeCount(desc.getId());
    return desc;
  }

  /**
   * Writes the slot header, then caches this exact object under its current id, so a later
   * getRecordById returns it.
   */
  private void saveRecord(RecordDescriptor rd) throws IOException {
    header.writeRecordHeader(rd);
    ensureCapacity(rd.getId());
    records.set(rd.getId(), rd);
  }

  /**
   * When the highest id is removed, the count drops to the nearest lower id that is still in use
   * (count 8 with slot 7 unused and slot 6 in use gives 6). Zeroing and writing the slot
   * afterwards lets newRecord reuse it.
   */
  private void removeRecord(RecordDescriptor rd) throws IOException {
    try {
      if (header.getCount() == rd.getId()) {
        RecordDescriptor nrd = null;
        for (int i = rd.getId() - 1; i >= 0; i--) {
          nrd = getRecordById(i);
          if (nrd == null)
            continue;
          break;
        }
        if (nrd != null) {
          header.writeCount(nrd.getId());
        }
      }
    } catch (RecordNotFoundException e) {
      throw new Error();
    }
    rd.reset();
    header.writeRecordHeader(rd);
  }

  /**
   * A total outside 0..capacity-1 is treated as corruption, and any failure detaches again.
   */
  public void attach(RecordFile header) throws IOException, StorageException2 {
    if (this.header != null)
      throw (new IllegalStateException());
    try {
      this.header = header;
      if (this.header.getTotal() < 0
          || this.header.getTotal() >= header.getRecordCount())
        throw (new StorageException2());
    } catch (Throwable t) {
      this.detach();
      throw (t);
    }
  }

  /**
   * A reserved slot has an id but no block, so every offset scan skips it.
   */
  public int allocateRecord() throws IOException, StorageException2 {
    RecordDescriptor rd = newRecord();
    rd.setReserved(true);
    saveRecord(rd);
    return rd.getId();
  }

  /**
   * Places the new block right after the last one (last block at 100 with size 40 gives 140) and
   * makes it the last block.
   */
  public RecordDescriptor appendBlock(int size) throws IOException,
      StorageException2 {
    RecordDescriptor rd;
    RecordDescriptor old = this.getLastRecord();
    if (old == null)
      throw (new StorageException2("Last block descriptor not found"));
    rd = createRecordAt(old.getOffset() + old.getSize(), size);
    header.setTotal(rd.getId());
    return rd;
  }

  public void freeRecord(RecordDescriptor rd) throws IOException {
    if ($assertionsOff || rd.isReserved()) {
      removeRecord(rd);
    } else {
      throw (new AssertionError());
    }
  }

  public void detach() {
    header = null;
    records.clear();
  }

  /**
   * Matches the block that starts exactly where rd ends, for example rd at 140 with size 20
   * matches offset 160.
   */
  public RecordDescriptor findNextRecord(RecordDescriptor rd)
      throws IOException, StorageException2 {
    long at = rd.getOffset() + rd.getSize();
    int cnt = header.getCount();
    RecordDescriptor tmprd;
    for (int i = 0; i <= cnt; i++) {
      try {
        tmprd = getRecordById(i);
      } catch (RecordNotFoundException e) {
        throw new StorageException2(e);
      }
      if (tmprd == null || tmprd.isReserved())
        continue;
      if (tmprd.getOffset() == at) {
        return tmprd;
      }
    }
    return null;
  }

  public RecordDescriptor findPrevRecord(RecordDescriptor rd)
      throws IOException, StorageException2 {
    int cnt = this.header.getCount();
    RecordDescriptor tmprd = null;
    for (int i = 0; i <= cnt; i++) {
      try {
        tmprd = getRecordById(i);
      } catch (RecordNotFoundException e) {
        throw new StorageException2(e);
      }
      if (tmprd == null || tmprd.isReserved())
        continue;
      if (tmprd.getOffset() + tmprd.getSize() == rd.getOffset()) {
        return tmprd;
      }
    }
    return null;
  }

  /**
   * The id check against total runs only when $assertionsOff is false.
   */
  public void setRecordSize(RecordDescriptor rd, int size) throws IOException,
      StorageException2 {
    if ($assertionsOff || rd.getId() == header.getTotal()) {
      rd.setSize(size);
      saveRecord(rd);
    } else {
      throw (new AssertionError());
    }
  }

  public void markOccupied(RecordDescriptor rd) throws IOException {
    rd.setOccupied(true);
    saveRecord(rd);
  }

  /**
   * Callers pass rd as the block that directly precedes nrd, and the sizes add (40 + 20 = 60).
   * Total moves to rd before nrd is cleared, so it never names a removed slot.
   */
  public void mergeRecords(RecordDescriptor rd, RecordDescriptor nrd)
      throws IOException, StorageException2 {
    rd.setSize(rd.getSize() + nrd.getSize());
    saveRecord(rd);
    if (nrd.getId() == header.getTotal()) {
      header.setTotal(rd.getId());
    }
    removeRecord(nrd);
  }

  public RecordDescriptor getLastRecord() throws IOException, StorageException2 {
    try {
      return getRecordById(this.header.getTotal());
    } catch (RecordNotFoundException e) {
      throw new StorageException2();
    }
  }

  public void markFree(RecordDescriptor rd) throws IOException {
    rd.setOccupied(false);
    saveRecord(rd);
  }

  /**
   * Even a slot that reads as unused is cached, so the file is read once per id; such slots give
   * null.
   */
  public RecordDescriptor getRecordById(int recordId) throws IOException,
      RecordNotFoundException {
    RecordDescriptor rd = null;

    if (records.size() <= recordId) {
      rd = null;
    } else
      rd = (RecordDescriptor) records.get(recordId);
    if (rd == null) {
      rd = new RecordDescriptor();
      header.readRecordHeader(recordId, rd);
      // cache the descriptor read from the file
      ensureCapacity(recordId);
      records.set(recordId, rd);
    }
    if (rd.isInUse())
      return rd;
    else
      return null;
  }

  public RecordDescriptor createRecordAt(long offset, int size)
      throws StorageException2, IOException {
    RecordDescriptor rd = newRecord();
    rd.setOffset(offset);
    rd.setSize(size);
    saveRecord(rd);
    return rd;
  }

  /**
   * Moves the block to the data end or to toOffset, whichever is later; a data end of 500 with
   * toOffset 300 gives 500. Data is read before the offset changes, and the moved block becomes
   * the last one.
   */
  public void moveRecord(RecordDescriptor rdesc, long toOffset)
      throws IOException, StorageException2 {
    byte[] data = null;
    if (rdesc.isOccupied()) {
      data = header.readData(rdesc);
    }
    RecordDescriptor last = getLastRecord();
    long at = last.getOffset() + last.getSize();
    if (at >= toOffset)
      rdesc.setOffset(at);
    else
      rdesc.setOffset(toOffset);
    if (data != null) {
      header.writeData(rdesc, data, 0, data.length);
    }
    header.setTotal(rdesc.getId());
    header.writeRecordHeader(rdesc);
  }

  /**
   * A 100-byte block at 200 split at 30 keeps 30 bytes and adds a free 70-byte block at 230, which
   * becomes last if rd was last.
   */
  public void splitRecord(RecordDescriptor rd, int firstSize)
      throws IOException, StorageException2 {
    long newOffset = rd.getOffset() + firstSize;
    int newSize = (int) (rd.getSize() - firstSize);

    rd.setSize(firstSize);
    saveRecord(rd);

    RecordDescriptor nrd = newRecord();
    nrd.setOffset(newOffset);
    nrd.setSize(newSize);
    nrd.setOccupied(false);

    if (rd.getId() == header.getTotal()) {
      header.setTotal(nrd.getId());
    }
    saveRecord(nrd);
  }

  /**
   * Returns the first block in id order whose offset lies below the argument, not the nearest such
   * block; callers loop and move each hit until it returns null.
   */
  public RecordDescriptor findRecordBefore(long offset) throws IOException, StorageException2 {
    int cnt = this.header.getCount();
    RecordDescriptor tmprd = null;
    for (int i = 0; i <= cnt; i++) {
      try {
		  tmprd = getRecordById(i);
      } catch (RecordNotFoundException e) {
		  throw new StorageException2(e);
      }
      if (tmprd == null || tmprd.isReserved())
        continue;
      if (tmprd.getOffset() < offset) {
        return tmprd;
      }
    }
    return null;
  }

  /**
   * Exchanges ids so the id callers hold now names nrd's block, and redirects total so it still
   * names the same physical last block.
   */
  public void swapRecords(RecordDescriptor nrd, RecordDescriptor drd)
      throws IOException, StorageException2, RecordNotFoundException {
    int nid = nrd.getId();
    int did = drd.getId();
    int lid = header.getTotal();

    if (nid == lid) {
      header.setTotal(did);
    } else if (did == lid) {
      header.setTotal(nid);
    }
    nrd.setId(did);
    saveRecord(nrd);
    drd.setId(nid);
    saveRecord(drd);
  }
}
