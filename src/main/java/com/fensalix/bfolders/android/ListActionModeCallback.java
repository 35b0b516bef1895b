/*
 * Drives the list's multi-choice action mode and mirrors the checked rows into the navigation
 * selection. Each check change rebuilds the selection from the checked positions, submits it
 * through a SelectItemsJob and updates the count in the title. On creation it registers the mode
 * with the owning activity, which fills the menu through a MenuActionBinder. On destroy it clears
 * the mode, dismisses the selection and queues a Runnable. That Runnable restores the normal
 * choice mode and re-selects what the location still holds.
 */
package com.fensalix.bfolders.android;

import android.annotation.SuppressLint;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.event.SelectItemsJob;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.MenuActionBinder;

import java.util.ArrayList;

@SuppressLint("NewApi")
class ListActionModeCallback implements AbsListView.MultiChoiceModeListener {

	private final ListView listView;
	private final NavigationSource context;
	private final SelectionController activity;
	private MenuActionBinder menuBuilder;
	
	public ListActionModeCallback(NavigationSource source, ListView view) {
		this.context = source;
		this.listView = view;
		// The list's context must be a MainActivity; any other context throws ClassCastException
		// here.
		activity = (MainActivity)view.getContext();
	}
	
	private int getSelectedCount() {
		NavigationState navigationState = AppController.getInstance2().getNavigation().currentLocation();
		if (navigationState == null) {
			return 0;
		}
		Object[] index = navigationState.getSelection();
		// A missing location and a null selection both count as 0.
		return (index==null)?0:index.length;
	}
		
	private void checkAll() {
		for (int check = 0; check < listView.getAdapter().getCount(); check++) {
			listView.setItemChecked(check, true);
		}
	}
	
	private void setActionTitle(ActionMode mode, int checked) {
		// Every count but 1 uses the plural string, including 0; for example, 3 formats the
		// items-selected text with 3.
		if (checked != 1) {
			mode.setTitle(String.format(AndroidApp.instance.getString(ResourceIds.RawIds.items_selected), checked));
		} else {
			mode.setTitle(String.format(AndroidApp.instance.getString(ResourceIds.RawIds.item_selected), checked));
		}
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == ResourceIds.IdIds.select_all) {
			checkAll();
		}
		// Returning false leaves the click unconsumed. Select-all checks rows one by one, and each
		// check comes back through onItemCheckedStateChanged.
		return false;
	}

	public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
		activity.setActionMode(mode);
		MenuInflater inflater = mode.getMenuInflater();
		menuBuilder = new MenuActionBinder();
		activity.prepareActionMenu(inflater, mode, menu, menuBuilder);
		setActionTitle(mode, getSelectedCount());
		return true;
	}

	public void onDestroyActionMode(ActionMode mode) {
		NavigationState navigationState = AppController.getInstance2().getNavigation().currentLocation();
		activity.setActionMode(null);
		activity.dismissSelection();
		AppController.getInstance2().remove(new Runnable() {
			@Override
			public void run() {
				listView.setChoiceMode(UiHelper.getChoiceMode(activity));
	            if (navigationState != null && navigationState.getSelection()!=null) {
					Object[] selection = navigationState.getSelection();
					// One selected item has its row re-checked directly; with several, only the
					// last item is kept and re-selected through a new job.
					if (selection.length == 1) {
						listView.setItemChecked(((ItemListAdapter)listView.getAdapter()).getPosition(navigationState.getSelectedItem()), true);
					} else {
						Object[] lastUniquePath = new Object[] {
								selection[selection.length - 1]
						};
						SelectItemsJob selectItemsJob = new SelectItemsJob(lastUniquePath, AppController.getInstance2());
						selectItemsJob.resetProgress();
					}
				}
			};});
		menuBuilder.refreshMenu();
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		setActionTitle(mode, listView.getCheckedItemCount());
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		ArrayList<Object> selection = new ArrayList<Object>();
		for (int check = 0; check < checkedItems.size(); check++) {
			if (checkedItems.valueAt(check)) {
				int index = checkedItems.keyAt(check);
				selection.add(listView.getAdapter().getItem(index));
			}
		}
		// An empty check set is submitted as null rather than as an empty array.
		Object[] indicies = selection.size() == 0 ? null : selection.toArray();
		new SelectItemsJob(indicies, context).resetProgress();
	}
}
