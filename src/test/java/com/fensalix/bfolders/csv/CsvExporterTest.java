/*
 * Fills a test database with one item of each kind the CSV export covers and checks the headers,
 * quoting and folder paths of CsvExporter's text. It then imports that text into a second database
 * with BfoldersCsvImporter, exports again and compares the sections the importer reads. A second
 * test feeds the importer a row wider than its header.
 */
package com.fensalix.bfolders.csv;

import static org.junit.Assert.*;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.bfolders.imp.csv.BfoldersCsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.ValueFormatException;
import com.fensalix.xwork.NullProgressMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * properties are name, value pairs set as strings; an odd count would index past the end.
	 */
	private static Object add(Transaction t, Object parent, String type, String... properties) throws Exception {
		Object item = t.addItem(parent, type);
		for (int i = 0; i < properties.length; i += 2)
			t.setPropertyAsString(item, properties[i], properties[i + 1]);
		return item;
	}

	/**
	 * Exports in a transaction of its own, committed afterwards.
	 */
	private static String export(ImportTestDb c) throws Exception {
		Transaction t = c.begin();
		String csv = new CsvExporter(c.formats).export(t);
		c.end(t);
		return csv;
	}

	/** The six sections BfoldersCsvImporter reads. */
	private static String importable(String csv) {
		// Cuts the text where the Tasks section starts; if that header is missing, substring
		// throws.
		return csv.substring(0, csv.indexOf("Tasks:\n"));
	}

	@Test
	public void theExportGivesEachSectionAndImportsBackAsTheSameItems() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		Object folders = FolderAppInitializer.getFolders(t);
		Object work = FolderAppInitializer.addFolder(folders, "Work", t);
		Object friends = add(t, folders, "jla:ContactList", "jlas:title", "Friends");
		Object contact = add(t, friends, "jla:Contact", "jlas:name", "Ann Lee", "jlas:email", "ann@acme", "jlas:note", "met");
		// The custom field's label and value land in the contact's row after the fixed columns.
		new CustomField("1").setValueText("Skype", t, contact);
		new CustomField("1").setValue("ann.lee", t, contact);
		add(t, FolderAppInitializer.addFolder(work, "Web", t), "jla:Password", "jlas:title", "Mail", "jlas:user", "ann",
				"jlas:pass", "p,w\"", "jlas:location", "http://mail");
		add(t, work, "jla:CreditCard", "jlas:title", "Visa", "jlas:number", "4111", "jla:expiry", "12/30");
		// A comma, quotes and a newline must all stay inside one quoted field.
		add(t, folders, "jla:Bookmark", "jlas:title", "Home", "jlas:location", "http://h", "jlas:note", "one, \"two\"\nthree");
		add(t, work, "jla:Note", "jlas:note", "Plan\nsteps");
		Object card = add(t, work, "jla:Card", "jlas:title", "Gym");
		new CustomField("2").setValueText("Code", t, card);
		new CustomField("2").setValue("77", t, card);
		Object task = add(t, add(t, folders, "jla:TaskList", "jlas:title", "Todo"), "jla:Task", "jlas:title", "Call");
		// Month 0 is January, so with the yyyy-MM-dd format the due date exports as 2030-01-02.
		t.setPropertyAsDate(task, "jla:due", new GregorianCalendar(2030, 0, 2));
		Object entry = add(t, add(t, folders, "jla:Journal", "jlas:title", "Diary"), "jla:JEntry", "jlas:title", "Day");
		// With the HH:mm time format this exports as "2030-01-03 09:15".
		t.setPropertyAsDate(entry, "jla:when", new GregorianCalendar(2030, 0, 3, 9, 15));
		c.end(t);

		String csv = export(c);
		assertTrue(csv, csv.startsWith("Contacts:\nName,"));
		assertTrue(csv, csv.contains("\n\"Ann Lee\",\"ann@acme\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\","
				+ "\"Skype\",\"ann.lee\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"met\",\"Friends\"\n"));
		assertTrue(csv, csv.contains("\nLogins:\nTitle,Location,Usename,Password, "));
		assertTrue(csv, csv.contains("\n\"Mail\",\"http://mail\",\"ann\",\"p,w\"\"\","));
		// Nested folders are written as one path joined by " > ".
		assertTrue(csv, csv.contains("\",\"Work > Web\"\n"));
		assertTrue(csv, csv.contains("\nBookmarks:\nTitle,Location,Note,Folder\n\"Home\",\"http://h\",\"one, \"\"two\"\"\nthree\",\"\"\n"));
		assertTrue(csv, csv.contains("\nNotes:\nNote,Folder\n\"Plan\nsteps\",\"Work\"\n"));
		assertTrue(csv, csv.contains("\nCards:\nTitle, Label 1,"));
		assertTrue(csv, csv.contains("\nTasks:\nTitle,Status,Priority,Context,Start date, Due date, Repeat, Note,Folder\n\"Call\","));
		assertTrue(csv, csv.contains(",\"\",\"2030-01-02\","));
		assertTrue(csv, csv.endsWith("\nJournal entries:\nTitle,When,Note,Folder\n\"Day\",\"2030-01-03 09:15\",\"\",\"Diary\"\n"));

		ImportTestDb copy = new ImportTestDb(tmp.newFolder());
		t = copy.begin();
		new BfoldersCsvImporter(copy.formats).importFile(ImportTestDb.write(tmp.newFile(), csv, StandardCharsets.UTF_8), t,
				new NullProgressMonitor());
		copy.end(t);
		// The importer puts everything under an "Imported Data" folder; dropping that prefix, or
		// emptying it at the top level, lets the folder columns match the first export.
		String back = export(copy).replace("\"Imported Data > ", "\"").replace("\"Imported Data\"", "\"\"");
		assertEquals(importable(csv), importable(back));
	}

	@Test(expected = ValueFormatException.class)
	public void aRowOfAnotherWidthInASectionIsRefused() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		// The header has two columns and the row three, so the import must throw; the transaction
		// is never committed.
		File file = ImportTestDb.write(tmp.newFile(), "Notes:\nNote,Folder\n\"a\",\"\",\"extra\"\n", StandardCharsets.UTF_8);
		new BfoldersCsvImporter(c.formats).importFile(file, c.begin(), new NullProgressMonitor());
	}
}
