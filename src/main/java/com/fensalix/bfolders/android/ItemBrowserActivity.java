/*
 * Shows the children of the navigator's current location in a list, with a navigation drawer, an
 * action-bar title and path subtitle, an options menu and a multi-selection menu. onCreate finds
 * the views and attaches listeners to the navigator, the database, the preferences and a
 * LoveAction, and onDestroy removes them again; the controller is told of each lifecycle step. The
 * refresh helpers take a Location and a Transaction: a null transaction leads to the unlock/create
 * title and a blank or storage-missing empty text, and a null location leaves the list and title
 * empty. Menu items are tied to Actions through ActionMenuBinder instances. Counters kept in
 * shared preferences limit how often the drawer demo and the promo task are started.
 */
package com.fensalix.bfolders.android;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalix.bfolders.android.actions.LoveAction;
import com.fensalix.bfolders.android.dialogs.MessageDialog;
import com.fensalix.bfolders.android.drawables.Icons;
import com.fensalix.bfolders.base.Actions;
import com.fensalix.bfolders.base.Controller;
import com.fensalix.bfolders.base.DisplaySettings;
import com.fensalix.bfolders.base.FolderItemComparator;
import com.fensalix.bfolders.base.ItemComparator;
import com.fensalix.bfolders.base.JournalComparator;
import com.fensalix.bfolders.base.PreferencesListener;
import com.fensalix.bfolders.base.Sorting;
import com.fensalix.bfolders.base.TaskComparator;
import com.fensalix.bfolders.model.FolderVirtualItem;
import com.fensalix.bfolders.model.Perspective;
import com.fensalix.bfolders.model.Perspectives;
import com.fensalix.bfolders.model.TaskVirtualItem;
import com.fensalix.bfolders.model.VirtualItem;
import com.fensalix.bfolders.navigation.Location;
import com.fensalix.bfolders.navigation.PathFormatter;
import com.fensalix.bfolders.types.TypeHandler;
import com.fensalix.bfolders.types.TypeHandlers;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.InvalidItemStateException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.ValueFormatException;
import com.fensalix.ui.Action;
import com.fensalix.ui.ActionMenuBinder;
import com.fensalix.ui.ActionStateListener;
import com.fensalix.ui.Adaptable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import lordevio.LordeVioException;

public class ItemBrowserActivity extends BaseActivity implements Adaptable {
	
	/**
	 * Both titles are matched against a menu item's title text in onOptionsItemSelected, not
	 * against an id.
	 */
	private static final String TEST_PROGRESS_TITLE = "Test progress";
	private static final String TEST_UI_RECOVERING_TITLE = "Test UI recovering";
	/**
	 * showDrawerDemo stops scheduling the demo once the counter stored under DRAWER_DEMO_COUNT_KEY
	 * reaches this value.
	 */
	private static final int DRAWER_DEMO_MAX_COUNT = 3;
	/**
	 * showPromoIfNeeded queues ShowPromoTask only while the counter under PROMO_ID_KEY is below
	 * this; nothing in this class increments that counter.
	 */
	static final int PROMO_SHOW_LIMIT = 5;
	
	static final String PROMO_ID_KEY = "PromoID";
	
	/**
	 * Passed to showDialog, and the only id onCreateDialog builds a dialog for.
	 */
	static final int LIMITED_OFFER_DIALOG_ID = 2;
	static final String DRAWER_DEMO_COUNT_KEY = "DrawerDemoCountID";

	private TextView emptyListTextView;
	DrawerLayout drawerLayout;
	
	private Spinner dbLocationSpinner;
	
	private ActionBarDrawerToggle drawerToggle;
	private ActionMode actionMode;
	
	private View leftDrawer;
	
	private TextView primaryTitleView;
	private TextView secondaryTitleView;

	ListView itemsListView;
	private ListView actionListView;
	
	/**
	 * Created as a LoveAction in onCreate; populateActionList adds the LOVE drawer entry only
	 * while it reports enabled.
	 */
	Action sessionHelper;

	/**
	 * These listeners are built with this activity at field initialisation, attached in onCreate
	 * and detached in onDestroy, so the shared navigator, database and preferences stop calling
	 * into a destroyed activity.
	 */
	LocationListener transactionListener = new LocationListener(this);
	PreferencesListener preferencesListener = new PreferencesChangeHandler(this);

	ActionStateListener sessionListener = new LoveActionListener(this);

