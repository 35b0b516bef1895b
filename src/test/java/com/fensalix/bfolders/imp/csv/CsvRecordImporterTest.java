/*
 * Checks the CSV record importer, which turns each row into an item whose kind follows the first
 * column and whose folder path comes from the last column, split on " > ". importCsv writes the
 * text to a temporary UTF-8 file and imports it inside the caller's transaction. The tests then
 * walk the resulting tree with the list and child helpers. One test covers a good file; the other
 * covers rows the importer or its parser must refuse.
 */
package com.fensalix.bfolders.imp.csv;

import static com.fensalix.bfolders.imp.ImportTestDb.child;
import static com.fensalix.bfolders.imp.ImportTestDb.list;
import static org.junit.Assert.*;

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

public class CsvRecordImporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the root item the import creates, which the first test finds titled "Imported Data".
	 * The file is written and read as UTF-8, so the text reaches the importer unchanged.
	 */
	private Object importCsv(ImportTestDb c, Transaction t, String csv) throws Exception {
		File file = ImportTestDb.write(tmp.newFile(), csv, StandardCharsets.UTF_8);
		return new CsvRecordImporter(StandardCharsets.UTF_8, c.formats).importFile(file, t, new NullProgressMonitor());
	}

	@Test
	public void rowsBecomeLoginsCardsAccountsAndNotesInTheirFolders() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		// Every row has 13 columns. The quoted note field keeps its comma, and each doubled quote
		// becomes one quote. Rows with an empty last column have no folder path.
		Object imported = importCsv(c, t,
				"Web Logins,Mail,ann,pw,https://mail.example,\"note, with \"\"quotes\"\"\",,,,,,,A > B\r\n"
				+ "Credit Cards,Visa,4111,12/30,Ann,1234,Bank,,,,,,A\r\n"
				+ "Email Accts,Work mail,ann@w,pw2,imap.w,smtp.w,,,,,,,\r\n"
				+ "Misc,Free text,x,,,,,,,,,last,\r\n");
		assertEquals("Imported Data", t.getPropertyAsText(imported, "jlas:title"));
		// Rows with no folder path land straight under the import root. The "Email Accts" row
		// becomes a Password item and the "Misc" row a Note whose listed title is empty.
		assertEquals(Arrays.asList("jla:Folder A", "jla:Password Work mail", "jla:Note "), list(t, imported));
		Object a = child(t, imported, "A");
		assertEquals(Arrays.asList("jla:Folder B", "jla:CreditCard Visa"), list(t, a));
		Object login = child(t, child(t, a, "B"), "Mail");
		// The imported note text ends with an added line break.
		assertEquals("note, with \"quotes\"\n", t.getPropertyAsText(login, "jlas:note"));
		assertEquals("https://mail.example", t.getPropertyAsText(login, "jlas:location"));
		Object card = child(t, a, "Visa");
		assertEquals("12/30", t.getPropertyAsText(card, "jla:expiry"));
		assertEquals("Bank", t.getPropertyAsText(card, "jlas:bank"));
		// The SMTP host column has no property of its own, so it ends up in the note as a labelled
		// line.
		assertEquals("SMTP Host: smtp.w\n", t.getPropertyAsText(child(t, imported, "Work mail"), "jlas:note"));
		// The Misc note's title joins category and first column with " - ", then adds the
		// non-empty later columns "x" and "last" on their own lines.
		assertNotNull(child(t, imported, "Misc - Free text\nx\nlast"));
		c.end(t);
	}

	@Test
	public void aRowOfAnotherWidthOrTextAfterAClosingQuoteIsRefused() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		try {
			// Three columns where 13 are expected is a DataFormatException from the importer.
			importCsv(c, t, "Web Logins,Mail,ann\n");
			fail();
		} catch (DataFormatException expected) {
		}
		try {
			// Text after a closing quote fails earlier, in the CSV parser, with its own exception
			// type.
			importCsv(c, t, "\"ab\"c,d\n");
			fail();
		} catch (ImproperCsvFormatException expected) {
		}
		c.end(t);
	}
}
