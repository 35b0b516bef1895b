/*
 * Checks the backup importer against a zip built here. The zip holds a Manifest.xml that maps uids
 * to database names, and one Databases/<uid>.dat file per listed uid, built from the database and
 * fields helpers. The importer should turn memos, tasks and contacts into folders and items. It
 * should refuse a zip with no manifest.
 */
package com.fensalix.bfolders.imp.palm;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskPriority;
import com.fensalix.bfolders.app.TaskStatus;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PalmBackupImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Little-endian length, slot, then the bytes of each (slot, value) pair; a String is Latin-1. */
	private static byte[] fields(Object... pairs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Pairs are read two at a time: an Integer slot, then a String or a byte[] value.
		// ByteArrayOutputStream.write keeps only the low byte, so slot 288 is written as 32 and
		// slot 257 as 1. The contact record therefore holds slot 32 twice and slot 1 twice.
		for (int i = 0; i < pairs.length; i += 2) {
			byte[] v = pairs[i + 1] instanceof String ? ((String) pairs[i + 1]).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) pairs[i + 1];
			out.write(v.length);
			out.write(v.length >> 8);
			out.write((Integer) pairs[i]);
			out.write(v, 0, v.length);
		}
		return out.toByteArray();
	}

	/** A database file: its header, then each record as type, length, 7 header bytes and its fields. */
	private static byte[] database(byte[]... records) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 'h', 0, 1, 0, 0, 0, 'x', 0 });
		for (byte[] r : records) {
			// The two-byte little-endian length counts the record's field bytes plus 7. For
			// example, 20 field bytes are announced as 27.
			int len = r.length + 7;
			out.writeBytes(new byte[] { 1, 0, (byte) len, (byte) (len >> 8), 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			out.writeBytes(r);
		}
		return out.toByteArray();
	}

	/**
	 * A null manifest leaves Manifest.xml out. Names and data pair up by index. The fixed file
	 * name allows only one call per test, because TemporaryFolder.newFile refuses a file that
	 * already exists.
	 */
	private File zip(String manifest, String[] names, byte[][] data) throws Exception {
		File file = tmp.newFile("backup.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			if (manifest != null) {
				zip.putNextEntry(new ZipEntry("Manifest.xml"));
				zip.write(manifest.getBytes(StandardCharsets.UTF_8));
			}
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new ZipEntry("Databases/" + names[i] + ".dat"));
				zip.write(data[i]);
			}
		}
		return file;
	}

	@Test
	public void aBackupZipsMemosTasksAndContactsBecomeItems() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		// The manifest lists four databases, but "Other" has no .dat file and adds no folder to
		// the list below. The first memo's slot-1 title ends in a NUL and its body uses CRLF. The
		// second memo has only a body, in Latin-1. Slot 4 "Home" and slot 59 "Work" become the
		// folder names "Home Memos" and "Work Contacts".
		File file = zip("<Manifest><Database uid=\"m\">Memos</Database><Database uid=\"t\">Tasks</Database>"
				+ "<Database uid=\"a\">Address Book - All</Database><Database uid=\"x\">Other</Database></Manifest>",
				new String[] { "m", "t", "a" }, new byte[][] {
						database(fields(1, "Groceries\0", 2, "milk\r\neggs", 4, "Home"), fields(2, "Café crème", 4, "Home")),
						database(fields(2, "Call", 10, new byte[] { 0 }, 9, new byte[] { 2 }, 5, new byte[] { 0x7a, (byte) 0xb9, 8, 0 })),
						database(fields(10, fields(32, "Ann", 288, "B", 33, "Acme", 1, "ann@acme", 257, "a2@acme", 59, "Work"))) });
		Transaction t = c.begin();
		Object imported = new PalmBackupImporter(c.formats).importFile(file, t, new NullProgressMonitor());
		assertEquals(Arrays.asList("jla:Folder Home Memos", "jla:TaskList Tasks", "jla:ContactList Work Contacts"),
				list(t, imported));
		// The expected title shows that the NUL is dropped and the CRLF becomes a single line
		// break.
		assertNotNull(child(t, child(t, imported, "Home Memos"), "Groceries\nmilk\neggs"));
		// a memo without a title, in Latin-1 with accents
		assertNotNull(child(t, child(t, imported, "Home Memos"), "Café crème"));
		Object task = child(t, child(t, imported, "Tasks"), "Call");
		assertEquals(TaskPriority.HIGH, TaskItemType.getInstance().getPriority(t, task));
		assertEquals(TaskStatus.COMPLETE.getCode(), t.getPropertyAsText(task, "jla:status"));
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The four bytes in slot 5 must give this instant. Formatting in GMT keeps the check
		// independent of the machine's time zone.
		assertEquals("1901-02-02 01:30", gmt.format(t.getPropertyAsDate(task, "jla:due").getTime()));
		Object contact = t.getItemsAsList(child(t, imported, "Work Contacts")).get(0);
		assertEquals("Ann B", t.getPropertyAsText(contact, "jlas:name"));
		assertEquals("Acme", t.getPropertyAsText(contact, "jlas:org"));
		// The second e-mail, stored in a repeated slot 1, becomes custom field 1 labelled "E-Mail
		// 2".
		assertEquals("E-Mail 2", t.getPropertyAsText(contact, "jlal:1"));
		assertEquals("a2@acme", t.getPropertyAsText(contact, "jlas:1"));
		c.end(t);
	}

	@Test(expected = DataFormatException.class)
	public void aZipWithoutManifestIsRefused() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		// The zip has no entries at all, so the manifest is missing.
		new PalmBackupImporter(c.formats).importFile(zip(null, new String[0], new byte[0][]), c.begin(), new NullProgressMonitor());
	}
}
