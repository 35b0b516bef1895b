/*
 * Checks that RecordStoreImpl keeps records when more are added than the size given at create. The
 * records must also read back unchanged after close and reopen.
 */
package lordevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordStoreImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Length is 1 + i % 50 and the bytes run i, i+1 and so on, cast to byte; record(3) is the four
	 * bytes 3, 4, 5, 6.
	 */
	private static byte[] record(int i) {
		byte[] b = new byte[1 + i % 50];
		for (int k = 0; k < b.length; k++) b[k] = (byte) (i + k);
		return b;
	}

	@Test
	public void growsPastItsFirstDescriptorTable() throws Exception {
		File file = new File(tmp.getRoot(), "store.srd");
		RecordStoreImpl store = new RecordStoreImpl();
		// Sixty records are added after creating with 20, so getMaxRecords must grow past 20.
		store.create(file, 20, null);
		int[] ids = new int[60];
		for (int i = 0; i < ids.length; i++) {
			byte[] r = record(i);
			// The ids addRecord returns are kept and used for reading back, with no assumption
			// that they run from 0.
			ids[i] = store.addRecord(r, 0, r.length);
		}
		assertTrue(store.getMaxRecords() > 20);
		store.close();

		store = new RecordStoreImpl();
		store.open(file);
		for (int i = 0; i < ids.length; i++)
			assertArrayEquals(record(i), store.getRecord(ids[i]));
		store.close();
	}
}
