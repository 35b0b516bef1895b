/*
 * Robolectric tests that drive the folder list through its toolbar options menu, its
 * multiple-choice action mode, the search dialog, the navigation drawer and dialogs, then check
 * the results by reading the database back. Each test calls start, seeds items with write, and
 * then acts through the helpers. Each helper that acts on the UI ends with later or AppHost.settle
 * so that queued and background work lands before the next assertion. Rows are found by their
 * formatted titles, so a title must be unique in the list it is looked up in. The item and type
 * checks read the stored data, not the widgets.
 */
package com.fensalix.bfolders.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.comps.billing.PaidStore;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.SearchQueryParser;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.PathNotFoundException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list's options menu (R.menu.c), its action mode (R.menu.a), search, agenda and move. */
@RunWith(RobolectricTestRunner.class)
public class ListCommandsTest {
	/**
	 * Set by start; every UI helper below reads views through it.
	 */
	private Activity activity;

	/**
	 * Like Read, a callback that may throw checked exceptions, so test lambdas can call
	 * Transaction methods directly.
	 */
	private interface Tx {
		void run(Transaction t) throws Exception;
	}

	private interface Read<T> {
		T get(Transaction t) throws Exception;
	}

	/**
	 * Must run first in each test: the activity is launched before the bindings and the database
	 * are created against it.
	 */
	private void start() throws Exception {
		activity = AppHost.launch().get();
		AppHost.bindCommands();
		AppHost.bindSharedState();
		AppHost.bindCheckedState();
		AppHost.createDatabase(activity, "secret1");
	}

