/*
 * Writes contact CSV rows to a file and imports them with CsvContactImporter or
 * CsvExtendedContactImporter into a test database. contactIn checks that the import made a single
 * contact list named Friends holding one contact, and each test then checks how columns map onto
 * its fields. A row one column short must be refused.
 */
package com.fensalix.bfolders.imp.csv;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvContactImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A CSV row of size empty columns but for the given (index, value) pairs. */
	static String row(int size, Object... pairs) {
		// Unset columns stay empty; pairs must alternate an Integer index and a String value, or
		// the casts fail. Example: row(3, 1, "x") gives ",x,\n".
		String[] fields = new String[size];
		Arrays.fill(fields, "");
		for (int i = 0; i < pairs.length; i += 2)
			fields[(Integer) pairs[i]] = (String) pairs[i + 1];
		return String.join(",", fields) + "\n";
	}

	private Object contactIn(ImportTestDb c, Transaction t, AbstractImporter importer, String csv) throws Exception {
		File file = ImportTestDb.write(tmp.newFile(), csv, StandardCharsets.UTF_8);
		Object imported = importer.importFile(file, t, new NullProgressMonitor());
		// The Friends given in the row becomes the only contact list in the imported folder.
		assertEquals(Arrays.asList("jla:ContactList Friends"), list(t, imported));
		Object friends = child(t, imported, "Friends");
		assertEquals(1, t.getItemsAsList(friends).size());
		Object contact = t.getItemsAsList(friends).get(0);
		assertEquals("jla:Contact", t.getPrimaryType(contact));
		return contact;
	}

	@Test
	public void aContactsCsvBecomesContacts() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		Object contact = contactIn(c, t, new CsvContactImporter(StandardCharsets.UTF_8, c.formats),
				row(42, 0, "Lee", 1, "Ann", 3, "Acme", 6, "ann@acme", 8, "555-1", 9, "1 Main St", 11, "Springfield",
						12, "IL", 13, "62701", 18, "met", 20, "Friends", 34, "1990-01-01"));
		assertEquals("Ann Lee", t.getPropertyAsText(contact, "jlas:name"));
		assertEquals("ann@acme", t.getPropertyAsText(contact, "jlas:email"));
		assertEquals("Acme", t.getPropertyAsText(contact, "jlas:org"));
		assertEquals("1 Main St, Springfield IL\n62701", t.getPropertyAsText(contact, "jlas:adrwork"));
		assertEquals("Main", t.getPropertyAsText(contact, "jlal:1"));
		assertEquals("555-1", t.getPropertyAsText(contact, "jlas:1"));
		assertEquals("met\nBirthday: 1990-01-01", t.getPropertyAsText(contact, "jlas:note"));
		c.end(t);
	}

	@Test
	public void anExtendedContactsCsvBecomesContacts() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		Object contact = contactIn(c, t, new CsvExtendedContactImporter(StandardCharsets.UTF_8, c.formats),
				row(50, 0, "Dr", 1, "Ann", 2, "B", 3, "Lee", 5, "Annie", 9, "Acme", 32, "ann@acme", 33, "555-2",
						47, "met", 49, "Friends", 34, "555-3") + row(12));
		assertEquals("Dr Ann B Lee", t.getPropertyAsText(contact, "jlas:name"));
		assertEquals("555-2", t.getPropertyAsText(contact, "jlas:telcell"));
		assertEquals("Nickname", t.getPropertyAsText(contact, "jlal:1"));
		assertEquals("Annie", t.getPropertyAsText(contact, "jlas:1"));
		assertEquals("Pager", t.getPropertyAsText(contact, "jlal:2"));
		assertEquals("met", t.getPropertyAsText(contact, "jlas:note"));
		c.end(t);
	}

	@Test(expected = DataFormatException.class)
	public void aContactRowOfAnotherWidthIsRefused() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		// The first test's rows have 42 columns; 41 must throw DataFormatException.
		File file = ImportTestDb.write(tmp.newFile(), row(41, 0, "Lee"), StandardCharsets.UTF_8);
		new CsvContactImporter(StandardCharsets.UTF_8, c.formats).importFile(file, c.begin(), new NullProgressMonitor());
	}
}
