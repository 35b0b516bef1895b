/*
 * Drives the settings screens as a user would. Each test launches the app through AppHost, creates
 * a database, opens SettingsActivity, clicks preferences by key, and then checks AppSettings, the
 * database and the messages shown. Activity starts the app requests are built by startNext and
 * kept in screens, so restart can close the finished ones and start whatever the app asked for
 * next. Dialogs are found among the activity's fragments and answered through their buttons. File
 * pickers are answered with a file URI through the shadow activity's result. Most steps end with
 * AppHost.settle so queued work runs before the next check.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fensalix.bfolders.android.NavigationAdapter.MenuItem2;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.comps.billing.BillingDialogFragment;
import com.fensalix.bfolders.android.comps.billing.PaidStore;
import com.fensalix.bfolders.android.dialogs.ConfirmDialog;
import com.fensalix.bfolders.android.settings.FingerprintDialogFragment;
import com.fensalix.bfolders.android.settings.SettingsActivity;
import com.fensalix.bfolders.app.ContactDisplayFormat;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DisplaySettings;
import com.fensalix.bfolders.base.KeyManagerProvider;
import com.fensalix.bfolders.csv.CsvExporter;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the activities started in a test, in start order; restart drops the ones that
	 * have finished.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Points at the latest SettingsActivity and is reassigned when the settings are reopened;
	 * every click helper reads from it.
	 */
	private SettingsActivity settings;

	/** Starts the app, creates the database and opens the settings as the menu does. */
	private void openSettings() throws Exception {
		ActivityController<? extends Activity> main = AppHost.launch();
		screens.add(main);
		AppHost.createDatabase(main.get(), "secret1");
		AppHost.bindCommands();
		AppHost.bindSharedState();
		AppController.getInstance2().openSettings();
		settings = (SettingsActivity) startNext();
	}

	/** Starts the activity the app asked for last, as Android would. */
	private Activity startNext() throws Exception {
		// The intent names the activity class, which is loaded by name so any screen the app
		// starts can be built; getNextStartedActivity consumes the intent, so each start is built
		// only once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// asSubclass throws ClassCastException if the named class is not an Activity.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		screens.add(c);
		AppHost.settle();
		return c.get();
	}

	/**
	 * Ends the finished screens, as Android does, and starts the screen the app restarts with, or
	 * else the launcher activity, as the user would.
	 */
	private Activity restart() throws Exception {
		// The 500 ms sleep gives work on other threads time to finish before the looper is
		// drained.
		Thread.sleep(500);
		AppHost.settle();
		// Iterates over a copy because entries are removed from screens inside the loop, which
		// would break iteration over the list itself.
		for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
			if (c.get().isFinishing()) {
				// close takes the controller through pause, stop and destroy, as the system does
				// for a finished activity.
				c.close();
				screens.remove(c);
			}
		}
		AppHost.settle();
		// peek does not consume the intent, so startNext still finds it; when nothing is pending,
		// the launcher intent is started, as from the home screen.
		if (shadowOf(app).peekNextStartedActivity() == null) {
			app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		}
		return startNext();
	}

	private PreferenceFragmentCompat screen() {
		// The visible screen is whichever fragment settings_container holds, so after a nested
		// click this returns the nested screen.
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(ResourceIds.IdIds.settings_container);
	}

	/** Clicks the entry with the given key on the screen that shows. */
	private void click(int key) throws InterruptedException {
		// Keys are string resources; the key text is looked up on the current screen, and the
		// assertion names the key when it is missing.
		Preference p = screen().findPreference(settings.getString(key));
		assertNotNull(settings.getString(key), p);
		p.performClick();
		AppHost.settle();
	}

	private void back() throws InterruptedException {
		// Goes through the back dispatcher, so fragment back-stack pops run as they would for the
		// system back key.
		settings.getOnBackPressedDispatcher().onBackPressed();
		AppHost.settle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
		// Returns the first attached fragment of the type, or null when none is attached.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return (T) f;
		}
		return null;
	}

	/** Answers the confirmation dialog with yes. */
	private void confirm(FragmentActivity activity) throws InterruptedException {
		DialogFragment d = dialog(activity, ConfirmDialog.class);
		assertNotNull(d);
		((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	private static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown; otherwise returns the message text, with
		// String.valueOf turning a null message into "null".
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Answers the file picker the app started last with the given file. */
	private void pick(File file) throws InterruptedException {
		// Consumes the last activity-for-result request, so the reply carries that request's code
		// back to settings.
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Answers with RESULT_OK and a file URI in the data field, the form a picker reply takes.
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AppHost.settle();
	}

	/**
	 * The note is committed before deleteItem, so a deleted note existed in committed form; the
	 * second commit saves the deletion.
	 */
	private static void addNote(String text, boolean deleted) throws Exception {
		Database db = BaseController.getDatabase();
		Transaction t = db.beginTransaction(LockingReason.USER_COMMAND);
		try {
			Object note = t.addItem(FolderAppInitializer.getFolders(t), "jla:Note");
			t.setPropertyAsString(note, "jlas:note", text);
			t.commit();
			if (deleted) t.deleteItem(note);
			t.commit();
		} finally {
			// The write transaction begun above is ended even when a step throws.
			db.endTransaction();
		}
	}

	private static int countItems() throws Exception {
		Database db = BaseController.getDatabase();
		Transaction t = db.beginReadTransaction(LockingReason.USER_COMMAND, 2000);
		try {
			// Counts only the items directly in the folders root.
			return t.getItemsAsList(FolderAppInitializer.getFolders(t)).size();
		} finally {
			db.endReadTransaction();
		}
	}

	@Test
	public void eachScreenOpensFromTheRootAndBackSaves() throws Exception {
		openSettings();
		// Every entry of the root screen; each opens a nested screen whose fragment tag is its
		// key.
		int[] keys = { RawIds.settings_list_screen_key, RawIds.navigation_screen_key,
				RawIds.settings_preferences_screen_key, RawIds.length_preferences_screen_key, RawIds.security_screen_key,
				RawIds.maintenance_screen_key, RawIds.user_prefs_screen_key, RawIds.purchase_screen_key };
		for (int key : keys) {
			click(key);
			assertEquals(settings.getString(key), screen().getTag());
			if (key == RawIds.settings_preferences_screen_key) {
				// The change listener is called and then setValue, as a pick from the list would
				// do. The live limit stays Integer.MAX_VALUE while the screen shows, and becomes
				// 10 only after the screens are left.
				ListPreference limit = screen().findPreference(settings.getString(RawIds.pref_self_destruct_key));
				assertTrue(limit.callChangeListener("10"));
				limit.setValue("10");
				assertEquals(Integer.MAX_VALUE, AppSettings.getInstance().getLimit());
			}
			back();
			// After back the root title shows again, so the next key is clicked on the root
			// screen.
			assertEquals(settings.getString(RawIds.settings_title), settings.getTitle());
		}
		assertEquals(10, AppSettings.getInstance().getLimit());
	}

	private void changePassword(Activity screen, String old, String password, String confirm) throws InterruptedException {
		// Sets the three fields directly and submits; the cast throws if a different screen was
		// started.
		ChangePasswordActivity cp = (ChangePasswordActivity) screen;
		cp.oldField.setText(old);
		cp.passwordField.setText(password);
		cp.confirmField.setText(confirm);
		cp.submit();
		AppHost.settle();
	}

	@Test
	public void changePasswordRefusesAWrongOldOrTwoDifferentNewOnes() throws Exception {
		openSettings();
		click(RawIds.settings_preferences_screen_key);
		click(RawIds.pref_change_password_key);
		Activity cp = startNext();
		changePassword(cp, "wrong1", "newpass1", "newpass1");
		// A wrong old password shows the controller's incorrectPassword message. Two different new
		// ones show passwordsDoNotMatch and keep the screen open. Only a valid set of three
		// finishes the screen.
		assertEquals(CMsg.lookup("baseController.incorrectPassword"), lastMessage());
		changePassword(cp, "secret1", "newpass1", "newpass2");
		assertEquals(cp.getString(RawIds.passwordsDoNotMatch), lastMessage());
		assertFalse(cp.isFinishing());
		changePassword(cp, "secret1", "newpass1", "newpass1");
		assertTrue(cp.isFinishing());

		// After locking and restarting, only the new password unlocks; the old one leaves the
		// database logged out.
		BaseController.getInstance().lockDatabase();
		Activity main = restart();
		AppHost.unlock(main, "secret1");
		assertFalse(BaseController.getDatabase().isLoggedInLocally());
		AppHost.unlock(main, "newpass1");
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
	}

	@Test
	public void backupIsWrittenThroughThePickerAndRestoredAfterTheRestart() throws Exception {
		openSettings();
		addNote("kept", false);
		click(RawIds.security_screen_key);
		// The picker's answer decides where the backup is written.
		File backup = new File(app.getCacheDir(), "my.jrb");
		click(RawIds.export_backup_key);
		pick(backup);
		assertTrue(backup.length() > 0);

		addNote("later", false);
		assertEquals(2, countItems());
		File other = new File(app.getCacheDir(), "my.zip");
		// A byte-for-byte copy with a .zip name is refused: the message mentions .jrb, and the
		// item count stays 2.
		Files.copy(backup.toPath(), other.toPath());
		click(RawIds.restore_backup_key);
		confirm(settings);
		pick(other);
		assertTrue(lastMessage(), lastMessage().contains(".jrb"));
		assertEquals(2, countItems());

		click(RawIds.restore_backup_key);
		confirm(settings);
		pick(backup);
		// The restore takes effect after restart and unlock: only the note saved before the backup
		// remains, so the count goes from 2 to 1.
		Activity main = restart();
		AppHost.unlock(main, "secret1");
		assertEquals(1, countItems());
	}

	@Test
	public void aBackupThatCannotBeRestoredIsNotReportedAsRestored() throws Exception {
		openSettings();
		click(RawIds.security_screen_key);
		File broken = new File(app.getCacheDir(), "broken.jrb");
		// The file holds text that is not a backup; after the restart, the latest toast must not
		// claim the backup was restored.
		Files.write(broken.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
		click(RawIds.restore_backup_key);
		confirm(settings);
		pick(broken);
		restart();
		assertNotEquals("Backup restored", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void maintenanceExportsOptimizesRepairsAndDeletes() throws Exception {
		openSettings();
		addNote("gone", true);
		click(RawIds.maintenance_screen_key);

		click(R.string.pref_export_data);
		confirm(settings);
		File csv = new File(app.getCacheDir(), "data.csv");
		pick(csv);
		// The sleep and settle let the export finish writing after the picker answer, before the
		// file is read.
		Thread.sleep(500);
		AppHost.settle();
		Database db = BaseController.getDatabase();
		Transaction t = db.beginReadTransaction(LockingReason.USER_COMMAND, 2000);
		// The expected CSV comes from CsvExporter on a read transaction of the same database, and
		// the file must match it exactly.
		String expected = new CsvExporter(AppSettings.getInstance().getSession()).export(t);
		db.endReadTransaction();
		assertEquals(expected, new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

		click(R.string.pref_db_verify);
		confirm(settings);
		// The message formatted with 1 must be the latest alert after confirming the
		// pref_db_verify entry.
		assertEquals(String.format(CMsg.lookup("optimizeDatabaseHandler.databaseOptimizedMessegeDialog.message"), 1), lastMessage());

		click(R.string.pref_db_import);
		confirm(settings);
		// Advances the main looper clock by one second so delayed posts run before the report is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(CMsg.lookup("repairDatabaseHandler.reportMessageDialog.databaseOkMessage"), lastMessage());

		click(R.string.pref_db_open);
		confirm(settings);
		// After confirming pref_db_open and restarting, the database no longer exists and the main
		// screen shows the password field.
		Activity main = restart();
		assertFalse(db.isExisting());
		assertNotNull(main.findViewById(ResourceIds.IdIds.passwordField));
	}

	/** Types the port into the sync screen's port dialog and presses OK. */
	private void enterPort(String port) throws InterruptedException {
		click(RawIds.pref_port_key);
		// The port preference's dialog is added to the parent fragment manager under this fixed
		// androidx.preference tag.
		DialogFragment d = (DialogFragment) screen().getParentFragmentManager()
				.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
		((EditText) d.getDialog().findViewById(android.R.id.edit)).setText(port);
		((androidx.appcompat.app.AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	@Test
	public void syncPortIsKeptWhenValid() throws Exception {
		openSettings();
		click(RawIds.length_preferences_screen_key);
		// "abc" is not a number, and 70000 lies outside the 0 to 65535 range of a port; each shows
		// its own message, and only 9123 is kept once back leaves the screen.
		enterPort("abc");
		assertEquals(settings.getString(RawIds.port_not_a_number), lastMessage());
		enterPort("70000");
		assertEquals(settings.getString(RawIds.invalid_port), lastMessage());
		enterPort("9123");
		back();
		assertEquals(9123, AppSettings.getInstance().getPort());
	}

	@Test
	public void navigationOpensTaskContextsAndCardTemplates() throws Exception {
		int[] keys = { RawIds.task_contexts_key, RawIds.card_templates_key };
		Object[] views = { DataViewRegistry.TASK_CONTEXTS_VIEW, DataViewRegistry.CARD_TEMPLATES_VIEW };
		openSettings();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				// A navigation entry leaves the settings for MainActivity, so the settings are
				// reopened before each later key.
				AppController.getInstance2().openSettings();
				settings = (SettingsActivity) startNext();
			}
			click(RawIds.navigation_screen_key);
			click(keys[i]);
			// Consumes the MainActivity start; after the pause and settle, the navigation's
			// current location shows the matching data view.
			assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			Thread.sleep(300);
			AppHost.settle();
			assertEquals(views[i], AppController.getInstance2().getNavigation().currentLocation().getDataView());
		}
	}

	/** Clicks the general entry and, when the gate opens, the given row of its choice dialog. */
	private DialogFragment choose(int key, int row) throws InterruptedException {
		click(key);
		// While a gate is closed, the click shows the purchase dialog instead, which is returned
		// without clicking any row.
		DialogFragment d = dialog(settings, BillingDialogFragment.class);
		if (d != null) return d;
		for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				ListView list = ((DialogFragment) f).getDialog().findViewById(ResourceIds.IdIds.choice_list);
				// getChildAt(row) returns a view only for rows already laid out; the position and
				// the id passed are both the row index.
				list.performItemClick(list.getChildAt(row), row, row);
				AppHost.settle();
				return (DialogFragment) f;
			}
		}
		return null;
	}

	/** Opens fingerprint unlock on the security screen and gives the dialog that shows. */
	private DialogFragment fingerprintUnlock(Class<? extends DialogFragment> shown) throws InterruptedException {
		click(RawIds.settings_preferences_screen_key);
		click(RawIds.pref_fingerprint_key);
		DialogFragment d = dialog(settings, shown);
		assertNotNull(d);
		// Dismissing the dialog and going back returns the next step to the root screen.
		d.dismiss();
		back();
		return d;
	}

	@Test
	public void generalSettingsAndFingerprintUnlockStayBehindTheirGates() throws Exception {
		((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
		openSettings();
		// Before any store is installed, every gated entry answers with the purchase dialog, and
		// the alternate theme stays off.
		fingerprintUnlock(BillingDialogFragment.class);
		click(RawIds.settings_list_screen_key);
		int[] keys = { RawIds.fingerprint_unlock_key, RawIds.font_scale_key, RawIds.length_percent_key, RawIds.contact_format_key };
		for (int key : keys) {
			DialogFragment d = choose(key, 0);
			assertTrue(d instanceof BillingDialogFragment);
			d.dismiss();
			AppHost.settle();
		}
		assertFalse(AppSettings.getInstance().isAlternateTheme());
		back();

		// With PaidStore installed, fingerprint unlock shows its own dialog and each choice row is
		// applied.
		PaidStore.install();
		fingerprintUnlock(FingerprintDialogFragment.class);
		click(RawIds.settings_list_screen_key);
		// Row 2 of the font scale list applies ZoomLevel.values()[2]; row 1 of the length list
		// stores percents[1] and shows it as the summary, so a value of 50 would read "50%".
		choose(RawIds.font_scale_key, 2);
		assertEquals(DisplaySettings.ZoomLevel.values()[2].getScale(), UiHelper.getFontScale(), 0.001);
		int[] percents = settings.getResources().getIntArray(ResourceIds.ArrayIds.int_choice_values);
		choose(RawIds.length_percent_key, 1);
		assertEquals(percents[1], AppSettings.getInstance().getProgress());
		assertEquals(percents[1] + "%", screen().findPreference(settings.getString(RawIds.length_percent_key)).getSummary());
		choose(RawIds.contact_format_key, 1);
		assertEquals(ContactDisplayFormat.values()[1], AppSettings.getInstance().getContext());
		choose(RawIds.fingerprint_unlock_key, 0);
		assertTrue(AppSettings.getInstance().isAlternateTheme());
		TypedValue light = new TypedValue();
		// The alternate theme reaches new activities: after restart, isLightTheme resolves to 0,
		// which is not a light theme.
		restart().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
		assertEquals(0, light.data);
	}

	@Test
	public void fingerprintUnlockIsEnrolledInSecurityAndUnlocksTheNextStart() throws Exception {
		// Hardware, one enrolled fingerprint and a secure keyguard are all set before the settings
		// open.
		ShadowFingerprintManager touch = Shadow.extract(app.getSystemService(FingerprintManager.class));
		touch.setIsHardwareDetected(true);
		touch.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		openSettings();
		PaidStore.install();
		click(RawIds.settings_preferences_screen_key);
		click(RawIds.pref_fingerprint_key);
		DialogFragment d = dialog(settings, FingerprintDialogFragment.class);
		((Switch) d.getDialog().findViewById(ResourceIds.IdIds.enable_switch)).setChecked(true);
		AppHost.settle();
		// The shadow reports a successful scan; idling the looper for one second lets the dialog
		// react, and it is no longer added afterwards.
		touch.authenticationSucceeds();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(d.isAdded());
		back();
		back();

		// screens.get(0) is still the main activity here; its navigation list's LOCK row is
		// clicked with a view the adapter builds, as the drawer does.
		ListView nav = screens.get(0).get().findViewById(ResourceIds.IdIds.NAV_LIST);
		int lock = ((NavigationAdapter) nav.getAdapter()).getPosition(MenuItem2.LOCK);
		nav.performItemClick(nav.getAdapter().getView(lock, null, nav), lock, lock);
		AppHost.settle();
		Activity main = restart();
		// After restart the unlock screen shows the fingerprint icon. A failed scan shows a toast
		// and keeps the database locked, and a successful scan logs in.
		assertEquals(View.VISIBLE, main.findViewById(ResourceIds.IdIds.fingerprint_icon).getVisibility());
		touch.authenticationFails();
		AppHost.settle();
		assertEquals("Fingerprint not recognized", ShadowToast.getTextOfLatestToast());
		assertFalse(BaseController.getDatabase().isLoggedInLocally());
		touch.authenticationSucceeds();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppHost.settle();
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
	}

	@Test
	public void otherDatabaseLocationReopensThere() throws Exception {
		openSettings();
		click(RawIds.user_prefs_screen_key);
		ListPreference location = screen().findPreference(settings.getString(RawIds.db_location_key));
		// Only the change listener is called, not setValue, yet after restart the app reports "2"
		// as its location.
		location.callChangeListener("2");
		Activity main = restart();
		assertEquals("2", AppController.getInstance2().getDbLocation());
		AppHost.createDatabase(main, "secret2");
		// Location "2" puts the new database in bfolders.db2 under the app's files directory.
		assertEquals(new File(app.getFilesDir(), "bfolders.db2"), BaseController.getDatabase().getStorageDir());
	}

	@Test
	public void upgradeMovesTheOldDatabaseThroughDatabaseMover() throws Exception {
		// Creates a database at the old external-storage path and logs out of it before the app
		// launches.
		Database old = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		old.init(new File(Environment.getExternalStorageDirectory(), "bfolders.db"));
		old.createNewDatabaseAndLogIn("old1", false);
		old.logOut(2000);
		// versionCode 6000 against a recorded lastUpgradeVersion of 5000 makes the launch start
		// RelocateDBActivity, which is checked below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 6000;
		app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putInt("lastUpgradeVersion", 5000).commit();

		screens.add(AppHost.launch());
		Activity relocate = startNext();
		assertTrue(relocate instanceof RelocateDBActivity);
		ViewGroup layout = (ViewGroup) ((ViewGroup) relocate.findViewById(android.R.id.content)).getChildAt(0);
		// Clicks the second child of the relocate layout; afterwards the old password unlocks a
		// database in bfolders.db under the files directory.
		layout.getChildAt(1).performClick();
		Activity main = restart();
		AppHost.unlock(main, "old1");
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
		assertTrue(new File(app.getFilesDir(), "bfolders.db").isDirectory());
	}
}
