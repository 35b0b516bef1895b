/*
 * Checks three tab-file importers: plain rows become notes, note rows carry a folder, and contact
 * rows map fixed columns to contact properties. run makes a fresh database and transaction on each
 * call and keeps them in fields, so the test can read the results and end the transaction. row
 * builds rows of a fixed width with only chosen columns filled.
 */
package com.fensalix.bfolders.imp.tab;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TabRecordImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ImportTestDb c;
	private Transaction t;

	/**
	 * Replaces c and t on each call, so results must be read before the next run.
	 */
	private Object run(AbstractImporter importer, String text) throws Exception {
		c = new ImportTestDb(tmp.newFolder());
		t = c.begin();
		return importer.importFile(ImportTestDb.write(tmp.newFile(), text, StandardCharsets.UTF_8), t, new NullProgressMonitor());
	}

	/** A tab-separated row of size empty columns but for the given (index, value) pairs. */
	private static String row(int size, Object... pairs) {
		String[] fields = new String[size];
		Arrays.fill(fields, "");
		for (int i = 0; i < pairs.length; i += 2)
			fields[(Integer) pairs[i]] = (String) pairs[i + 1];
		return String.join("\t", fields) + "\r\n";
	}

	@Test
	public void eachTabRowBecomesANote() throws Exception {
		// The note title is the row's fields, each followed by a line break: "a\tb" becomes
		// "a\nb\n".
		Object imported = run(new TabRecordImporter(StandardCharsets.UTF_8, null), "a\tb\r\nc\n");
		assertNotNull(child(t, imported, "a\nb\n"));
		assertNotNull(child(t, imported, "c\n"));
		c.end(t);
	}

	@Test
	public void noteRowsBecomeNotesInTheirFolder() throws Exception {
		Object imported = run(new NoteRecordImporter(StandardCharsets.UTF_8, null),
				row(8, 0, "Shopping", 1, "milk\u00b6eggs", 5, "Home", 6, "Lists") + row(8, 1, "loose"));
		assertEquals(Arrays.asList("jla:Folder Home Lists", "jla:Note "), list(t, imported));
		assertNotNull(child(t, child(t, imported, "Home Lists"), "Shopping\nmilk\neggs"));
		assertNotNull(child(t, imported, "loose"));
		c.end(t);
	}

	@Test
	public void contactRowsBecomeContacts() throws Exception {
		Object imported = run(new ContactRecordImporter(StandardCharsets.UTF_8, null),
				row(52, 3, "Dr", 0, "Ann", 4, "Lee", 36, "ann@acme", 23, "555", 24, "1", 2, "Annie", 35, "May 1",
						16, "1 Main St", 18, "Springfield", 19, "IL", 20, "62701", 49, "Work"));
		Object contact = t.getItemsAsList(child(t, imported, "Work")).get(0);
		assertEquals("Dr Ann Lee", t.getPropertyAsText(contact, "jlas:name"));
		assertEquals("ann@acme", t.getPropertyAsText(contact, "jlas:email"));
		assertEquals("555 1", t.getPropertyAsText(contact, "jlas:telwork"));
		assertEquals("1 Main St\nSpringfield, IL 62701", t.getPropertyAsText(contact, "jlas:adrhome"));
		assertEquals("Annie", t.getPropertyAsText(contact, "jlas:1"));
		assertEquals("Birthday: May 1", t.getPropertyAsText(contact, "jlas:note"));
		c.end(t);
	}

	@Test
	public void shortNoteRowsAndContactRowsOfAnotherWidthAreRefused() throws Exception {
		try {
			// A note row of 7 columns is one short of the 8 used above.
			run(new NoteRecordImporter(StandardCharsets.UTF_8, null), row(7));
			fail();
		} catch (DataFormatException expected) {
		}
		try {
			// A contact row of 53 columns is one more than the 52 used above.
			run(new ContactRecordImporter(StandardCharsets.UTF_8, null), row(53));
			fail();
		} catch (DataFormatException expected) {
		}
	}
}
