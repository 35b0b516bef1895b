/*
 * Checks that ItemFormatter.findItems searches a new database's whole folder tree. A note two
 * folders deep and a contact at the top are found by free text, by a quoted phrase and by type
 * alone.
 */
package com.fensalix.bfolders.base;

import static org.junit.Assert.assertEquals;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItemFormatterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findItemsSearchesTheWholeTreeByTextAndType() throws Exception {
		Database db = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		db.init(new File(tmp.getRoot(), "db"));
		db.createNewDatabaseAndLogIn("secret", false);
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		try {
			Object folders = FolderAppInitializer.getFolders(t);
			// Work > Projects puts the note two levels below the root.
			Object projects = FolderAppInitializer.addFolder(FolderAppInitializer.addFolder(folders, "Work", t), "Projects", t);
			Object note = t.addItem(projects, "jla:Note");
			t.setPropertyAsString(note, "jlas:note", "Door PIN code 1234");
			Object contact = t.addItem(folders, "jla:Contact");
			t.setPropertyAsString(contact, "jlas:name", "Ann Code");

			// every term must occur, in any case; the type narrows the search
			assertEquals(Arrays.asList(note, contact), ItemFormatter.findItems(folders, "code", null, t));
			// "pin" must occur and "code 12" must occur as written; "code 1234" holds the phrase,
			// while the contact has neither.
			assertEquals(Collections.singletonList(note), ItemFormatter.findItems(folders, "pin \"code 12\"", null, t));
			assertEquals(Collections.singletonList(contact), ItemFormatter.findItems(folders, null, "jla:Contact", t));
		} finally {
			// Ended without commit; the items only serve the searches.
			db.endTransaction();
		}
	}
}
