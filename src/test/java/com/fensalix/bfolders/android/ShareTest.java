/*
 * Robolectric tests that drive the app's share flows end to end: sending list items out through
 * the action mode and a system chooser, importing shared text and vCard files into a folder the
 * user picks, and copying a detail field to the clipboard until a timeout clears it. Each test
 * creates a database through start(), writes items between begin() and end(), then calls
 * AppHost.settle() so the screens show the new state before they are read. PaidStore.install()
 * turns on the paid state, so every unpaid check has to run before it.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.comps.billing.BillingDialogFragment;
import com.fensalix.bfolders.android.comps.billing.PaidStore;
import com.fensalix.bfolders.android.dialogs.UnlockDatabaseDialog;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareSendsTasksContactsAndNotesThroughTheFileProvider() throws Exception {
		// Launches the app and creates a database unlocked with "secret1"; items added next go
		// into the folder the main screen currently shows.
		Activity activity = start();
		Transaction t = begin();
		Object folder = BaseController.getInstance().getNavigation().currentLocation().getFolder();
		Object list = add(t, folder, "jla:TaskList", "jlas:title", "Chores");
		TaskItemType.getInstance().complete(t, add(t, list, "jla:Task", "jlas:title", "Sweep"), true, AppSettings.getInstance().getSession());
		add(t, list, "jla:Task", "jlas:title", "Dust");
		add(t, folder, "jla:Contact", "jlas:name", "Ann Lee", "jlas:telcell", "555 123", "jlas:email", "ann@example.org");
		add(t, folder, "jla:Note", "jlas:note", "Body text");
		end(t);
		AppHost.settle();

		// Unpaid, the gate shows its dialog and nothing goes out.
		assertTrue(share(activity, 0).isEmpty());
		assertTrue(fragment(activity, BillingDialogFragment.class) != null);

		PaidStore.install();
		Map<String, String> sent = new HashMap<String, String>();
		// Rows 0 to 2 are shared one at a time and their files are merged by MIME type, so each
		// row has to produce its own type (calendar, vCard or HTML); a second file of the same
		// type would overwrite the first.
		for (int row = 0; row < 3; row++) {
			sent.putAll(share(activity, row));
		}
		Map<String, String> todos = new HashMap<String, String>();
		// Parses the shared calendar with ical4j and maps each VTODO's SUMMARY to its STATUS.
		for (Object todo : new CalendarBuilder().build(new StringReader(sent.get("text/calendar"))).getComponents(Component.VTODO)) {
			Component c = (Component) todo;
			todos.put(c.getProperty("SUMMARY").getValue(), c.getProperty("STATUS").getValue());
		}
		assertEquals("{Dust=NEEDS-ACTION, Sweep=COMPLETED}", new TreeMap<String, String>(todos).toString());
		String vcard = sent.get("text/vcard");
		assertTrue(vcard, vcard.contains("FN:Ann Lee") && vcard.contains("TEL;CELL:555 123") && vcard.contains("EMAIL;INTERNET:ann@example.org"));
		assertTrue(sent.get("text/html").contains("Body text"));
	}

	@Test
	public void sharedTextAndContactsBecomeItemsInThePickedFolder() throws Exception {
		Activity main = start();
		Transaction t = begin();
		// Creates a folder titled "Inbox" under the folders root; the move dialog later picks its
		// row by that exact title.
		add(t, FolderAppInitializer.getFolders(t), "jla:Folder", "jlas:title", "Inbox");
		end(t);
		File dir = main.getCacheDir();
		// A vCard 2.1 whose FN is quoted-printable UTF-8; the final assertion expects it stored as
		// "Jürgen Müller", with the phone and email in their own properties.
		Uri one = vcf(dir, "one.vcf", "BEGIN:VCARD\nVERSION:2.1\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:J=C3=BCrgen M=C3=BCller\n"
				+ "TEL;CELL:555 987\nEMAIL;INTERNET:jm@example.org\nEND:VCARD\n");
		// Holds two cards in one file. The first has an empty ADR and a NOTE split by a
		// quoted-printable soft line break, which must come out joined as "Buy milk" with no
		// location.
		Uri two = vcf(dir, "two.vcf", "BEGIN:VCARD\nVERSION:2.1\nFN:Bo Day\nADR;HOME:;;;;;;\nNOTE;ENCODING=QUOTED-PRINTABLE:Buy m=\nilk\nEND:VCARD\nBEGIN:VCARD\nVERSION:2.1\nFN:Cy Ray\nEND:VCARD\n");
		// Four shares in order: a link with a subject, plain text, one vCard stream, and a list of
		// vCard streams sent with ACTION_SEND_MULTIPLE.
		Intent[] intents = {
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/a").putExtra(Intent.EXTRA_SUBJECT, "Example"),
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk"),
				new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, one),
				new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/x-vcard").putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(List.of(two))) };

		// Unpaid, the import stops at the gate.
		FragmentActivity unpaid = receive(intents[0]).get();
		// Only the first intent is tried unpaid: the billing dialog appears and the "move" folder
		// picker is never added.
		assertTrue(fragment(unpaid, BillingDialogFragment.class) != null);
		assertNull(unpaid.getSupportFragmentManager().findFragmentByTag("move"));

		PaidStore.install();
		// Locked, the import first asks for the password.
		AppController.getInstance().lockDatabase();
		AppHost.settle();
		for (Intent intent : intents) {
			ActivityController<ImportActivity> controller = receive(intent);
			FragmentActivity activity = controller.get();
			UnlockDatabaseDialog unlock = fragment(activity, UnlockDatabaseDialog.class);
			assertEquals(intent == intents[0], unlock != null);
			if (unlock != null) {
				// Fills the unlock dialog with the password that start() used and submits it.
				View dialog = unlock.getDialog().getWindow().getDecorView();
				((EditText) dialog.findViewById(ResourceIds.IdIds.password)).setText("secret1");
				dialog.findViewById(ResourceIds.IdIds.unlock_button).performClick();
				AppHost.settle();
			}
			// The folder picker is a dialog fragment tagged "move". Clicking the row whose view
			// contains "Inbox" selects it, and the positive button confirms the import.
			DialogFragment move = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("move");
			ListView rows = find(move.getDialog().getWindow().getDecorView(), ListView.class);
			for (int i = 0; i < rows.getCount(); i++) {
				if (find(rows.getAdapter().getView(i, null, rows), "Inbox") != null) shadowOf(rows).performItemClick(i);
			}
			AppHost.settle();
			((AlertDialog) move.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.settle();
			// A confirmed import finishes its activity; the controller is torn down before the
			// next intent starts a new one.
			assertTrue(activity.isFinishing());
			controller.pause().stop().destroy();
		}

		// A fresh transaction reads back what the imports wrote, using the last "Inbox" found
		// under the folders root.
		t = begin();
		Object inbox = null;
		for (Object item : t.getItemsAsList(FolderAppInitializer.getFolders(t))) {
			if ("Inbox".equals(t.getPropertyAsText(item, "jlas:title"))) inbox = item;
		}
		List<String> made = new ArrayList<String>();
		// Each item becomes its primary type followed by six properties joined by spaces: title,
		// location, note, name, cell phone and email.
		for (Object item : t.getItemsAsList(inbox)) {
			made.add(t.getPrimaryType(item) + " " + t.getPropertyAsText(item, "jlas:title") + " " + t.getPropertyAsText(item, "jlas:location")
					+ " " + t.getPropertyAsText(item, "jlas:note") + " " + t.getPropertyAsText(item, "jlas:name") + " "
					+ t.getPropertyAsText(item, "jlas:telcell") + " " + t.getPropertyAsText(item, "jlas:email"));
		}
		end(t);
		// Empty properties leave runs of spaces. For the bookmark, the subject is the title and
		// the URL the location, and the four empty fields after it give four trailing spaces. The
		// two cards in one file become two contacts, kept in file order.
		assertEquals(List.of("jla:Bookmark Example https://example.org/a    ", "jla:Note   Buy milk   ",
				"jla:Contact    Jürgen Müller 555 987 jm@example.org", "jla:Contact   Buy milk Bo Day  ", "jla:Contact    Cy Ray  "), made);
	}

	@Test
	public void longPressCopiesAFieldUntilTheClipboardTimeout() throws Exception {
		// Sets a three-second clipboard timeout, stored as a string, before start() so that the
		// settings read it.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString("clipboardTimeout", "3").commit();
		Activity activity = start();
		Transaction t = begin();
		add(t, BaseController.getInstance().getNavigation().currentLocation().getFolder(), "jla:Note", "jlas:note", "Body text");
		end(t);
		AppHost.settle();
		// Clicking the only row opens the note in an ItemDetailsFragment; the long press goes to
		// the first view in it that has a long-click listener.
		shadowOf((ListView) find(activity.getWindow().getDecorView(), ListView.class)).performItemClick(0);
		AppHost.settle();
		longClickable(fragment(activity, ItemDetailsFragment.class).getView()).performLongClick();
		AppHost.settle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Body text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// LoginService checks its timers every second; the copy stays until the timeout has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(clipboard.hasPrimaryClip());
		// Looper idling only moves the scheduler's clock; the real sleep lets three seconds pass
		// in wall time as well, so the next one-second idle finds the timeout reached and the clip
		// cleared.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(clipboard.hasPrimaryClip());
	}

	private static Activity start() throws Exception {
		// Leaves the database unlocked with "secret1", the password the import test types into the
		// unlock dialog.
		Activity activity = AppHost.launch().get();
		AppHost.createDatabase(activity, "secret1");
		return activity;
	}

	/** Long-presses the list row as AbsListView does, then takes Share from the action mode. */
	private static Map<String, String> share(Activity activity, int row) throws Exception {
		// AbsListView.performLongPress is not public, so it is called by reflection with the row's
		// view, position and id and zero touch coordinates, which starts the selection action
		// mode.
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		Method longPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class, float.class, float.class);
		longPress.setAccessible(true);
		longPress.invoke(list, list.getChildAt(row), row, list.getItemIdAtPosition(row), 0f, 0f);
		AppHost.settle();
		// The activity implements SelectionController, which exposes the action mode; menu item
		// R.id.O1 is then run from it.
		ActionMode mode = ((SelectionController) activity).getActionMode();
		mode.getMenu().performIdentifierAction(R.id.O1, 0);
		AppHost.settle();
		Map<String, String> files = new HashMap<String, String>();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// No started activity means the share was blocked, as by the billing gate, so an empty map
		// is returned.
		if (chooser == null) return files;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser must list ImportActivity as its first excluded component.
		assertEquals(ImportActivity.class.getName(), ((ComponentName) chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)[0]).getClassName());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			// Every stream must be a content URI of the app's file provider.
			assertEquals("com.fensalix.bfolders.android.fileprovider", uri.getAuthority());
			// Left open: closing a provider's stream needs java.io opened to Robolectric.
			InputStream in = activity.getContentResolver().openInputStream(uri);
			// The "\A" delimiter makes the Scanner return the whole stream as one token. Files are
			// keyed by the send intent's single type, so several streams in one send would
			// overwrite each other.
			files.put(send.getType(), new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		return files;
	}

	/** Starts the activity that Android picks for the shared intent. */
	private static ActivityController<ImportActivity> receive(Intent intent) throws Exception {
		// Resolves the intent through the package manager to the activity declared for its action
		// and type. setup() runs that activity through create, start and resume.
		Context app = RuntimeEnvironment.getApplication();
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class, intent).setup();
		AppHost.settle();
		return controller;
	}

	/**
	 * Writes the text as UTF-8 into the given directory and returns a file URI to it.
	 */
	private static Uri vcf(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return Uri.fromFile(file);
	}

	/**
	 * Every write in these tests goes between begin() and end(); end() commits the transaction
	 * before ending it on the database.
	 */
	private static Transaction begin() throws Exception {
		return BaseController.getDatabase().beginTransaction(LockingReason.USER_COMMAND);
	}

	private static void end(Transaction t) throws Exception {
		t.commit();
		BaseController.getDatabase().endTransaction();
	}

	/**
	 * Properties come as name and value pairs, so an odd count makes properties[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Object add(Transaction t, Object parent, String type, String... properties) throws Exception {
		Object item = t.addItem(parent, type);
		for (int i = 0; i < properties.length; i += 2) {
			t.setPropertyAsString(item, properties[i], properties[i + 1]);
		}
		return item;
	}

	/**
	 * Returns the first support fragment of the given type, or null; the activity has to be a
	 * FragmentActivity for the cast.
	 */
	private static <T> T fragment(Activity activity, Class<T> type) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	/**
	 * Depth first, the view itself before its children: returns the first view with a long-click
	 * listener, or null.
	 */
	private static View longClickable(View view) {
		if (view.hasOnLongClickListeners()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = longClickable(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Matches only a TextView whose whole text equals the given string, searching depth first and
	 * returning null when none matches.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Returns the first view of the given class in depth-first order, starting with the view
	 * itself, or null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
