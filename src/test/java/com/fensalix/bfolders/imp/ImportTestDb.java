/*
 * Builds a controller-backed test database: the constructor fixes the date and time formats,
 * creates and logs in the database, and points the navigator at the root of the folders view.
 * Tests wrap their work in begin and end, and the static helpers write input files and read back
 * children by title or as a type-and-title list. The overrides run posted work at once on the
 * calling thread, report being on the main thread, turn any shown error into an AssertionError and
 * otherwise do nothing or return null, false or 0.
 */
package com.fensalix.bfolders.imp;

import app.async.ResultCallback;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.ActionHandler;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.NullProgressMonitor;
import com.fensalix.xwork.ObservableItem;
import com.fensalix.xwork.Operation;
import com.fensalix.xwork.ProgressTask2;
import com.fensalix.xwork.Result;
import com.fensalix.xwork.ServiceLocator;
import com.fensalix.xwork.Store;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * For the importer tests: a new database in dir, made by BaseController's own constructor, and
 * the controller whose navigation (the folders view) AbstractImporter.findItem reads.
 */
public class ImportTestDb extends BaseController {

	public final Database db;
	/**
	 * Handed to importers and exporters; the fixed patterns below make dates read and write as
	 * 2030-01-02 and times as 09:15.
	 */
	public final DateFormats formats = new DateFormats();

	public ImportTestDb(File dir) throws Exception {
		super(true, Platform.ANDROID);
		formats.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		formats.timeFormat = new SimpleDateFormat("HH:mm");
		// Both calendars are set to the current time.
		formats.startCalendar = Calendar.getInstance();
		formats.endCalendar = Calendar.getInstance();
		// The database the BaseController constructor made; init and create then place it in dir.
		db = getDatabase();
		db.init(dir);
		db.createNewDatabaseAndLogIn("secret", false);
		Transaction t = begin();
		// Set in a committed transaction of its own, before any test begins one.
		navigator.setLocation(t, new NullProgressMonitor(), DataViewRegistry.FOLDERS_VIEW,
				FolderAppInitializer.getFolders(t), null);
		end(t);
	}

	public Transaction begin() throws Exception {
		return db.beginTransaction(LockingReason.USER_COMMAND);
	}

	/**
	 * Commits first so the changes stay, then ends the transaction begin opened.
	 */
	public void end(Transaction t) throws Exception {
		t.commit();
		db.endTransaction();
	}

	/**
	 * Overwrites file with the text's bytes in charset and returns the same file, so the call can
	 * go straight into importFile.
	 */
	public static File write(File file, String text, Charset charset) throws Exception {
		Files.write(file.toPath(), text.getBytes(charset));
		return file;
	}

	/** The child of parent whose jlas:title (or, for a note, its text) is title; null if none. */
	public static Object child(Transaction t, Object parent, String title) throws Exception {
		// Checks the title, then the note text, so an untitled note is found by its text; the
		// first match in stored order wins, and a null title throws.
		for (Object item : t.getItemsAsList(parent))
			if (title.equals(t.getPropertyAsText(item, "jlas:title")) || title.equals(t.getPropertyAsText(item, "jlas:note")))
				return item;
		return null;
	}

	/** "type title" of each child, in stored order. */
	public static List<String> list(Transaction t, Object parent) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Object item : t.getItemsAsList(parent))
			result.add(t.getPrimaryType(item) + " " + t.getPropertyAsText(item, "jlas:title"));
		return result;
	}

	public void showConfirmDialog(String title, String message, ObjectConsumer consumer, String tag) {}
	public void showTextInputDialog(String title, String message, String value, ObjectConsumer consumer, String tag) {}
	public void onStartupAlert(String title, String message, String tag) {}
	public void onStartupEvent(String title, String message, Listener listener) {}
	/**
	 * An error shown by the code under test fails the test, with the cause attached.
	 */
	protected void showError(Throwable ex) { throw new AssertionError(ex); }
	public boolean isReady() { return false; }
	public Result executeOperation(Operation operation, com.fensalix.db.IProgressMonitor pm, ServiceLocator locator) { return null; }
	public void runOperation(Operation operation, ActionHandler handler) {}
	public void restoreBackup(File file) {}
	public void onValueChanged(ObservableItem handler, Object value) {}
	public void savePasswordGuessingCount(int count) {}
	/**
	 * Posted work runs at once on the caller, so anything posted finishes before the call returns.
	 */
	public void post(Runnable runnable) { runnable.run(); }
	public void postDelayed(Runnable runnable) { runnable.run(); }
	public void postWithPriority(Runnable runnable, int delay) { runnable.run(); }
	public void beforeNavigate() {}
	public void enqueue(ProgressTask2 task, ResultCallback postTask) {}
	public void remove(Runnable runnable) {}
	public void onStart() {}
	public void onResume() {}
	public void onStop() {}
	public void onClose() {}
	public void onPause() {}
	protected void onReset() {}
	public void refreshNavigation() {}
	public void onReady() {}
	public String getIconDataUri(Object item, DateFormats dates, Transaction t) { return null; }
	/**
	 * Together with the inline posts, this lets code that checks for the main thread go ahead.
	 */
	public boolean isMainThread() { return true; }
	public void showInfoMessage(String title, String message) {}
	public void showErrorMessage(String title, String message) {}
	public void showMessage(String message) {}
	public void saveFiles(String[] document_ids, String title) {}
	public void saveFilesTo(String[] document_ids, String type, String fileName) {}
	public int getPasswordGuessingCount() { return 0; }
	public Store getStore() { return null; }
	public void showToast(String text, boolean longDuration) {}
	public void openLink(String url, LinkType type) {}
}
