/*
 * Checks the Navigator's history on a real database opened through PlainController. That
 * controller runs every posted task at once on the calling thread, so navigation changes and
 * listener calls finish before each assertion. One test walks root, A, a selection, B and up, then
 * steps back through that history. The other checks that cancelling a new item deletes it.
 */
package com.fensalix.bfolders.nav;

import static org.junit.Assert.*;

import app.async.ResultCallback;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.*;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.*;
import com.fensalix.xwork.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Open a folder, go up, go back: the history rules that browsing rests on. */
public class NavigatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Database open() throws Exception {
		// The new controller is not kept. The static getDatabase here and getInstance in the tests
		// reach it, so it must be built first.
		new PlainController();
		Database db = BaseController.getDatabase();
		db.init(new File(tmp.getRoot(), "db"));
		db.createNewDatabaseAndLogIn("secret", false);
		return db;
	}

	@Test
	public void openGoUpAndGoBack() throws Exception {
		Database db = open();
		Navigator nav = BaseController.getInstance().getNavigation();
		// A one-element array lets the lambda count the change events.
		final int[] changes = new int[1];
		nav.addListener(change -> changes[0]++);
		IProgressMonitor m = new NullProgressMonitor();
		DataView v = DataViewRegistry.FOLDERS_VIEW;
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		try {
			Object root = FolderAppInitializer.getFolders(t);
			Object a = FolderAppInitializer.addFolder(root, "A", t);
			Object b = FolderAppInitializer.addFolder(a, "B", t);
			assertNull(nav.goUp(t, m)); // no location yet

			NavigationState atRoot = nav.setLocation(t, m, v, root, null);
			assertNull(nav.goUp(t, m)); // at the root
			NavigationState inA = nav.setLocation(t, m, v, a, null);
			// a new selection replaces the top entry; the state it was made from is stale now
			NavigationState selected = nav.selectItem(inA, b);
			try {
				// inA was replaced by the selection just made, so reusing it throws.
				nav.selectItem(inA, b);
				fail();
			} catch (NavigationConcurrencyException expected) {
			}
			nav.setLocation(t, m, v, b, null);
			// up goes to the parent with the folder left selected
			NavigationState up = nav.goUp(t, m);
			assertSame(a, up.getFolder());
			assertSame(b, up.getSelectedItem());
			// Five changes: root, A, the selection, B and goUp. The two goUp calls that returned
			// null and the refused selectItem add nothing.
			assertEquals(5, changes[0]);

			// The history holds root, the selection in A, B, and the state from goUp. Each goBack
			// drops the top entry: first to B, then to the selection, then to the root.
			assertTrue(nav.goBack(t, m));
			assertSame(b, nav.currentLocation().getFolder());
			assertTrue(nav.goBack(t, m));
			// Only equality with the earlier selection state is required, not the same object.
			assertEquals(selected, nav.currentLocation());
			assertTrue(nav.goBack(t, m));
			assertSame(atRoot, nav.currentLocation());
			assertFalse(nav.goBack(t, m)); // the root has no parent
			assertFalse(nav.canGoBack());
		} finally {
			db.endTransaction();
		}
	}

	@Test
	public void cancellingANewItemRemovesIt() throws Exception {
		Database db = open();
		Navigator nav = BaseController.getInstance().getNavigation();
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		Object root = FolderAppInitializer.getFolders(t);
		Object list = t.addItem(root, "jla:TaskList");
		// The location is set, committed and the transaction ended before createItem runs with no
		// transaction open.
		nav.setLocation(t, new NullProgressMonitor(), DataViewRegistry.FOLDERS_VIEW, list, null);
		t.commit();
		db.endTransaction();

		// a task list refuses a note, and the refused item leaves the navigator free to create
		try {
			nav.createItem(nav.currentLocation(), "jla:Note");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		NavigationState editing = nav.createItem(nav.currentLocation(), "jla:Task");
		assertTrue(editing.isEditMode());
		// The read below finds the list empty, so cancelling the edit deleted the task that
		// createItem had added.
		NavigationState after = nav.cancelEdit(editing);
		assertFalse(after.isEditMode());
		assertNull(after.getSelection());
		t = db.beginReadTransaction(LockingReason.USER_COMMAND, 1000);
		try {
			assertEquals(0, t.getItemsAsList(list).size());
		} finally {
			db.endReadTransaction();
		}
	}

	/** A controller that runs what it posts at once. */
	static class PlainController extends BaseController {
		PlainController() { super(true, Platform.ANDROID); }
		public void showConfirmDialog(String a, String b, ObjectConsumer c, String d) { }
		public void showTextInputDialog(String a, String b, String c, ObjectConsumer d, String e) { }
		public void onStartupAlert(String a, String b, String c) { }
		public void onStartupEvent(String a, String b, Listener c) { }
		protected void showError(Throwable ex) { throw new AssertionError(ex); }
		public boolean isReady() { return true; }
		public Result executeOperation(Operation o, IProgressMonitor pm, ServiceLocator l) { return null; }
		public void runOperation(Operation o, ActionHandler h) { }
		public void restoreBackup(File f) { }
		public void onValueChanged(ObservableItem h, Object v) { }
		public void savePasswordGuessingCount(int n) { }
		/**
		 * The three post methods run the task at once, ignoring any delay or priority.
		 */
		public void post(Runnable r) { r.run(); }
		public void postDelayed(Runnable r) { r.run(); }
		public void postWithPriority(Runnable r, int delay) { r.run(); }
		public void beforeNavigate() { }
		public void enqueue(ProgressTask2 t, ResultCallback c) { }
		public void remove(Runnable r) { }
		public void onStart() { }
		public void onResume() { }
		public void onStop() { }
		public void onClose() { }
		public void onPause() { }
		protected void onReset() { }
		public void refreshNavigation() { }
		public void onReady() { }
		public String getIconDataUri(Object i, DateFormats d, Transaction t) { return ""; }
		public boolean isMainThread() { return true; }
		public void showInfoMessage(String a, String b) { }
		public void showErrorMessage(String a, String b) { }
		public void showMessage(String a) { }
		public void saveFiles(String[] a, String b) { }
		public void saveFilesTo(String[] a, String b, String c) { }
		public int getPasswordGuessingCount() { return 0; }
		public Store getStore() { return null; }
		public void showToast(String a, boolean b) { }
		public void openLink(String u, LinkType t) { }
	}
}