	IDatabaseListener databaseListener = new ItemBrowserDatabaseListener(this);
	
	/**
	 * Serves the options menu and, from Honeycomb on, the selection menu; getAdapter also hands it
	 * out. legacyContextHelper is used only for pre-Honeycomb context menus and is cleared when
	 * such a menu closes.
	 */
	private ActionMenuBinder multiChoiceHelper = new ActionMenuBinder();
	private ActionMenuBinder legacyContextHelper = new ActionMenuBinder();
	
	private static List getItemList(Object item, Transaction tx) throws DataCorruptionException, InvalidItemStateException, StorageIOException {
		ItemIterator iterator = tx.getItems(item);
		List items = new ArrayList(iterator.getSize());
		while(iterator.hasNext()) {
			items.add(iterator.nextItem());
		}
		
		return items;
	}

	/**
	 * Binds each options item to an Action. Items with custom behaviour get their own handler
	 * object, and the rest get the binder's default handler. setMenu has to come first so the
	 * binder knows which menu the items belong to, and update runs last, once every item is bound.
	 */
	private void populateOptionsMenu(Menu menu) {
		multiChoiceHelper.setMenu(menu);

		MenuItem emptyTrash = menu.findItem(R.id.emptyTrashMenuItem);
		multiChoiceHelper.bindAction(emptyTrash, Actions.EMPTY_TRASH);
		multiChoiceHelper.setHandler(emptyTrash, new EmptyTrashHandler(this));

		multiChoiceHelper.bindAction(menu.findItem(R.id.deleteCompletedTasksMenuItem), Actions.DELETE_COMPLETED_TASKS);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.deleteCompletedTasksMenuItem));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.resetCompletedTasksMenuItem), Actions.RESET_COMPLETED_TASKS);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.resetCompletedTasksMenuItem));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.restoreStandardCardTemplatesMenuItem), Actions.RESTORE_STANDARD_CARD_TEMPLATES);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.restoreStandardCardTemplatesMenuItem));

		multiChoiceHelper.bindAction(menu.findItem(R.id.newItemMenuItem), (Action) Actions.NEW_ITEM);
		multiChoiceHelper.setHandler(menu.findItem(R.id.newItemMenuItem), new NewItemHandler(this));

		multiChoiceHelper.bindAction(menu.findItem(R.id.upMenuItem), Actions.UP);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.upMenuItem));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.pasteMenuItem), Actions.PASTE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.pasteMenuItem));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.deleteDatabaseMenuItem), Actions.DELETE_DATABASE);
		multiChoiceHelper.setHandler(menu.findItem(R.id.deleteDatabaseMenuItem), new DeleteDatabaseHandler(this));

		multiChoiceHelper.bindAction(menu.findItem(R.id.restoreBackupMenuItem), Actions.RESTORE_BACKUP);
		multiChoiceHelper.setHandler(menu.findItem(R.id.restoreBackupMenuItem), new RestoreBackupHandler(this));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.searchMenuItem), Actions.SEARCH);
		multiChoiceHelper.setHandler(menu.findItem(R.id.searchMenuItem), new SearchHandler(this));

		MenuItem sortedMenuItem = menu.findItem(R.id.sortedMenuItem);
		multiChoiceHelper.bindAction(sortedMenuItem, Actions.SORTED);
		multiChoiceHelper.setDefaultHandler(sortedMenuItem);
		
		multiChoiceHelper.update();
	}

	/**
	 * The spinner is shown only when the preferences allow choosing the database location.
	 */
	private void populateActionList(Location item) {
		if (Preferences.getInstance().isDbLocationSelectable()) {
			this.dbLocationSpinner.setVisibility(View.VISIBLE);
		}
		else {
			this.dbLocationSpinner.setVisibility(View.GONE);
		}

		List<DrawerEntry> actions = new ArrayList<DrawerEntry>();
		// With no location only HELP is offered; otherwise the full set of perspectives and
		// commands is listed.
		if (item == null) {
			actions.add(DrawerEntry.HELP);
		}
		else {
			actions.add(DrawerEntry.FOLDERS);
			actions.add(DrawerEntry.AGENDA);
			actions.add(DrawerEntry.TRASH);
	
			actions.add(DrawerEntry.SEPARATOR);
			
			actions.add(DrawerEntry.SYNC);
			actions.add(DrawerEntry.LOCK);
			
			actions.add(DrawerEntry.SETTINGS);
			actions.add(DrawerEntry.HELP);
		}
		// Appended in both branches, so with a null location the list is HELP, SEPARATOR, LOVE.
		if (sessionHelper.isEnabled()) {
			actions.add(DrawerEntry.SEPARATOR);
			actions.add(DrawerEntry.LOVE);
		}
		DrawerEntryAdapter adapter = new DrawerEntryAdapter(this, R.layout.item_list_item, actions);
		actionListView.setAdapter(adapter);
		
		// Checks the entry for the current perspective. In the TRASH perspective getPosition
		// returns 2 (after FOLDERS and AGENDA). A perspective with no entry gives
		// INVALID_POSITION.
		if (item != null) {
			Perspective type = item.getPerspective();
			int position;
			if (type == Perspectives.FOLDERS) {
				position = adapter.getPosition(DrawerEntry.FOLDERS);
			}
			else if (type == Perspectives.TRASH) {
				position = adapter.getPosition(DrawerEntry.TRASH);
			}
			else if (type == Perspectives.AGENDA) {
				position = adapter.getPosition(DrawerEntry.AGENDA);
			}
			else {
				position = AdapterView.INVALID_POSITION;
			}
			actionListView.setItemChecked(position, true);
		}
	}

	/**
	 * Picks the title in this order. With no transaction it shows an unlock prompt if the database
	 * exists, a create prompt if the controller can create one, and otherwise the app name. With a
	 * transaction and a location it shows the container's title and icon. With a transaction but
	 * no location, the title stays empty and the icon null.
	 */
	private void updateTitle(Location item, Transaction tx) throws DataCorruptionException,
			InvalidItemStateException, PathNotFoundException,
			StorageIOException,
			com.fensalix.db.exceptions.UnsupportedOperationException, ValueFormatException {

		String title = "";
		Drawable icon = null;
		if (tx == null) {
			if (App.getDatabase().isExisting()) {
				title = "Unlock " + App.getController().getDatabaseName();
			} else if(App.getController().canCreateDatabase()) {
				title = "Create new " + App.getController().getDatabaseName();
			} else {
				title = getResources().getString(R.string.app_name);
			}
		} 
		else if (item != null) {
			Object obj = item.getContainer();
			DisplaySettings context = Preferences.getInstance().getDisplaySettings();
			// Virtual containers supply their own title and icon; stored items are resolved
			// through the TypeHandler registered for their primary type.
			if (obj instanceof VirtualItem) {
				VirtualItem folder = (VirtualItem) obj;
				title = folder.getTitle(context, tx);
				icon = Icons.getDrawable(this,
						folder.getIconId());

			} else {
				TypeHandler handler = TypeHandlers.get(tx.getPrimaryType(obj));
				title = handler.getTitle(tx, obj, context);
				icon = Icons.getDrawable(this, handler.getIcon(tx,
						obj, context));
			}
		}
		
		// Only the primary title is set here; updateSubtitle fills the second line.
		ActionBar actionBar = getSupportActionBar();
		
		primaryTitleView.setText(title);
		actionBar.a(icon);
	}
	
	/**
	 * Chooses a comparator from the kind of container and sorts the list adapter in place. A
	 * stored "jla:TaskList" uses TaskComparator only when Sorting allows it, while a "jla:Journal"
	 * is always sorted by JournalComparator. Any other stored type uses ItemOrderComparator when
	 * sorting is enabled. Virtual items other than task and folder ones get no comparator and keep
	 * the order getChildren gave.
	 */
	private void sortAdapter(Transaction tx) throws InvalidItemStateException,
			ValueFormatException, LordeVioException {
		// The primary-type lookup below needs a transaction.
		if (tx == null) {
			Log.warning("Failed to sort");
			return;
		}
		
		Location item = App.getController().getNavigator().getCurrentLocation();
		ItemListAdapter adapter = (ItemListAdapter) itemsListView
				.getAdapter();
		// updateItemList sets a null adapter for an empty list, so there is nothing to sort then.
		if (item == null || adapter == null) {
			return;
		}
		ItemComparator comparator = null;
		
		Object obj = item.getContainer();
		DisplaySettings context = Preferences.getInstance().getDisplaySettings();
	
		if (obj instanceof VirtualItem) {
			if (obj instanceof TaskVirtualItem) {
				comparator = new TaskComparator(
						context);
			} else if (obj instanceof FolderVirtualItem) {
				comparator = new FolderItemComparator();
			}
		} else {
			String type = tx.getPrimaryType(obj);
			if ("jla:TaskList".equals(type)) {
				if(Sorting.isSortEnabled(item, tx)) {
					comparator = new TaskComparator(
							context);
				}
			} else if("jla:Journal".equals(type)) {
				comparator = new JournalComparator();
			} else if(Sorting.isSortEnabled(item, tx)) {
				comparator = new ItemOrderComparator(App
						.getController().getNavigator());
			}
		}
		
		if (comparator != null) {
			adapter.sort(comparator);
		}
	}
	
	// Uses the modal multi-choice mode where the platform supports it, otherwise a context menu.
	private void setupMultiChoiceMode(View listView) {
		// The listener interface, the modal choice-mode constant and the setter are all looked up
		// by reflection, so the class still runs where they are absent. Any failure on the way
		// ends in the catch block.
		try {
			Class<?> multiChoiceModeListener = Class.forName("android.widget.AbsListView$MultiChoiceModeListener");
			Field multiChoiceModeField = ListView.class.getField("CHOICE_MODE_MULTIPLE_MODAL");
			// CHOICE_MODE_MULTIPLE_MODAL is static, so the object passed to getInt is ignored.
			itemsListView.setChoiceMode(multiChoiceModeField.getInt(multiChoiceModeField.getType()));
			Method setMultiChoiceModeListenerMethod = itemsListView.getClass().getMethod("setMultiChoiceModeListener", multiChoiceModeListener);
			
			// The listener class is loaded by name and built through its (Controller, ListView)
			// constructor.
			Class<?> itemMultiChoiceListenerClass = Class.forName("com.fensalix.bfolders.android.dh");
			Constructor<?> itemMultiChoiceListenerConstructor = itemMultiChoiceListenerClass.getConstructor(Controller.class, ListView.class);
			Object proxy = itemMultiChoiceListenerConstructor.newInstance(App.getController(), itemsListView);
			
			setMultiChoiceModeListenerMethod.invoke(itemsListView, proxy);
		}
		catch(Exception e) {
			registerForContextMenu(listView);
		}
	}
	
	/**
	 * Returns early when there is no location, when the location's selected object is already the
	 * list's selection (by identity), or when the list has no adapter.
	 */
	private void selectCurrentItem(Location item) {
		if (item == null) {
			return;
		}

		Object obj = item.getSelectedItem();
		if (obj == itemsListView
				.getSelectedItem()) {
			return;
		}
		ItemListAdapter adapter = (ItemListAdapter) itemsListView
				.getAdapter();
		if (adapter == null) {
			return;
		}
		int position = adapter.getPosition(obj);
		UiUtils.selectPosition(itemsListView, position);
	}
	
	/**
	 * Takes the container's children from its perspective and shows them. An empty result sets a
	 * null adapter so the empty view appears.
	 */
	private void updateItemList(Location item, Transaction tx) throws DataCorruptionException,
			InvalidItemStateException,
			StorageIOException,
			ValueFormatException {
		boolean hasItems = false;
		if (tx != null && item != null) {
			// Reset here because the branch without a transaction may have replaced this text.
			emptyListTextView.setText("Empty");
			Object[] items = item.getPerspective().getChildren(item.getContainer(), tx);
			hasItems = items.length > 0;
			if (hasItems) {

				ItemListAdapter adapter = new ItemListAdapter(App.getController(),
						this, R.layout.item_list_item, items);
				itemsListView.setAdapter(adapter);
			} else {
				itemsListView.setAdapter(null);
			}

			// Runs after setAdapter because sortAdapter reads the adapter back from the list view.
			sortAdapter(tx);
		} else {
			itemsListView.setAdapter(null);
			// A blank text leaves room for the unlock or create prompt that updateTitle shows;
			// otherwise the message explains why no database is reachable.
			if(App.getDatabase().isExisting() || App.getController().canCreateDatabase()) {
				emptyListTextView.setText("");
			} else {
				emptyListTextView.setText("No storage area. Either a USB cable is plugged in or the SD card is removed.");
			}
		}
	}
	
	/**
	 * Shows the offer dialog only if every gate passes. There must be a transaction, at most one
	 * known replica, a database created no later than a fixed cutoff, and a current time inside a
	 * fixed UTC window.
	 */
	private void showOfferDialogIfNeeded(Transaction tx) throws DataCorruptionException,
			InvalidItemStateException, PathNotFoundException, StorageIOException {
		if (tx == null || tx.getKnownReplicaCount() > 1) {
			return;
		}

		long time = tx.getDatabaseCreationTime();
		Calendar created = Calendar.getInstance();
		// created uses the default time zone, but Calendar.after and before compare absolute
		// instants, so mixing zones does not change the result.
		created.setTimeInMillis(time);

		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Months are zero-based: Feb 22, 2015, 23:59 UTC
		Calendar maxCreated = Calendar.getInstance(tz);
		maxCreated.set(2015, 1, 22, 23, 59);
		if (created.after(maxCreated)) {
			return;
		}
		
		Calendar endDate =  Calendar.getInstance(tz);
		endDate.set(2015, 4, 31, 23, 59);
		Calendar startDate =  Calendar.getInstance(tz);
		startDate.set(2015, 3, 22, 0, 0);
		Calendar now =  Calendar.getInstance(tz);

		// Both ends are inclusive: now must be neither before startDate nor after endDate.
		if(!now.before(startDate) && !now.after(endDate)) {
			showDialog(LIMITED_OFFER_DIALOG_ID);
		}
	}
	
	/**
	 * Builds the location's path into a buffer with PathFormatter.appendPath, which returns how
	 * many parts it added. A count of zero, or no transaction, hides the line; otherwise " >" is
	 * appended and the line is shown.
	 */
	final void updateSubtitle(Location item, Transaction tx)
			throws DataCorruptionException, InvalidItemStateException,
			PathNotFoundException, StorageIOException,
			com.fensalix.db.exceptions.UnsupportedOperationException, ValueFormatException {
		if (tx == null) {
			secondaryTitleView.setVisibility(View.GONE);
		} else {
			StringBuffer path = new StringBuffer();
			int count = PathFormatter
					.appendPath(item,
							path, tx, true, false);
			if (count == 0) {
				secondaryTitleView
						.setVisibility(View.GONE);
			} else {
				path.append(" >");
				secondaryTitleView
						.setVisibility(View.VISIBLE);
				secondaryTitleView
						.setText(path);
			}
		}
	}

	/**
	 * Queues a StartupTask for this activity through the controller's asyncExec; onCreate calls
	 * this last, after all listeners are attached.
	 */
	private void registerNavigationListener() {
		App.getController().asyncExec(new StartupTask(this));
	}

	/**
	 * Re-sorts with the comparator the adapter already holds. With no adapter or no comparator it
	 * shows a message instead. Sorting.reset runs before the sort, and notifyDataSetChanged
	 * redraws the rows afterwards.
	 */
	private void resortFolder() {
		ItemListAdapter adapter = (ItemListAdapter) itemsListView
				.getAdapter();
		Comparator sorter = adapter == null ? null : adapter
				.getComparator();
		if (sorter == null) {
			App.getController().showMessage(
					"The current folder is not sorted. Aborting...", true);
		} else {
			Sorting.reset();
			adapter.sort(sorter);
			adapter.notifyDataSetChanged();
		}
	}

	private void showMoveDialog() {
		MoveDialog dialog = new MoveDialog();
		App.getController().openDialog(dialog);
	}

	/**
	 * Runs ProgressTestTask through the controller's runOperation; reached from the menu item
	 * titled TEST_PROGRESS_TITLE.
	 */
	private void runProgressTest() {
		App.getController().runOperation(new ProgressTestTask(this), null);
	}

	/**
	 * Only reads the counter; the queued task runs later through asyncExec.
	 */
	final void showPromoIfNeeded() {
		SharedPreferences prefs = Preferences.getInstance().getSharedPreferences();
		int count = prefs.getInt(PROMO_ID_KEY, 0);
		if (count < PROMO_SHOW_LIMIT) {
			App.getController().asyncExec(new ShowPromoTask(this));
		}
	}

	/**
	 * Answers only for ActionMenuBinder, compared by Class identity, and returns null for every
	 * other class.
	 */
	@Override
	public Object getAdapter(Class clazz) {
		if (clazz == ActionMenuBinder.class) {
			return multiChoiceHelper;
		}
		return null;
	}
	
	/**
	 * Stored so onCreateContextMenu can pass the current mode to the binder; it may still be null
	 * then.
	 */
	public void setActionMode(ActionMode mode) {
		this.actionMode = mode;
	}

	/**
	 * Binds the selection-menu items to their Actions, each with the default handler. The caller
	 * chooses the binder, so the legacy and modal paths share one binding list. Passing mode with
	 * the menu to setMenu comes first, and update comes last.
	 */
	public void configureContextMenuItems(ActionMode mode, Menu menu, ActionMenuBinder  multiChoiceHelper) {
		multiChoiceHelper.setMenu(menu, mode);
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.schedule_menu_item), Actions.SCHEDULE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.schedule_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.unschedule_menu_item), Actions.UNSCHEDULE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.unschedule_menu_item));
		
		multiChoiceHelper.bindAction(menu.findItem(R.id.paste_menu_item), Actions.PASTE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.paste_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.paste_before_menu_item), Actions.PASTE_BEFORE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.paste_before_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.new_item_menu_item), (Action) Actions.NEW_ITEM);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.new_item_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.edit_menu_item), Actions.EDIT);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.edit_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.cut_menu_item), Actions.CUT);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.cut_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.copy_menu_item), Actions.COPY);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.copy_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.delete_menu_item), Actions.DELETE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.delete_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.convert_to_task_menu_item), Actions.CONVERT_TO_TASK);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.convert_to_task_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.convert_to_task_list_menu_item), Actions.CONVERT_TO_TASK_LIST);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.convert_to_task_list_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.locate_in_folders_menu_item), Actions.LOCATE_IN_FOLDERS);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.locate_in_folders_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.save_as_card_template_menu_item), Actions.SAVE_AS_CARD_TEMPLATE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.save_as_card_template_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.move_menu_item), Actions.MOVE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.move_menu_item));

		multiChoiceHelper.bindAction(menu.findItem(R.id.share_menu_item), Actions.SHARE);
		multiChoiceHelper.setDefaultHandler(menu.findItem(R.id.share_menu_item));

		multiChoiceHelper.update();
	}
	
	/**
	 * Raises and commits the counter before scheduling DrawerDemoTask, so a visit counts even if
	 * the task never runs. Stored values 0, 1 and 2 pass the check, so the demo is scheduled at
	 * most three times.
	 */
	protected void showDrawerDemo() {
		SharedPreferences prefs = Preferences.getInstance().getSharedPreferences();
		int count = prefs.getInt(DRAWER_DEMO_COUNT_KEY, 0);
		if(count < DRAWER_DEMO_MAX_COUNT) {
			count++;
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(DRAWER_DEMO_COUNT_KEY, count);
			editor.commit();
			
			App.getController().runDelayed(new DrawerDemoTask(this), 2000);
		}
	}

	public ActionMenuBinder getMultiChoiceHelper() {
		return multiChoiceHelper;
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	/**
	 * ActionBarDrawerToggle must be told of configuration changes to keep its state in step with
	 * the drawer.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Clears the legacy binder when its menu closes, so its bindings do not carry over to the next
	 * context menu.
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		legacyContextHelper.clear();
		super.onContextMenuClosed(menu);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the inflated views use the chosen
		// theme.
		UiUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		App.getController().activityCreated(this, savedInstanceState);

		setContentView(R.layout.item_browser_activity);

		dbLocationSpinner = (Spinner)findViewById(R.id.dbLocationSpinner);
		UiUtils.setupLocationSpinner(dbLocationSpinner, this);
		
		leftDrawer = findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		// The drawer icon follows the dark-theme preference.
		drawerToggle = new DrawerToggle(this,
				this, drawerLayout,
				Preferences.getInstance().isDarkTheme() ? R.drawable.ic_drawer_dark_theme : R.drawable.ic_drawer,
				R.string.DrawerOpen, R.string.DrawerClose);
		drawerLayout.setDrawerListener(drawerToggle);

		ActionBar actionBar = getSupportActionBar();
		
		actionBar.c(true);
		actionBar.f(true);
		actionBar.a(R.layout.item_browser_actionbar_customview);
		actionBar.e(true);

		// Both title views come from the action bar's custom layout set just above.
		primaryTitleView = (TextView)actionBar.c().findViewById(R.id.primaryTitleTextView);
		secondaryTitleView = (TextView)actionBar.c().findViewById(R.id.secondaryTitleTextView);
		
		actionListView = (ListView)findViewById(R.id.actionListView);
		actionListView.setOnItemClickListener(new ActionListClickListener(this));

		itemsListView = (ListView) findViewById(R.id.itemsListView);
		itemsListView
				.setOnItemSelectedListener(new ItemSelectedListener(this));
		itemsListView
				.setOnItemClickListener(new ItemClickListener(this));
		itemsListView
				.setOnItemLongClickListener(new ItemLongClickListener(this));
		setupMultiChoiceMode(itemsListView);
		
		emptyListTextView = (TextView) findViewById(R.id.emptyListTextView);
		emptyListTextView.setText("Empty");
        setupMultiChoiceMode(emptyListTextView);

		// The ListView shows this text whenever its adapter is null or empty.
		itemsListView.setEmptyView(emptyListTextView);
		
		// Listeners are attached only after every view field is assigned, so any callback finds
		// the views ready.
		App.getController().getNavigator()
				.addListener(transactionListener);
		App.getDatabase().addListener(databaseListener);

		Preferences.getInstance().addListener(preferencesListener);
		
		sessionHelper = new LoveAction();
		sessionHelper.addListener(sessionListener);
		
		registerNavigationListener();
	}
	
	/**
	 * Inflates the selection menu and binds it with the legacy binder below Honeycomb, or with
	 * multiChoiceHelper otherwise. Select-all is always hidden in this menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.item_browser_context_menu, menu);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			configureContextMenuItems(actionMode, menu, legacyContextHelper);
		}
		else {
			configureContextMenuItems(actionMode, menu, multiChoiceHelper);
		}
		MenuItem selectAllMenuItem = menu.findItem(R.id.select_all_menu_item);
		selectAllMenuItem.setVisible(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any other id returns null.
		if (id == LIMITED_OFFER_DIALOG_ID) {
			OfferClickListener listener = new OfferClickListener(
					this);
			String title = "Limited time offer!";
			String message = "Get B-Folders Desktop Edition for just $14.95 (a full 50% off!). Keep your data in sync for backup and enjoy secure productivity on your desktop and laptop.";

			dialog = new MessageDialog(
					this, title, message, listener);
		}
		return dialog;
	}
	
	/**
	 * When the drawerLayout check on leftDrawer is true, nothing is inflated and false is
	 * returned, so no options menu is shown. Otherwise the menu is inflated and bound.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		if(drawerLayout.j(leftDrawer)) {

		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.item_browser_menu, menu);
			
			populateOptionsMenu(menu);
			result = true;
		}
		
		return result;
	}

	/**
	 * Undoes the registrations made in onCreate, disposes the binders' owner-side objects, and
	 * tells the controller before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		Preferences.getInstance().removeListener(preferencesListener);
		App.getDatabase().removeListener(databaseListener);
		
		App.getController().getNavigator().removeListener(transactionListener);

		multiChoiceHelper.dispose();
		
		sessionHelper.removeListener(sessionListener);
		sessionHelper.dispose();
		
		App.getController().activityDestroyed(this);
		super.onDestroy();
	}
	
	/**
	 * Back is handled in three ways: it acts on the drawer when the drawerLayout check is true,
	 * locks the database through LockCommand while logged in locally, and otherwise quits through
	 * the controller. Search runs the SEARCH action, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(drawerLayout.j(leftDrawer)) {
				drawerLayout.b();
			}
			else if (App.getDatabase().isLoggedInLocally()) {
				App.getController().runOperation(
						new com.fensalix.bfolders.core.commands.LockCommand(App
								.getController()), null);
			} else {
				App.getController().quit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			App.getController().executeAction(Actions.SEARCH);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * The drawer toggle sees the item first. The two test items are then matched by title and the
	 * move item by id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		if(drawerToggle.onOptionsItemSelected(item)) {
			result = true;
		}
		else {
			// Handle item selection
			int id = item.getItemId();
			if (TEST_UI_RECOVERING_TITLE.equals(item.getTitle())) {
				resortFolder();
				result = true;
			} else if (TEST_PROGRESS_TITLE.equals(item.getTitle())) {
				runProgressTest();
				result = true;
			} else if (id == R.id.move) {
				showMoveDialog();
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.a();
	}
	
	/**
	 * Hides the move item each time the menu is prepared; findItem gives null when the inflated
	 * menu lacks it, hence the check.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.move);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The controller is told after super.onStart and, in onStop, before super.onStop, so its
	 * notices bracket the time the activity is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		App.getController().activityStarted(this);
	}
	
	@Override
	protected void onStop() {
		App.getController().activityStopped(this);
		super.onStop();
	}
}
