/*
 * Drives MainActivity end to end under Robolectric. start launches the app through AppHost, points
 * the shared command singletons at the new controller and creates a database. Each test then acts
 * only through the UI (menus, list taps, dialog buttons) and checks the outcome either on screen
 * or by reading the database inside a short read transaction. Every UI action helper ends with
 * AppHost.settle, so work posted to the main looper has run before the next assertion. Views are
 * found by a depth-first walk of the form, so indexes such as fields().get(3) depend on the form's
 * layout order.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.dialogs.ConfirmDialog;
import com.fensalix.bfolders.android.dialogs.TextInputDialog;
import com.fensalix.bfolders.android.forms.FormIcons;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Items on the main screen, driven through MainActivity's menus, list, drawer and forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	/**
	 * The activity under test; start sets it, and the lock-and-unlock test replaces it after a
	 * relaunch, so the helpers act on the newest one.
	 */
	private Activity a;

	@Test
	public void browseOpensFolderGoesUpAndSwitchesViews() throws Exception {
		start();
		newFolder("Work");
		ListView list = a.findViewById(R.id.c1);
		tap(list, 0);
		assertEquals("Work", text(R.id.N1));
		assertEquals(0, list.getCount());
		menu(R.id.W2);
		assertEquals("Folders", text(R.id.N1));
		assertEquals("Work", rowText(0));
		ListView drawer = a.findViewById(ResourceIds.IdIds.NAV_LIST);
		// views[i] pairs a drawer position with the data view expected after tapping it; positions
		// 1, 2, 0 are visited in that order, ending on the folders view.
		Object[] views = {DataViewRegistry.FOLDERS_VIEW, DataViewRegistry.AGENDA_VIEW, DataViewRegistry.TRASH_VIEW};
		for (int i : new int[] {1, 2, 0}) {
			tap(drawer, i);
			assertSame(views[i], loc().getDataView());
		}
	}

	@Test
	public void createOffersTypesAndOpensNewItemsInTheDetails() throws Exception {
		start();
		menu(R.id.t1);
		// More than one type is offered even before any folder exists.
		assertTrue(((AlertDialog) dialog("ItemTypeDialog")).getListView().getCount() > 1);
		dialog("ItemTypeDialog").dismiss();
		newFolder("Work");
		assertEquals("Work", rowText(0));
		String[] types = {"jla:Note", "jla:Contact", "jla:Password", "jla:Task"};
		for (String type : types) {
			newItem(type);
			assertTrue(loc().isEditMode());
			assertEquals(type, read(tx -> tx.getPrimaryType(loc().getSelectedItem())));
			assertTrue(a.findViewById(R.id.toolbar).isShown());
			// The first edit text is filled as the title; after leaving edit mode the same text is
			// expected in itemTitle.
			fields().get(0).setText("My " + type);
			menu(R.id.navigate_down);
			assertFalse(loc().isEditMode());
			assertEquals("My " + type, text(R.id.itemTitle));
		}
		// The Work folder plus one item per type, all in the same list: 1 + 4 = 5 rows.
		assertEquals(1 + types.length, ((ListView) a.findViewById(R.id.c1)).getCount());
	}

	@Test
	public void viewShowsLabelsAndIconsCopiesAndOpensLinks() throws Exception {
		start();
		newItem("jla:Contact");
		// The nulls skip fields 1 and 2, so each value lands in the edit text at the same index of
		// the contact form.
		String[] values = {"Ann", null, null, "www.example.com", "ann@example.com", "555 0100"};
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				fields().get(i).setText(values[i]);
			}
		}
		menu(R.id.navigate_down);
		// allText ends every text with '|', so this checks that each label directly precedes its
		// value, in this order.
		assertTrue(allText(form()).contains("Email|ann@example.com|Mobile|555 0100|"));
		List<ImageButton> icons = find(form(), ImageButton.class);
		assertEquals(2, icons.size());
		click(icons.get(0));
		// The data string arrives percent-encoded, e.g. "555 0100" becomes "555%200100" and '@'
		// becomes "%40".
		assertEquals("tel:555%200100", started(Intent.ACTION_DIAL));
		click(rowWith("ann@example.com"));
		assertEquals("mailto:ann%40example.com", started(Intent.ACTION_VIEW));
		click(rowWith("www.example.com"));
		assertEquals("http://www.example.com", started(Intent.ACTION_VIEW));
		newItem("jla:Password");
		fields().get(3).setText("pw123");
		menu(R.id.navigate_down);
		// The password must not be shown in plain text in view mode; the first icon opens a dialog
		// that shows it, and a long click on the row with the bullet character copies it to the
		// clipboard.
		assertFalse(allText(form()).contains("pw123"));
		click(find(form(), ImageButton.class).get(0));
		assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("pw123"));
		rowWith("\u2022").performLongClick();
		AppHost.settle();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("pw123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void editKeepsChangesAfterLockAndUnlock() throws Exception {
		ActivityController<? extends Activity> app = start();
		newItem("jla:Password");
		fields().get(0).setText("Bank");
		menu(R.id.navigate_down);
		// navigate_up is expected to enter edit mode and navigate_open to leave it, as the
		// assertions around them check.
		menu(R.id.navigate_up);
		assertTrue(loc().isEditMode());
		menu(R.id.navigate_open);
		assertFalse(loc().isEditMode());
		menu(R.id.navigate_up);
		fields().get(0).setText("My bank");
		click(find(form(), ImageButton.class).get(0));
		// Progress 8 with both letter cases turned off; the second opening checks that these
		// settings were kept, and after the relaunch the saved password is expected to be exactly
		// twelve digits.
		AlertDialog gen = (AlertDialog) dialog("passwordGeneratorDialog");
		((SeekBar) gen.findViewById(ResourceIds.IdIds.lengthBar)).setProgress(8);
		((CheckBox) gen.findViewById(ResourceIds.IdIds.upperCheck)).setChecked(false);
		((CheckBox) gen.findViewById(ResourceIds.IdIds.lowerCheck)).setChecked(false);
		click(gen.getButton(DialogInterface.BUTTON_POSITIVE));
		click(find(form(), ImageButton.class).get(0));
		gen = (AlertDialog) dialog("passwordGeneratorDialog");
		assertEquals(8, ((SeekBar) gen.findViewById(ResourceIds.IdIds.lengthBar)).getProgress());
		assertFalse(((CheckBox) gen.findViewById(ResourceIds.IdIds.upperCheck)).isChecked());
		click(gen.getButton(DialogInterface.BUTTON_NEGATIVE));
		// Selects entry 3 of the form's first spinner; settle runs the queued work before fields 4
		// and 5 are looked up and filled.
		find(form(), Spinner.class).get(0).setSelection(3);
		AppHost.settle();
		fields().get(4).setText("PIN");
		fields().get(5).setText("1234");
		click(find(form(), ImageButton.class).get(1));
		AlertDialog field = (AlertDialog) dialog("formatDialog");
		((Spinner) field.findViewById(ResourceIds.IdIds.typeSpinner)).setSelection(5);
		((RadioGroup) field.findViewById(ResourceIds.IdIds.emphasisGroup)).check(ResourceIds.IdIds.strongRadio);
		click(field.getButton(DialogInterface.BUTTON_POSITIVE));
		menu(R.id.navigate_down);
		newItem("jla:Task");
		// The first button inside the form's first DatePicker opens a DatePickerDialog. Month 0 is
		// January in updateDate, so the date set is 15 January 2030, rebuilt with a Calendar
		// below.
		click(find(find(form(), DatePicker.class).get(0), Button.class).get(0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 15);
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		menu(R.id.navigate_down);
		newItem("jla:Card");
		click(find(form(), ImageButton.class).get(0));
		GridView grid = dialog("cardIconChooseDialog").findViewById(ResourceIds.IdIds.icon_grid);
		// The icon key at grid position 3 is kept so it can be compared with the stored jla:icn
		// after the relaunch.
		String icon = (String) grid.getAdapter().getItem(3);
		grid.performItemClick(null, 3, 3);
		menu(R.id.navigate_down);
		// Locking and then relaunching ends the finishing activity and starts the launcher
		// activity again; unlocking with the same password lets the checks below read what was
		// saved before the lock.
		AppController.getInstance2().lockDatabase();
		AppHost.settle();
		a = AppHost.relaunch(app).get();
		AppHost.unlock(a, "secret1");
		Calendar day = Calendar.getInstance();
		// clear() zeroes every field, time of day included, so the expected value is midnight of
		// that date and can be compared to the millisecond.
		day.clear();
		day.set(2030, 0, 15);
		// The test expects the items in creation order: the password item, then the task, then the
		// card.
		Object[] items = read(tx -> tx.getItemsAsList(FolderAppInitializer.getFolders(tx)).toArray());
		assertEquals(3, items.length);
		String pass = read(tx -> tx.getPropertyAsText(items[0], "jlas:pass"));
		assertTrue(pass, pass.matches("[0-9]{12}"));
		// Pairs of property name and expected text; the name also serves as the assertion message.
		String[][] expected = {{"jlas:title", "My bank"}, {"jla:laa", "N"}, {"jlal:1", "PIN"}, {"jlas:1", "1234"}, {"jlat:1", "SN"}, {"jlaf:1", "SR"}};
		for (String[] e : expected) {
			assertEquals(e[0], e[1], read(tx -> tx.getPropertyAsText(items[0], e[0])));
		}
		assertEquals(day.getTimeInMillis(), read(tx -> tx.getPropertyAsDate(items[1], "jla:start")).getTimeInMillis());
		assertEquals(icon, read(tx -> tx.getPropertyAsText(items[2], "jla:icn")));
		newItem("jla:Note");
		fields().get(0).setText("Draft");
		// Leaving the unsaved new note this way asks for confirmation; after yes, the list holds
		// the three earlier items plus this one, 4 rows.
		menu(R.id.navigate_open);
		confirm();
		assertFalse(loc().isEditMode());
		assertEquals(4, ((ListView) a.findViewById(R.id.c1)).getCount());
	}

	@Test
	public void openCardFormFollowsTheChosenTemplateAndIcon() throws Exception {
		start();
		newItem("jla:Card");
		Spinner templates = find(form(), Spinner.class).get(0);
		// Chooses the template by its rendered text rather than a fixed index; if nothing matches,
		// the spinner keeps its current selection.
		for (int i = 0; i < templates.getCount(); i++) {
			if (allText(templates.getAdapter().getView(i, null, templates)).equals("Bank account|")) {
				templates.setSelection(i);
			}
		}
		AppHost.settle();
		assertTrue(loc().isEditMode());
		assertTrue(allText(form()), allText(form()).contains("Account number|"));
		// getCreatedFromResId names the resource a drawable came from, so the icon change is
		// checked by comparing resource ids, not drawable objects.
		int before = shadowOf(find(form(), ImageButton.class).get(0).getDrawable()).getCreatedFromResId();
		click(find(form(), ImageButton.class).get(0));
		GridView grid = dialog("cardIconChooseDialog").findViewById(ResourceIds.IdIds.icon_grid);
		grid.performItemClick(null, 3, 3);
		AppHost.settle();
		// FormIcons.iconFor gives the drawable expected for the icon key at grid position 3.
		int picked = shadowOf(FormIcons.iconFor((String) grid.getAdapter().getItem(3), a)).getCreatedFromResId();
		assertNotEquals(before, picked);
		assertEquals(picked, shadowOf(find(form(), ImageButton.class).get(0).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deleteMovesSelectionToTrashWhereDeleteAndEmptyAreForGood() throws Exception {
		start();
		for (String title : new String[] {"A", "B", "C", "D"}) {
			newItem("jla:Note");
			fields().get(0).setText(title);
			menu(R.id.navigate_down);
		}
		ListView list = a.findViewById(R.id.c1);
		// Calling the long-click listener directly starts selection on row 0; the tap that follows
		// adds row 1, giving two selected notes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AppHost.settle();
		tap(list, 1);
		assertEquals(2, loc().getSelection().length);
		((MainActivity) a).getActionMode().getMenu().performIdentifierAction(R.id.m0, 0);
		AppHost.settle();
		// After the action mode menu's action, the two selected notes leave the list: 4 - 2 = 2.
		assertEquals(2, list.getCount());
		// Drawer position 2 is the trash view, as in the first test; it is expected to hold the
		// two removed notes.
		tap(a.findViewById(ResourceIds.IdIds.NAV_LIST), 2);
		assertEquals(2, list.getCount());
		// One trash item is selected and, after confirmation, removed for good; the y0 action,
		// also confirmed, then leaves the trash empty.
		tap(list, 0);
		menu(R.id.navigate_prev);
		confirm();
		assertEquals(1, list.getCount());
		menu(R.id.y0);
		confirm();
		assertEquals(0, list.getCount());
		// Only the two notes that were never deleted remain in the top folder of the database.
		assertEquals(2, read(tx -> tx.getItemsAsList(FolderAppInitializer.getFolders(tx)).size()).intValue());
	}

	@Test
	public void undoAndRedoTheLastChange() throws Exception {
		start();
		newFolder("Work");
		ListView list = a.findViewById(R.id.c1);
		menu(R.id.T2);
		assertEquals(0, list.getCount());
		menu(R.id.S1);
		assertEquals("Work", rowText(0));
	}

	@Test
	public void textSizeChangesAndFullScreenHidesTheList() throws Exception {
		start();
		newItem("jla:Note");
		fields().get(0).setText("Hello");
		menu(R.id.navigate_down);
		// The size of the form's last TextView, taken as the shown value, is the baseline.
		float size = valueSize();
		// edit_rename is expected to enlarge the text and edit_move to bring it back; two
		// edit_rename steps followed by edit_tag also return it to the baseline.
		menu(R.id.edit_rename);
		assertTrue(valueSize() > size);
		menu(R.id.edit_move);
		assertEquals(size, valueSize(), 0.01);
		menu(R.id.edit_rename);
		menu(R.id.edit_rename);
		menu(R.id.edit_tag);
		assertEquals(size, valueSize(), 0.01);
		// The fullscreen toggle is expected to hide the left_details view and then show it again.
		View list = a.findViewById(R.id.left_details);
		menu(R.id.toggle_fullscreen);
		assertEquals(View.GONE, list.getVisibility());
		menu(R.id.toggle_fullscreen);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	private float valueSize() {
		List<TextView> t = find(form(), TextView.class);
		return t.get(t.size() - 1).getTextSize();
	}

	private View form() {
		return a.findViewById(R.id.linear_layout_root);
	}

	/** The innermost clickable view of the form whose texts contain the given text. */
	private View rowWith(String text) {
		// find visits parents before their children, so each later match lies deeper or further
		// along in the form and the last one is kept; null if nothing matches.
		View row = null;
		for (View v : find(form(), View.class)) {
			if ((v.hasOnClickListeners() || v.isLongClickable()) && allText(v).contains(text)) {
				row = v;
			}
		}
		return row;
	}

	private String started(String action) {
		// Takes the next intent off Robolectric's queue of started activities, so each call
		// consumes one intent; a call with nothing queued fails on the null intent.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}

	private ActivityController<? extends Activity> start() throws Exception {
		ActivityController<? extends Activity> app = AppHost.launch();
		a = app.get();
		// Both bindings must follow launch, which creates this test's controller, and come before
		// any UI action that goes through the shared commands.
		AppHost.bindCommands();
		AppHost.bindSharedState();
		AppHost.createDatabase(a, "secret1");
		return app;
	}

	private NavigationState loc() {
		return AppController.getInstance().getNavigation().currentLocation();
	}

	private interface Read<T> {
		T run(Transaction tx) throws Exception;
	}

	private static <T> T read(Read<T> r) throws Exception {
		// The finally block ends the read transaction even when the lambda throws, so a failing
		// read does not leave the database locked for the steps that follow.
		Transaction tx = BaseController.getDatabase().beginReadTransaction(LockingReason.UI_RENDERING, 1000);
		try {
			return r.run(tx);
		} finally {
			BaseController.getDatabase().endReadTransaction();
		}
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String rowText(int i) {
		ListView list = a.findViewById(R.id.c1);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// that are not on screen can be read too.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	/** Clicks a menu item of the action bar or, failing that, of the details' own toolbar. */
	private void menu(int id) throws Exception {
		Toolbar bar = a.findViewById(R.id.action_bar);
		if (bar.getMenu().findItem(id) == null) {
			bar = a.findViewById(R.id.toolbar);
		}
		// The item must exist and be enabled; performIdentifierAction then runs it as a tap would.
		assertTrue(bar.getMenu().findItem(id).isEnabled());
		bar.getMenu().performIdentifierAction(id, 0);
		AppHost.settle();
	}

	/** Answers yes to the confirmation dialog. */
	private void confirm() throws Exception {
		click(((AlertDialog) dialog(ConfirmDialog.class.getName())).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private Dialog dialog(String tag) {
		// The fragment is looked up by tag, so the tag must match the one the app shows the dialog
		// under; if none is found, this throws NullPointerException.
		return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private void newItem(String type) throws Exception {
		menu(R.id.t1);
		ListView types = ((AlertDialog) dialog("ItemTypeDialog")).getListView();
		// Adapter items are compared with the type name string; an unknown type fails with that
		// name as the AssertionError message.
		for (int i = 0; i < types.getCount(); i++) {
			if (type.equals(types.getAdapter().getItem(i))) {
				tap(types, i);
				return;
			}
		}
		throw new AssertionError(type);
	}

	private void newFolder(String title) throws Exception {
		// A folder, unlike the other types, also asks for its title in a TextInputDialog before it
		// is created.
		newItem("jla:Folder");
		AlertDialog input = (AlertDialog) dialog(TextInputDialog.class.getName());
		find(input.getWindow().getDecorView(), EditText.class).get(0).setText(title);
		click(input.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The edit texts of the details' form, in order. */
	private List<EditText> fields() {
		return find(form(), EditText.class);
	}

	private static void tap(ListView list, int i) throws Exception {
		// Passes a freshly built row view, its position and the adapter's id, the values a real
		// tap would supply.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		AppHost.settle();
	}

	private static void click(View v) throws Exception {
		v.performClick();
		AppHost.settle();
	}

	private static <T extends View> List<T> find(View v, Class<T> c) {
		// Depth-first in child order, parent before its children; the root itself is included when
		// it matches.
		List<T> found = new ArrayList<>();
		if (c.isInstance(v)) {
			found.add(c.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) v).getChildAt(i), c));
		}
		return found;
	}

	private static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : find(v, TextView.class)) {
			sb.append(t.getText()).append('|');
		}
		return sb.toString();
	}
}
