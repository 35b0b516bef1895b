/*
 * Checks that two databases built from one backup stay in step when synced. The @Before method
 * fills database a with two folders and two notes, backs it up and restores the backup into b. It
 * then logs b in with the same password and starts b's sync server on a free port. Each test edits
 * either side, calls sync so that a connects to b, and compares the item trees that tree prints.
 * stopServer shuts b's server down after every test.
 */
package com.fensalix.db;

import static org.junit.Assert.*;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.KeyManagerProvider;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.PeerDatabaseException;

import java.io.File;
import java.net.ServerSocket;

import lordevio.SslSyncConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Sync of two databases sharing one key, with the server started as BaseSyncController starts it. */
public class SyncTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * a always starts the sync; b always serves it.
	 */
	private Database a, b;
	private int port;

	/**
	 * Each database gets its own subdirectory of the temporary folder, so names must differ within
	 * a test; the stranger in the refusal test uses "c".
	 */
	private Database database(String name) throws Exception {
		Database db = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		db.init(new File(tmp.getRoot(), name));
		return db;
	}

	@Before
	public void twoCopiesOfOneDatabase() throws Exception {
		a = database("a");
		a.createNewDatabaseAndLogIn("pw", false);
		Transaction t = a.beginTransaction(LockingReason.USER_COMMAND);
		// Starting tree: F1 and F2 under the folders root, with N then C under F1, which tree
		// prints as "[F1[N[]C[]]F2[]]".
		Object f1 = add(t, FolderAppInitializer.getFolders(t), "jla:Folder", "F1");
		add(t, FolderAppInitializer.getFolders(t), "jla:Folder", "F2");
		add(t, f1, "jla:Note", "N");
		add(t, f1, "jla:Note", "C");
		t.commit();
		a.endTransaction();
		// b is restored from a's backup rather than created fresh, so both sides start with the
		// same items and the same password.
		File zip = a.backup(new File(tmp.getRoot(), "a.zip").getPath());
		b = database("b");
		b.restoreBackup(zip);
		b.logIn("pw", false);
		// Binding port 0 lets the system pick a free port, and the socket is closed so the sync
		// server can bind that port.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The parameters are set before start so the server listens on the chosen port.
		b.getSyncServer().setParams(new SyncServerParams(port));
		b.getSyncServer().start();
	}

	@After
	public void stopServer() {
		b.getSyncServer().shutdown();
	}

	/**
	 * Creates a child of the given type under parent, titles it, and returns it so it can be the
	 * parent of later items.
	 */
	private static Object add(Transaction t, Object parent, String type, String title) throws Exception {
		Object item = t.addItem(parent, type);
		t.setPropertyAsString(item, "jlas:title", title);
		return item;
	}

	/**
	 * Depth-first search that checks each item before its children and returns the first title
	 * match, or null. For example, find(folders, "N") checks F1, descends into F1 and finds N.
	 * Titles are unique in these trees, so the first match is the only one.
	 */
	private static Object find(Transaction t, Object parent, String title) throws Exception {
		for (Object item : t.getItemsAsList(parent)) {
			if (title.equals(t.getPropertyAsString(item, "jlas:title")))
				return item;
			Object found = find(t, item, title);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Prints each level as brackets holding each child's title followed by that child's own
	 * bracketed children, in list order, so a leaf prints as its title and "[]". F2 holding only X
	 * prints "F2[X[]]".
	 */
	private static void tree(Transaction t, Object parent, StringBuilder out) throws Exception {
		out.append('[');
		for (Object item : t.getItemsAsList(parent)) {
			out.append(t.getPropertyAsString(item, "jlas:title"));
			tree(t, item, out);
		}
		out.append(']');
	}

	private static String tree(Database db) throws Exception {
		Transaction t = db.beginReadTransaction(LockingReason.USER_COMMAND, 1000);
		StringBuilder out = new StringBuilder();
		tree(t, FolderAppInitializer.getFolders(t), out);
		db.endReadTransaction();
		return out.toString();
	}

	private void sync() throws Exception {
		// One call carries changes in both directions: the tests edit both sides and then expect
		// the same tree on a and b.
		a.syncWithRemotePeer("127.0.0.1", port, null, 4);
	}

	@Test
	public void changesOnEitherSideReachTheOther() throws Exception {
		Transaction t = a.beginTransaction(LockingReason.USER_COMMAND);
		Object folders = FolderAppInitializer.getFolders(t);
		// On a, X is added to F2 and N is moved from F1 to the end of F2. On b, C is renamed C2
		// and Y is added to F1. The merged tree keeps C2 and Y in F1 and puts X then N in F2.
		add(t, find(t, folders, "F2"), "jla:Note", "X");
		t.appendItem(find(t, folders, "F2"), find(t, folders, "N"));
		t.commit();
		a.endTransaction();
		t = b.beginTransaction(LockingReason.USER_COMMAND);
		folders = FolderAppInitializer.getFolders(t);
		t.setPropertyAsString(find(t, folders, "C"), "jlas:title", "C2");
		add(t, find(t, folders, "F1"), "jla:Note", "Y");
		t.commit();
		b.endTransaction();

		sync();
		assertEquals("[F1[C2[]Y[]]F2[X[]N[]]]", tree(a));
		assertEquals(tree(a), tree(b));

		t = b.beginTransaction(LockingReason.USER_COMMAND);
		// A deletion made on b must reach a.
		t.deleteItem(find(t, FolderAppInitializer.getFolders(t), "X"));
		t.commit();
		b.endTransaction();
		sync();
		assertEquals("[F1[C2[]Y[]]F2[N[]]]", tree(a));
		assertEquals(tree(a), tree(b));

		// A sync with no new edits must leave both trees unchanged.
		sync();
		assertEquals("[F1[C2[]Y[]]F2[N[]]]", tree(a));
		assertEquals(tree(a), tree(b));
	}

	@Test
	public void laterEditOfAConflictWins() throws Exception {
		Transaction t = a.beginTransaction(LockingReason.USER_COMMAND);
		t.setPropertyAsString(find(t, FolderAppInitializer.getFolders(t), "N"), "jlas:title", "N-a");
		t.commit();
		a.endTransaction();
		// The pause makes b's edit the later one; both sides end with N-b, not N-a.
		Thread.sleep(20);
		t = b.beginTransaction(LockingReason.USER_COMMAND);
		t.setPropertyAsString(find(t, FolderAppInitializer.getFolders(t), "N"), "jlas:title", "N-b");
		t.commit();
		b.endTransaction();

		sync();
		assertEquals("[F1[N-b[]C[]]F2[]]", tree(a));
		assertEquals(tree(a), tree(b));
	}

	@Test
	public void anotherKeyIsRefusedAndRepeatedFailuresThrottled() throws Exception {
		// Created with another password, this database must be refused by b's server.
		Database stranger = database("c");
		stranger.createNewDatabaseAndLogIn("other", false);
		// Each of three attempts must fail with a PeerDatabaseException caused by a
		// LoginException.
		for (int i = 0; i < 3; i++) {
			try {
				stranger.syncWithRemotePeer("127.0.0.1", port, null, 4);
				fail();
			} catch (PeerDatabaseException e) {
				assertTrue(e.getCause() instanceof LoginException);
			}
		}
		// past three failures the server no longer says whether a key is right
		SslSyncConnection connection = new SslSyncConnection("127.0.0.1", port, new KeyManagerProvider().getKeyManagers());
		// A raw connection writes a 32-byte block, and the assertion expects no chunks back.
		connection.writeAt(4, new byte[32]);
		assertEquals(0, connection.getChunkList().size());
		connection.flush2();

		// The server still syncs with a after the stranger's failures.
		sync();
		assertEquals(tree(a), tree(b));
	}

	@Test
	public void syncsWithALocalPeerFolder() throws Exception {
		// b is logged out before a syncs with b's folder by file URI, then logged back in to read
		// the result; Z lands at the root after F2.
		b.logOut(2000);
		Transaction t = a.beginTransaction(LockingReason.USER_COMMAND);
		add(t, FolderAppInitializer.getFolders(t), "jla:Note", "Z");
		t.commit();
		a.endTransaction();

		a.syncWithLocalPeer(new File(tmp.getRoot(), "b").toURI().toString(), null, 4);
		b.logIn("pw", false);
		assertEquals("[F1[N[]C[]]F2[]Z[]]", tree(b));
	}
}
