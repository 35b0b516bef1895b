/*
 * Exercises Database built straight from FolderAppInitializer and KeyManagerProvider. It covers
 * creating with a password, writing, logging out and in, changing the password, backup and
 * restore, deleting items, repairing after damage to the repository file, and locking between
 * threads. create stores the database directory in dir so later steps can check or tamper with its
 * files. addNotes and titles each wrap one write or one read transaction and end it in finally.
 */
package com.fensalix.db;

import static org.junit.Assert.*;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.KeyManagerProvider;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.NotLoggedInException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import lordevio.EncryptedFile;
import lordevio.RecordNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database jobs, through Database as BaseController builds it. */
public class DatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	/**
	 * After createNewDatabaseAndLogIn the database is open and logged in.
	 */
	private Database create(String password) throws Exception {
		dir = new File(tmp.getRoot(), "db");
		Database db = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		db.init(dir);
		db.createNewDatabaseAndLogIn(password, false);
		return db;
	}

	/**
	 * Each title is both the item's name argument and its jlas:title, which titles reads back. If
	 * commit throws, endTransaction still runs.
	 */
	private static void addNotes(Database db, String... titles) throws Exception {
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		try {
			for (String title : titles) {
				Object note = t.addItem(FolderAppInitializer.getFolders(t), "jla:Note", title);
				t.setPropertyAsString(note, "jlas:title", title);
			}
			t.commit();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Lists the jlas:title of each top-level item, in the order getItemsAsList returns them.
	 */
	private static List<String> titles(Database db) throws Exception {
		Transaction t = db.beginReadTransaction(LockingReason.USER_COMMAND, 1000);
		try {
			List<String> result = new ArrayList<String>();
			for (Object item : t.getItemsAsList(FolderAppInitializer.getFolders(t)))
				result.add(t.getPropertyAsString(item, "jlas:title"));
			return result;
		} finally {
			db.endReadTransaction();
		}
	}

	@Test
	public void createEditLogOutLogInReadsBack() throws Exception {
		Database db = create("secret");
		Calendar due = Calendar.getInstance();
		// A fixed instant lets the read-back compare exact milliseconds.
		due.setTimeInMillis(1700000000000L);
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		Object folders = FolderAppInitializer.getFolders(t);
		Object work = FolderAppInitializer.addFolder(folders, "Work", t);
		Object contact = t.addItem(work, "jla:Contact");
		t.setPropertyAsString(contact, "jlas:name", "Ann");
		t.setPropertyAsString(contact, "jlas:email", "ann@example.org");
		Object task = t.addItem(work, "jla:Task");
		t.setPropertyAsDate(task, "jla:due", due);
		t.setPropertyAsBoolean(task, "jla:flag", true);
		t.setPropertyAsLong(task, "jla:count", 42L);
		t.commit();
		db.endTransaction();
		db.logOut(2000);
		assertFalse(db.isLoggedInLocally());

		db.logIn("secret", false);
		t = db.beginReadTransaction(LockingReason.USER_COMMAND, 1000);
		// "Work" is the only top-level folder, so index 0 finds it.
		work = t.getItemsAsList(FolderAppInitializer.getFolders(t)).get(0);
		assertEquals("Work", t.getPropertyAsString(work, "jlas:title"));
		List<Object> items = t.getItemsAsList(work);
		assertEquals(2, items.size());
		// Items come back in the order they were added: the contact, then the task.
		assertEquals("jla:Contact", t.getPrimaryType(items.get(0)));
		assertEquals("ann@example.org", t.getPropertyAsString(items.get(0), "jlas:email"));
		assertEquals("jla:Task", t.getPrimaryType(items.get(1)));
		assertEquals(due.getTimeInMillis(), t.getPropertyAsDate(items.get(1), "jla:due").getTimeInMillis());
		assertTrue(t.getPropertyAsBoolean(items.get(1), "jla:flag"));
		assertEquals(42L, t.getPropertyAsLong(items.get(1), "jla:count"));
		// initNewItem ran: the task got its status
		assertTrue(t.hasProperty(items.get(1), "jla:status"));
		db.endReadTransaction();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Database db = create("secret");
		addNotes(db, "a");
		db.logOut(2000);
		try {
			// The case differs from "secret", and the login is refused. The database stays logged
			// out, and the right password still reads the data.
			db.logIn("Secret", false);
			fail();
		} catch (LoginException expected) {
		}
		assertFalse(db.isLoggedInLocally());
		db.logIn("secret", false);
		assertEquals(List.of("a"), titles(db));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		Database db = create("old");
		addNotes(db, "a");
		// A wrong old password returns false and changes nothing, so the next call with "old"
		// succeeds.
		assertFalse(db.changePassword("wrong", "new"));
		assertTrue(db.changePassword("old", "new"));
		db.logOut(2000);
		try {
			db.logIn("old", false);
			fail();
		} catch (LoginException expected) {
		}
		db.logIn("new", false);
		assertEquals(List.of("a"), titles(db));
	}

	@Test
	public void restoreBringsBackTheBackup() throws Exception {
		Database db = create("pw");
		addNotes(db, "kept");
		File zip = db.backup(tmp.newFile("backup.zip").getPath());
		addNotes(db, "later");
		// Restoring drops "later" and leaves the database needing a new login.
		db.restoreBackup(zip);
		db.logIn("pw", false);
		assertEquals(List.of("kept"), titles(db));

		File evil = tmp.newFile("evil.zip");
		ZipOutputStream zs = new ZipOutputStream(new FileOutputStream(evil));
		// The entry name climbs out of the restore directory, so restoring must throw ZipException
		// and write nothing next to "db" in the temporary root.
		zs.putNextEntry(new ZipEntry("../escaped"));
		zs.write(1);
		zs.close();
		try {
			db.restoreBackup(evil);
			fail();
		} catch (ZipException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "escaped").exists());
	}

	@Test
	public void deletedItemsBecomeGhostsUntilForgotten() throws Exception {
		Database db = create("pw");
		addNotes(db, "a", "b");
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		t.deleteItem(t.getItemsAsList(FolderAppInitializer.getFolders(t)).get(0));
		t.commit();
		// Deleting the first note, "a", leaves a ghost. The first forget removes it and returns 1;
		// after the next commit there is nothing left, so it returns 0.
		assertEquals(1, t.forgetDeletedItems(null, null));
		t.commit();
		assertEquals(0, t.forgetDeletedItems(null, null));
		db.endTransaction();
		assertEquals(List.of("b"), titles(db));

		// deleteDatabase removes the whole directory, and isExisting then reports false.
		db.deleteDatabase();
		assertFalse(dir.exists());
		assertFalse(db.isExisting());
	}

	@Test
	public void repairDropsAChildWhoseNodeIsLost() throws Exception {
		Database db = create("pw");
		addNotes(db, "victim", "survivor");
		db.logOut(2000);
		// While logged out, the test opens repo.srd directly with the same password and scans the
		// record ids below getMaxRecords. Ids with no record are skipped. Latin-1 maps every byte
		// to a character, so any record can be searched for "victim".
		EncryptedFile file = new EncryptedFile();
		file.open(new File(dir, "repo.srd"));
		file.openWithPassword("pw");
		for (int id = 1; id < file.getMaxRecords(); id++) {
			try {
				if (new String(file.getRecord(id), StandardCharsets.ISO_8859_1).contains("victim")) {
					// the record no longer holds a node
					file.setRecord(id, new byte[] {0}, 0, 1);
					break;
				}
			} catch (RecordNotFoundException unused) {
			}
		}
		file.close();

		db.logIn("pw", false);
		try {
			// The folder still lists the damaged child, so reading it fails.
			titles(db);
			fail();
		} catch (DataCorruptionException expected) {
		}
		List<String> messages = new ArrayList<String>();
		db.repair(messages, null, "repair", "repair");
		// Repair reports one message and drops the lost child, so only "survivor" remains.
		assertEquals(1, messages.size());
		assertEquals(List.of("survivor"), titles(db));
	}

	@Test
	public void lockedAndLoggedOutDatabaseRefusesTransactions() throws Exception {
		final Database db = create("pw");
		final CountDownLatch locked = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// The writer holds a write transaction until release is counted down. The locked latch
		// makes the main thread wait until the lock is really held.
		Thread writer = new Thread() {
			public void run() {
				try {
					db.beginTransaction(LockingReason.SERVING_REMOTE_SYNC_REQUEST);
					locked.countDown();
					release.await();
					db.endTransaction();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		writer.start();
		locked.await();
		try {
			// The read waits at most 100 and fails, and the exception names the holder's reason,
			// not the one requested.
			db.beginReadTransaction(LockingReason.UI_RENDERING, 100);
			fail();
		} catch (DatabaseLockedException e) {
			assertEquals(LockingReason.SERVING_REMOTE_SYNC_REQUEST, e.reason);
		}
		release.countDown();
		// a reader waits for the writer to end
		db.beginReadTransaction(LockingReason.UI_RENDERING, 5000);
		db.endReadTransaction();
		// join makes sure the writer's transaction has ended before logging out.
		writer.join();

		db.logOut(2000);
		try {
			// Once logged out, beginning a transaction throws, and the exception carries the
			// reason the caller asked with.
			db.beginTransaction(LockingReason.USER_COMMAND);
			fail();
		} catch (NotLoggedInException e) {
			assertEquals(LockingReason.USER_COMMAND, e.lockingRequestReason);
		}
	}
}
