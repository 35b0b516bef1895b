/*
 * Builds a task and a journal in a test database and checks the iCalendar text ShareExporter makes
 * for them, then the file extension and MIME type ShareFiles gives for journals and journal
 * entries. The items are made and exported inside one transaction, committed at the end.
 */
package com.fensalix.bfolders.android.share;

import static org.junit.Assert.*;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.imp.ImportTestDb;
import com.fensalix.db.Transaction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShareExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Adds an item of type under parent and sets its jlas:title in the same transaction.
	 */
	private static Object add(Transaction t, Object parent, String type, String title) throws Exception {
		Object item = t.addItem(parent, type);
		t.setPropertyAsString(item, "jlas:title", title);
		return item;
	}

	@Test
	public void tasksAndJournalsAreSharedAsCalendarFiles() throws Exception {
		ImportTestDb c = new ImportTestDb(tmp.newFolder());
		Transaction t = c.begin();
		Object folders = FolderAppInitializer.getFolders(t);
		Object task = add(t, folders, "jla:Task", "Pay rent");
		// Completing the task is what makes STATUS:COMPLETED appear below.
		TaskItemType.getInstance().complete(t, task, true, c.formats);
		String todo = ShareExporter.INSTANCE.taskToIcal(t, c.formats, task);
		assertTrue(todo, todo.contains("VERSION:2.0") && todo.contains("CALSCALE:GREGORIAN"));
		assertTrue(todo, todo.contains("BEGIN:VTODO") && todo.contains("SUMMARY:Pay rent") && todo.contains("STATUS:COMPLETED"));
		assertTrue(todo, todo.contains("CREATED:"));

		Object journal = add(t, folders, "jla:Journal", "Diary");
		for (String title : new String[] { "Monday", "Tuesday" })
			t.setPropertyAsLong(add(t, journal, "jla:JEntry", title), "jla:when", 0L);
		String entries = ShareExporter.INSTANCE.journalToIcal(t, c.formats, journal);
		// Splitting with limit -1 keeps trailing pieces, so the number of pieces less one counts
		// the VJOURNAL blocks: two blocks give three pieces.
		assertEquals(entries, 2, entries.split("BEGIN:VJOURNAL", -1).length - 1);
		assertTrue(entries, entries.contains("SUMMARY:Tuesday"));
		c.end(t);

		// A journal's .ical file goes out as a calendar, like a task's.
		assertEquals(".ical", ShareFiles.INSTANCE.fileExtension("jla:Journal"));
		assertEquals("text/calendar", ShareFiles.INSTANCE.mimeType("jla:Journal"));
		assertEquals("text/calendar", ShareFiles.INSTANCE.mimeType("jla:JEntry"));
	}
}
