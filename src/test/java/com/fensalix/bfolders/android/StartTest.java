/*
 * Robolectric tests of the app's start and lock cycle: the welcome dialog and database creation on
 * first start, wrong and right passwords typed or entered on the numpad, the self-destruct limit,
 * locking from the drawer or by idle timeout, and back navigation. firstStart() and AppHost bring
 * the app to an unlocked database, and AppHost.relaunch() restarts the activity after a lock.
 * message() reads and closes the latest alert dialog, so each call consumes one dialog. later()
 * moves the main looper on in 16 ms steps while drawing the screen, so animations and delayed
 * posts get to run.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.fensalix.bfolders.android.NavigationAdapter.MenuItem2;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.messages.CMsg;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartWelcomesThenCreatesTheDatabase() throws Exception {
		Activity activity = AppHost.launch().get();
		// On a first launch, before any database exists, a welcome dialog shows the welcome
		// message.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertTrue(texts(welcome.getWindow().getDecorView()).contains(activity.getString(ResourceIds.RawIds.welcome_message)));
		// Dismissing the welcome with its negative button still leads to the creation form, which
		// must contain exactly one password field.
		welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		int fields = 0;
		for (View view : views(activity.getWindow().getDecorView())) {
			fields += view.getId() == ResourceIds.IdIds.passwordField ? 1 : 0;
		}
		assertEquals(1, fields);
		// Each entry holds a password, its confirmation and the message expected: mismatched
		// passwords, and "abc" refused as too short.
		String[][] refused = { { "secret1", "secret2", activity.getString(ResourceIds.RawIds.passwordsDoNotMatch) },
				{ "abc", "abc", activity.getString(ResourceIds.RawIds.passwordTooShort) } };
		for (String[] entry : refused) {
			((EditText) activity.findViewById(ResourceIds.IdIds.passwordField)).setText(entry[0]);
			((EditText) activity.findViewById(ResourceIds.IdIds.confirmField)).setText(entry[1]);
			activity.findViewById(ResourceIds.IdIds.okButton).performClick();
			AppHost.settle();
			assertEquals(entry[2], message());
		}
		// After both refusals no database exists yet; createDatabase then removes the form and
		// logs in.
		assertFalse(BaseController.getDatabase().isExisting());
		AppHost.createDatabase(activity, "secret1");
		assertNull(activity.findViewById(ResourceIds.IdIds.passwordField));
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Folders"));
		NavigationAdapter drawer = (NavigationAdapter) ((ListView) activity.findViewById(ResourceIds.IdIds.NAV_LIST)).getAdapter();
		// The drawer adapter must list these four entries; a negative position means the entry is
		// missing.
		for (MenuItem2 entry : new MenuItem2[] { MenuItem2.FOLDERS, MenuItem2.AGENDA, MenuItem2.TRASH, MenuItem2.LOCK }) {
			assertTrue(entry.name(), drawer.getPosition(entry) >= 0);
		}
	}

	@Test
	public void laterStartUnlocksAndCountsWrongPasswords() throws Exception {
		// A digits-only password, so the numpad can enter it later.
		ActivityController<? extends Activity> first = firstStart("2468");
		AppController.getInstance2().lockDatabase();
		AppHost.settle();
		Activity activity = AppHost.relaunch(first).get();
		// Once a database exists, a relaunch shows no welcome dialog; firstStart() reset the
		// dialog record, so null here means none was shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppHost.unlock(activity, "1357");
		assertTrue(message().startsWith(CMsg.lookup("baseController.incorrectPassword")));
		// Each wrong password adds one to the guessing count.
		assertEquals(1, AppController.getInstance2().getPasswordGuessingCount());
		// Enter submits each try, also after a wrong password
		for (int tries = 2; tries <= 3; tries++) {
			// Pressing Enter in the password field submits it, so tries 2 and 3 raise the count to
			// 2 and then 3.
			EditText field = activity.findViewById(ResourceIds.IdIds.password);
			field.setText("1357");
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			AppHost.settle();
			assertEquals(tries, AppController.getInstance2().getPasswordGuessingCount());
		}
		activity.findViewById(ResourceIds.IdIds.numpad_mode_button).performClick();
		// Types 2468 on the numpad; "\n" stands for the pad's "OK" button.
		for (char key : "2468\n".toCharArray()) {
			click(activity.findViewById(ResourceIds.IdIds.numpad), key == '\n' ? "OK" : String.valueOf(key));
		}
		AppHost.settle();
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
		assertNull(activity.findViewById(ResourceIds.IdIds.password));
		// A successful login resets the guessing count to 0.
		assertEquals(0, AppController.getInstance2().getPasswordGuessingCount());
	}

	@Test
	public void wrongPasswordsUpToTheSelfDestructLimitDeleteTheDatabase() throws Exception {
		ActivityController<? extends Activity> controller = firstStart("secret1");
		// Sets the self-destruct limit to 2 wrong passwords, stored as a string; reload() makes
		// AppSettings read it.
		AppSettings.getInstance().getPreferences().edit()
				.putString(controller.get().getString(ResourceIds.RawIds.pref_self_destruct_key), "2").commit();
		AppSettings.getInstance().reload();
		AppController.getInstance2().lockDatabase();
		AppHost.settle();
		controller = AppHost.relaunch(controller);
		AppHost.unlock(controller.get(), "wrong1");
		// With a limit of 2, the first wrong try reports one attempt left.
		assertEquals(CMsg.lookup("baseController.incorrectPassword") + "\n"
				+ String.format(CMsg.lookup("loginRunnable.attemptsLeft"), 1), message());
		AppHost.unlock(controller.get(), "wrong2");
		// The second wrong try deletes the database and resets the count, so the next launch shows
		// the creation form again.
		assertFalse(BaseController.getDatabase().isExisting());
		assertEquals(0, AppController.getInstance2().getPasswordGuessingCount());
		controller = AppHost.relaunch(controller);
		assertNotNull(controller.get().findViewById(ResourceIds.IdIds.passwordField));
	}

	@Test
	public void lockEntryAndIdleTimeoutLockTheDatabase() throws Exception {
		ActivityController<? extends Activity> controller = firstStart("secret1");
		// AppSettings' idle timeout (seconds) goes to LoginService at each login.
		AppSettings.getInstance().getPreferences().edit().putInt("idleTimeout", 1).commit();
		// The idle timeout set above takes effect only at a login, so round 0 locks from the
		// drawer and the unlock ending that round starts the one-second timer that round 1 waits
		// out.
		for (int round = 0; round < 2; round++) {
			if (round == 0) {
				ListView nav = controller.get().findViewById(ResourceIds.IdIds.NAV_LIST);
				int lock = ((NavigationAdapter) nav.getAdapter()).getPosition(MenuItem2.LOCK);
				nav.performItemClick(nav.getAdapter().getView(lock, null, nav), lock, lock);
				AppHost.settle();
			} else {
				// No user activity: LoginService's idle timer ends and its broadcast locks.
				Thread.sleep(1100);
				later(Duration.ofSeconds(1));
			}
			assertFalse(BaseController.getDatabase().isLoggedInLocally());
			// Locking finishes the activity; each round relaunches and unlocks so the next round
			// starts unlocked.
			assertTrue(controller.get().isFinishing());
			controller = AppHost.relaunch(controller);
			AppHost.unlock(controller.get(), "secret1");
			assertTrue(BaseController.getDatabase().isLoggedInLocally());
		}
	}

	@Test
	public void backClosesTheDrawerThenGoesBackThenLeaves() throws Exception {
		MainActivity activity = (MainActivity) firstStart("secret1").get();
		// Lets the first frames and delayed posts run before the drawer is opened and checked.
		later(Duration.ofSeconds(1));
		activity.getDrawerLayout().openDrawer(GravityCompat.START);
		later(Duration.ofSeconds(1));
		assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
		// The first back press only closes the open drawer and does not finish the activity.
		activity.getOnBackPressedDispatcher().onBackPressed();
		later(Duration.ofSeconds(1));
		assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());
		ListView nav = activity.findViewById(ResourceIds.IdIds.NAV_LIST);
		int trash = ((NavigationAdapter) nav.getAdapter()).getPosition(MenuItem2.TRASH);
		nav.performItemClick(nav.getAdapter().getView(trash, null, nav), trash, trash);
		later(Duration.ofSeconds(1));
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Trash"));
		// Back from Trash returns to Folders; the next back finishes the activity, leaves the
		// database unlocked and shows a toast ending in "still unlocked".
		activity.getOnBackPressedDispatcher().onBackPressed();
		AppHost.settle();
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Folders"));
		assertFalse(activity.isFinishing());
		activity.getOnBackPressedDispatcher().onBackPressed();
		AppHost.settle();
		assertTrue(activity.isFinishing());
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().endsWith("still unlocked"));
	}

	/** Lets the clock run on and the screen draw its frames (animations, delayed posts), then settles. */
	private static void later(Duration time) throws InterruptedException {
		// Steps of 16 ms, about one frame each: for one second the loop runs 63 times (ms 0, 16,
		// …, 992), moving the clock 1008 ms, and draws the top activity's screen into a new bitmap
		// of its size at each step.
		View screen = AppController.getInstance2().getTopActivity().getWindow().getDecorView();
		for (long ms = 0; ms < time.toMillis(); ms += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		AppHost.settle();
	}

	/** First start: the welcome dialog is confirmed and the database is created. */
	private static ActivityController<? extends Activity> firstStart(String password) throws Exception {
		// AppHost.bindCommands() runs before the welcome dialog is confirmed with its positive
		// button.
		ActivityController<? extends Activity> controller = AppHost.launch();
		AppHost.bindCommands();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clears the dialog record so later reads of the latest alert dialog, including the null
		// check after a relaunch, do not see the welcome.
		ShadowAlertDialog.reset();
		AppHost.createDatabase(controller.get(), password);
		return controller;
	}

	/** The message the latest alert dialog shows; the dialog is closed. */
	private static String message() {
		// Fails unless the latest dialog is still showing, closes it with its positive button,
		// then returns its message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Clicks the first TextView, depth first, whose whole text equals the label, and throws an
	 * AssertionError naming the label when none does.
	 */
	private static void click(View view, String label) {
		for (View button : views(view)) {
			if (button instanceof TextView && label.equals(((TextView) button).getText().toString())) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Collects the text of every TextView that is shown, so hidden screens do not add their
	 * labels.
	 */
	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View view : views(root)) {
			if (view instanceof TextView && view.isShown()) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Builds a pre-order list of the view and all its descendants, the root first.
	 */
	private static List<View> views(View view) {
		List<View> views = new ArrayList<>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}
}
