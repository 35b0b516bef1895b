/*
 * Holds one slot's id, file offset, size and a flag byte. Bit 0x01 marks the block occupied, and
 * bit 0x02 marks an id that is reserved but has no storage yet. A slot with zero offset and zero
 * flags counts as unused, which is the state reset() produces.
 */
package lordevio;

public class RecordDescriptor {
	private static final boolean $assertionsOff = true;
	private static final byte OCCUPIED_BIT = (byte) (0x00 | 0x01); 
	private static final byte RESERVED_BIT = (byte) (0x00 | 0x02);
	private int id;
	private long offset;
	private int size;
	private byte flags;
	public int getId() {
		return id;
	}
	/**
	 * Same as getOffset() but without the reserved-record check.
	 */
	long getRawOffset() {
		return this.offset;
	}
	public long getOffset() {
		if ($assertionsOff || !isReserved())
			return this.offset;
		else
			throw(new AssertionError());
	}
	public int getSize() {
		return size;
	}
	public boolean isOccupied() {
		return (flags & OCCUPIED_BIT) == OCCUPIED_BIT;
	}
	public boolean isReserved() {
		return (flags & RESERVED_BIT) == RESERVED_BIT;
	}
	public boolean isInUse() {
		// Size plays no part here, so a descriptor at offset 0 with no flags reads as unused even
		// when it has a nonzero size.
		return !(offset == 0 && flags == 0);
	}
	public void reset() {
		offset = 0;
		flags = 0;
		size = 0;
	}
	byte getFlags() {
		return flags;
	}
	void setId(int id) {
		this.id = id;
	}
	void setSize(int size) {
		this.size = size;
	}
	void setOffset(long offset) {
		if ($assertionsOff || !(isReserved()))
			this.offset = offset;
		else
			throw(new AssertionError());
	}
	void setOccupied(boolean occupied) {
		if(occupied)
			flags |= OCCUPIED_BIT;
		else
			flags &= ~OCCUPIED_BIT;
	}
	void setFlags(byte flags) {
		this.flags = flags;
	}
	void setReserved(boolean reserved) {
		if(reserved)
			flags |= RESERVED_BIT;
		else
			flags &= ~RESERVED_BIT;
	}
}