	/** Test data goes in through the program's database, as a sync or an import would put it. */
	private void write(Tx body) throws Exception {
		// Checked exceptions from body are rethrown unchecked inside the runner's callback.
		TransactionRunner.runInWriteTransaction(t -> {
			try {
				body.run(t);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, null, false);
		// Settling after the write lets the list pick up the new data before the test looks at it.
		AppHost.settle();
	}

	private <T> T read(Read<T> body) throws Exception {
		// The list carries the value out of the lambda, which can only reach effectively final
		// locals; with one body run, index 0 is its result.
		List<T> out = new ArrayList<>();
		TransactionRunner.runInReadTransaction(t -> {
			try {
				out.add(body.get(t));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, true);
		return out.get(0);
	}

	private static Object add(Transaction t, Object parent, String type, String title) throws Exception {
		Object o = t.addItem(parent, type);
		t.setPropertyAsString(o, "jlas:title", title);
		return o;
	}

	private String prop(Object item, String name) throws Exception {
		return read(t -> t.getPropertyAsText(item, name));
	}

	private String type(Object item) throws Exception {
		return read(t -> t.getPrimaryType(item));
	}

	/** Runs what the main looper has queued, including what is posted with a delay. */
	private void later() throws Exception {
		// Five rounds of 500 ms advance the main looper's clock by 2.5 s in total, so work posted
		// with a delay up to that long also runs.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			AppHost.settle();
		}
	}

	private ListView list() {
		return activity.findViewById(R.id.c1);
	}

	private NavigationState loc() {
		return AppController.getInstance().getNavigation().currentLocation();
	}

	/** The titles of the list's rows, as the program formats them. */
	private List<String> shown() throws Exception {
		return read(t -> {
			List<String> out = new ArrayList<>();
			// A null adapter yields an empty list instead of failing.
			for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
				out.add(ItemFormatter.formatItem(list().getAdapter().getItem(i), AppSettings.getInstance().getSession(), t));
			}
			return out;
		});
	}

	private Object item(String title) throws Exception {
		// The title must be one of the shown rows; the index of its formatted title is also the
		// adapter position.
		return list().getAdapter().getItem(shown().indexOf(title));
	}

	/** Checks the rows as a long click and further taps do in the list's multiple-choice mode. */
	private void select(String... titles) throws Exception {
		list().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		for (int n = 1; n <= titles.length; n++) {
			int position = shown().indexOf(titles[n - 1]);
			Object item = list().getAdapter().getItem(position);
			list().setItemChecked(position, true);
			AppHost.settle();
			// Each tap's selection reaches the navigator through a background job before the next.
			for (int i = 0; i < 20 && !(loc().getSelection() != null && loc().getSelection().length == n && asList(loc().getSelection()).contains(item)); i++) {
				AppHost.settle();
			}
		}
	}

	private void action(int id) throws Exception {
		// The assertion fails if the action mode's menu has no item with this id or the item is
		// not handled.
		assertTrue(((SelectionController) activity).getActionMode().getMenu().performIdentifierAction(id, 0));
		later();
	}

	private Menu options() {
		return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
	}

	private void option(int id) throws Exception {
		assertTrue(options().performIdentifierAction(id, 0));
		later();
	}

	private void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later();
	}

	private void open(String title) throws Exception {
		list().performItemClick(null, shown().indexOf(title), 0);
		later();
	}

	private void backTo(DataView view) throws Exception {
		Object root = read(view::getRoot);
		// Compares by identity and presses back until both match, so the view must be reachable
		// through the back stack or this never ends.
		while (loc().getDataView() != view || loc().getFolder() != root) {
			activity.onBackPressed();
			AppHost.settle();
		}
	}

	private DialogFragment dialog(String name) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			// Matches either the fragment's class simple name or its tag; the first match wins and
			// null means none is showing.
			if (f.getClass().getSimpleName().equals(name) || name.equals(f.getTag())) {
				return (DialogFragment) f;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk that includes v itself, so the results come in layout order.
	 */
	private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	private void search(String query, boolean key) throws Exception {
		// key chooses between the hardware search key and the options item R.id.j2; both should
		// open the same dialog.
		if (key) {
			activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
			AppHost.settle();
		} else {
			option(R.id.j2);
		}
		DialogFragment f = dialog("searchDialog");
		((EditText) f.getDialog().findViewById(ResourceIds.IdIds.queryField)).setText(query);
		f.getDialog().findViewById(ResourceIds.IdIds.searchButton).performClick();
		later();
	}

	private void tapIcon(String title) throws Exception {
		int position = shown().indexOf(title);
		// ListView children cover only visible rows, so the position is offset by the first
		// visible one: row 5 with row 3 at the top is child 2.
		list().getChildAt(position - list().getFirstVisiblePosition()).findViewById(ResourceIds.IdIds.item_icon).performClick();
		later();
	}

	private static List<String> sorted(List<String> l) {
		// Sorts in place and returns the same list, so search results can be compared regardless
		// of row order.
		Collections.sort(l);
		return l;
	}

	@Test
	public void tasksAreScheduledConvertedResetDeletedAndToggled() throws Exception {
		start();
		write(t -> {
			Object root = FolderAppInitializer.getFolders(t);
			Object jobs = add(t, root, "jla:TaskList", "Jobs");
			add(t, jobs, "jla:Task", "T1");
			add(t, jobs, "jla:Task", "T2");
			t.setPropertyAsString(t.addItem(root, "jla:Note"), "jlas:note", "Call mum");
			add(t, add(t, root, "jla:Folder", "F1"), "jla:Folder", "F2");
		});
		// A note's row shows its note text, so that text serves as its title here.
		select("Call mum");
		action(R.id.U);
		// Confirming R.id.U turns the note into a task; R.id.T2 in the options menu turns it back.
		confirm();
		assertEquals("jla:Task", type(item("Call mum")));
		option(R.id.T2);
		assertEquals("jla:Note", type(item("Call mum")));
		select("F1");
		action(R.id.T);
		confirm();
		assertEquals("jla:TaskList", type(item("F1")));

		open("Jobs");
		select("T1", "T2");
		// R.id.d2 gives each selected task a start date; R.id.U2 clears it again.
		action(R.id.d2);
		assertFalse(prop(item("T1"), "jla:start").isEmpty());
		assertFalse(prop(item("T2"), "jla:start").isEmpty());
		select("T1");
		action(R.id.U2);
		assertEquals("", prop(item("T1"), "jla:start"));
		// scheduling never overwrites a start date, on any selected task
		Object t2 = item("T2");
		write(t -> t.setPropertyAsDate(t2, "jla:start", new GregorianCalendar(2030, 0, 1)));
		String planned = prop(t2, "jla:start");
		select("T1", "T2");
		action(R.id.d2);
		assertFalse(prop(item("T1"), "jla:start").isEmpty());
		assertEquals(planned, prop(t2, "jla:start"));

		// Tapping a task's icon sets its status to C; option X1 undoes that.
		tapIcon("T2");
		assertEquals("C", prop(item("T2"), "jla:status"));
		option(R.id.X1);
		assertNotEquals("C", prop(item("T2"), "jla:status"));
		tapIcon("T2");
		// With T2 at status C again, option j0 leaves only T1 in the list.
		option(R.id.j0);
		assertEquals(asList("T1"), shown());
	}

	@Test
	public void severalSelectedNotesAndFoldersConvertTogether() throws Exception {
		start();
		write(t -> {
			Object root = FolderAppInitializer.getFolders(t);
			for (String note : new String[] {"Buy milk", "Water plants", "Keep as note"}) {
				t.setPropertyAsString(t.addItem(root, "jla:Note"), "jlas:note", note);
			}
			add(t, root, "jla:Folder", "F1");
			add(t, root, "jla:Folder", "F2");
		});
		List<String> titles = shown();
		select("Buy milk", "Water plants");
		// Rows keep insertion order, so child 1 is the checked "Water plants" and child 2 the
		// unchecked "Keep as note"; checked rows get a different background color.
		int picked = ((ColorDrawable) list().getChildAt(1).getBackground().getCurrent()).getColor();
		assertNotEquals(((ColorDrawable) list().getChildAt(2).getBackground().getCurrent()).getColor(), picked);
		action(R.id.U);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		later();
		assertEquals("jla:Note", type(item("Buy milk")));
		select("Buy milk", "Water plants");
		action(R.id.U);
		confirm();
		// Conversion keeps every row in place; only the types change, and the unselected note
		// stays a note.
		assertEquals(titles, shown());
		assertEquals(asList("jla:Task", "jla:Task", "jla:Note"), asList(type(item("Buy milk")), type(item("Water plants")), type(item("Keep as note"))));
		option(R.id.T2);
		assertEquals(asList("jla:Note", "jla:Note"), asList(type(item("Buy milk")), type(item("Water plants"))));
		select("F1", "F2");
		action(R.id.T);
		confirm();
		assertEquals(titles, shown());
		assertEquals(asList("jla:TaskList", "jla:TaskList"), asList(type(item("F1")), type(item("F2"))));
	}

	@Test
	public void cardTemplatesAreSavedRestoredAndApplied() throws Exception {
		start();
		write(t -> {
			Object card = add(t, FolderAppInitializer.getFolders(t), "jla:Card", "Visa");
			t.setPropertyAsString(card, "jlal:1", "PIN");
			t.setPropertyAsString(card, "jlas:1", "1234");
		});
		select("Visa");
		// R.id.c2 names a template after the card and opens the template list showing it.
		action(R.id.c2);
		DialogFragment input = dialog("TextInputDialog");
		views(input.getDialog().getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText("My card");
		((AlertDialog) input.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later();
		assertSame(DataViewRegistry.CARD_TEMPLATES_VIEW, loc().getDataView());
		Object template = item("My card");
		assertEquals("PIN", prop(template, "jlal:1"));
		// The template keeps the field label "PIN" but not the value "1234".
		assertEquals("", prop(template, "jlas:1"));

		List<String> stock = shown();
		write(t -> {
			for (Object o : t.getItemsAsList(FolderAppInitializer.getCardTemplateList(t))) {
				if (o != template) {
					t.setPropertyAsString(o, "jla:title", "changed");
				}
			}
		});
		// With every other template renamed, option Z1 plus confirm brings the list back to the
		// stock titles.
		option(R.id.Z1);
		confirm();
		assertEquals(stock, shown());

		backTo(DataViewRegistry.FOLDERS_VIEW);
		// Option t1 shows a dialog listing item types; picking the jla:Card entry opens a card
		// form with template spinners.
		option(R.id.t1);
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if ("jla:Card".equals(types.getAdapter().getItem(i))) {
				types.performItemClick(null, i, 0);
			}
		}
		later();
		UniqueID id = read(t -> t.getUniqueID(template));
		for (Spinner spinner : views(activity.getWindow().getDecorView(), Spinner.class, new ArrayList<>())) {
			for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
				// Spinner entries are UniqueIDs, so they are matched by equals rather than
				// identity.
				if (java.util.Objects.equals(spinner.getAdapter().getItem(i), id)) {
					spinner.setSelection(i);
				}
			}
		}
		later();
		// The new card takes the template's field label.
		assertEquals("PIN", prop(loc().getSelectedItem(), "jlal:1"));
	}

	@Test
	public void treeExpandsCollapsesGoesToParentAndPastes() throws Exception {
		start();
		write(t -> {
			Object root = FolderAppInitializer.getFolders(t);
			add(t, root, "jla:Folder", "Zeta");
			add(t, root, "jla:Folder", "Alpha");
			add(t, add(t, root, "jla:Folder", "Mid"), "jla:Folder", "Mid deep");
		});
		Object zeta = item("Zeta");
		Object alpha = item("Alpha");
		Read<List<Boolean>> collapsed = t -> {
			List<Boolean> out = new ArrayList<>();
			for (Object o : new Object[] {zeta, alpha}) {
				try {
					// A folder that never had the property counts as expanded.
					out.add(t.getPropertyAsBoolean(o, "jla:cl"));
				} catch (PathNotFoundException e) {
					out.add(false);
				}
			}
			return out;
		};
		select("Zeta", "Alpha");
		// R.id.V sets the property to true on both selected folders; R.id.f0 sets it back to false
		// on Zeta alone.
		action(R.id.V);
		assertEquals(asList(true, true), read(collapsed));
		select("Zeta");
		action(R.id.f0);
		assertEquals(asList(false, true), read(collapsed));

		search("deep", true);
		select("Mid deep");
		// From the search results, R.id.k1 opens the parent folder of the selected item.
		action(R.id.k1);
		assertEquals("Mid", read(t -> ItemFormatter.formatItem(loc().getFolder(), AppSettings.getInstance().getSession(), t)));
		assertEquals(asList("Mid deep"), shown());
		backTo(DataViewRegistry.FOLDERS_VIEW);

		// No menu command fills the item clipboard (the controller's ItemListModel) yet, so the
		// test puts the cut (true) or copied (false) items there.
		AppController.getInstance().getHistory().setItems(new Object[] {alpha}, true);
		select("Zeta");
		action(R.id.H1);
		// Pasting the cut Alpha with R.id.H1 while Zeta is selected moves Alpha just before Zeta.
		assertEquals(asList("Alpha", "Zeta", "Mid"), shown());
		AppController.getInstance().getHistory().setItems(new Object[] {item("Mid")}, false);
		select("Alpha");
		action(R.id.I1);
		// Pasting the copied Mid with R.id.I1 while Alpha is selected adds a copy right after
		// Alpha, and the original Mid stays last.
		assertEquals(asList("Alpha", "Mid", "Zeta", "Mid"), shown());
	}

	@Test
	public void searchFindsTitlesAndFieldsAndPhrases() throws Exception {
		start();
		write(t -> {
			Object root = FolderAppInitializer.getFolders(t);
			Object basket = add(t, root, "jla:Folder", "Fruit basket");
			t.setPropertyAsString(t.addItem(basket, "jla:Note"), "jlas:note", "apple pie recipe");
			add(t, basket, "jla:Folder", "Pie apple");
			t.setPropertyAsString(t.addItem(root, "jla:Note"), "jlas:note", "recipe for pie");
		});
		search("apple", true);
		assertSame(DataViewRegistry.SEARCH_VIEW, loc().getDataView());
		// "apple" matches both a folder title and a note's text, anywhere in the tree.
		assertEquals(asList("Pie apple", "apple pie recipe"), sorted(shown()));
		search("recipe pie", false);
		// Unquoted words must all match but in any order, so "Pie apple" (no "recipe") is left
		// out.
		assertEquals(asList("apple pie recipe", "recipe for pie"), sorted(shown()));
		search("\"pie recipe\"", true);
		// A quoted phrase needs the words adjacent: "recipe for pie" has both words but not "pie
		// recipe".
		assertEquals(asList("apple pie recipe"), shown());
		search("cherry", true);
		assertEquals(asList(), shown());
		TextView empty = activity.findViewById(R.id.x0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// With no hits, the empty view shows the string E2.
		assertEquals(activity.getString(R.string.E2), empty.getText().toString());
	}

	@Test
	public void agendaListsDueTasksByContext() throws Exception {
		start();
		Calendar today = Calendar.getInstance();
		Calendar lastWeek = Calendar.getInstance();
		lastWeek.add(Calendar.DATE, -7);
		write(t -> {
			Object home = t.addItem(FolderAppInitializer.getTaskContextList(t), "jla:TaskContext");
			t.setPropertyAsString(home, "jla:title", "Home");
			Object jobs = add(t, FolderAppInitializer.getFolders(t), "jla:TaskList", "Jobs");
			t.setPropertyAsDate(add(t, jobs, "jla:Task", "due"), "jla:due", today);
			t.setPropertyAsDate(add(t, jobs, "jla:Task", "overdue"), "jla:due", lastWeek);
			Object done = add(t, jobs, "jla:Task", "done");
			t.setPropertyAsDate(done, "jla:due", today);
			t.setPropertyAsString(done, "jla:status", "C");
			Object atHome = add(t, jobs, "jla:Task", "at home");
			t.setPropertyAsDate(atHome, "jla:start", lastWeek);
			t.setPropertyAsUniqueID(atHome, "jla:context", t.getUniqueID(home));
			// Neither this task nor "done" (status C) should appear in any agenda folder.
			add(t, jobs, "jla:Task", "someday");
		});
		ListView nav = activity.findViewById(ResourceIds.IdIds.NAV_LIST);
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			// Entries are compared by identity with the AGENDA constant.
			if (nav.getAdapter().getItem(i) == NavigationAdapter.MenuItem2.AGENDA) {
				nav.performItemClick(null, i, 0);
			}
		}
		later();
		assertSame(DataViewRegistry.AGENDA_VIEW, loc().getDataView());
		assertEquals("Home", shown().get(2));
		List<List<String>> folders = new ArrayList<>();
		// The first three agenda rows are opened in turn, with back pressed after each to return
		// to the agenda.
		for (int i = 0; i < 3; i++) {
			list().performItemClick(null, i, 0);
			later();
			folders.add(sorted(shown()));
			activity.onBackPressed();
			AppHost.settle();
		}
		// Rows 0 and 1 both list the today and overdue tasks; the "Home" row lists only the task
		// with that context.
		assertEquals(asList(asList("due", "overdue"), asList("due", "overdue"), asList("at home")), folders);
	}

	@Test
	public void sortToggleFlipsTheFolderOrder() throws Exception {
		start();
		write(t -> {
			for (String title : new String[] {"Zeta", "Alpha", "Mid"}) {
				add(t, FolderAppInitializer.getFolders(t), "jla:Folder", title);
			}
		});
		option(R.id.v2);
		// The first tap sorts by title and checks the item; the second restores insertion order
		// and unchecks it.
		assertEquals(asList("Alpha", "Mid", "Zeta"), shown());
		assertTrue(options().findItem(R.id.v2).isChecked());
		option(R.id.v2);
		assertEquals(asList("Zeta", "Alpha", "Mid"), shown());
		assertFalse(options().findItem(R.id.v2).isChecked());
	}

	@Test
	public void moveIsGatedThenMovesIntoTheBrowsedFolder() throws Exception {
		start();
		write(t -> {
			add(t, FolderAppInitializer.getFolders(t), "jla:Folder", "Zeta");
			add(t, FolderAppInitializer.getFolders(t), "jla:Folder", "Alpha");
		});
		select("Alpha");
		action(R.id.r2);
		AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
		// Before PaidStore.install, R.id.r2 only shows a gate titled utilityPackTitle and moves
		// nothing.
		assertEquals(activity.getString(ResourceIds.RawIds.utilityPackTitle), shadowOf(gate).getTitle().toString());
		gate.dismiss();
		assertEquals(asList("Zeta", "Alpha"), shown());

		PaidStore.install();
		select("Alpha");
		action(R.id.r2);
		DialogFragment browse = dialog("move");
		ListView folders = browse.getDialog().findViewById(R.id.browseList);
		// Tapping row 0 of the browse list and then confirming moves Alpha into Zeta, as the last
		// two assertions show.
		folders.performItemClick(null, 0, 0);
		later();
		((androidx.appcompat.app.AlertDialog) browse.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later();
		assertEquals(asList("Zeta"), shown());
		open("Zeta");
		assertEquals(asList("Alpha"), shown());
	}

	@Test
	public void searchTermsKeepQuotedPhrasesWhole() {
		// A closing quote ends a phrase even with no space after it, so "d" becomes its own term.
		assertEquals(asList("a", "b c", "d"), SearchQueryParser.parse("a \"b c\"d"));
		// A quote inside a word stays part of it, empty quotes yield no term, and an unclosed
		// quote takes the rest of the line as one phrase.
		assertEquals(asList("x\"y", "open end"), SearchQueryParser.parse(" x\"y  \"\" \"open end"));
	}
}
