/*
 * Checks VersionVector.compare and clone. Going by the assertions, compare returns 0 when equal, 1
 * when this side is newer, -1 when older, and 2 when each side is ahead somewhere; vv(2, 1)
 * against vv(1, 2) gives 2.
 */
package lordevio;

import static org.junit.Assert.assertEquals;

import com.fensalix.db.UniqueID;

import org.junit.Test;

public class VersionVectorTest {

	private static final UniqueID A = UniqueID.createNewUUID();
	private static final UniqueID B = UniqueID.createNewUUID();

	/**
	 * A zero count leaves that id unset instead of storing 0, so vv(1, 0) has no entry for B.
	 */
	private static VersionVector vv(long a, long b) {
		VersionVector v = new VersionVector(2);
		if (a > 0) v.set(A, a);
		if (b > 0) v.set(B, b);
		return v;
	}

	@Test
	public void compareOrdersVectors() {
		assertEquals(0, vv(1, 2).compare(vv(1, 2)));
		assertEquals(1, vv(2, 2).compare(vv(1, 2)));
		assertEquals(-1, vv(1, 2).compare(vv(1, 3)));
		assertEquals(2, vv(2, 1).compare(vv(1, 2)));
		// an id the other side lacks counts as newer here
		assertEquals(1, vv(1, 1).compare(vv(1, 0)));
		assertEquals(-1, vv(0, 1).compare(vv(1, 1)));
		assertEquals(2, vv(1, 0).compare(vv(0, 1)));
	}

	@Test
	public void aCloneChangesWithoutTheOriginal() throws Exception {
		VersionVector v = vv(1, 2);
		VersionVector copy = (VersionVector) v.clone();
		copy.set(A, 5);
		// The copy ends as (5, 7) while v still equals (1, 2).
		copy.merge(vv(0, 7));
		assertEquals(0, vv(1, 2).compare(v));
		assertEquals(0, vv(5, 7).compare(copy));
	}
}
