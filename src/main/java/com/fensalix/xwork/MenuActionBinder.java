/*
 * Keeps Android menu items in step with observable items and operation status. bind maps each
 * observed item to the menu ids it drives and subscribes once per item. A change event refreshes
 * that item and copies its enabled flag onto each id, and onto visibility for ids marked visible.
 * One shared click listener finds the item owning the clicked id, finishes any action mode and
 * hands the item to the controller. detach runs from setMenu, attach and refreshMenu and drops all
 * listeners and status bindings, so callers must bind again after switching menus.
 */
package com.fensalix.xwork;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.base.OperationBinding;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.db.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Binds menu items to observable actions. */
public class MenuActionBinder implements Refreshable {

    private static final String VISIBLE_TAG = "visible";
    Menu menu;
    ActionMode actionMode;
	/**
	 * Keys are exactly the items carrying observerListener, which lets detach unsubscribe each
	 * one.
	 */
	private Map<ObservableItem,Set<Integer>> itemsByObserved = new HashMap<ObservableItem,Set<Integer>>();
	private Set<Integer> visibleIds = new HashSet<Integer>();
	private List<OperationBinding> bindings = new ArrayList<OperationBinding>();
	
	private MenuItem.OnMenuItemClickListener  clickListener = new MenuItem.OnMenuItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Scans every observed item and id in map order; if an id is bound to two items, only
			// the first one found runs.
			for(Map.Entry<ObservableItem,Set<Integer>> i : ((Map<ObservableItem,Set<Integer>>) getItemsByObserved(MenuActionBinder.this)).entrySet()){
				Set<Integer> ids = i.getValue();
				for(Integer id : ids){
					// The Integer unboxes here, so this compares values, not references.
					if(id == item.getItemId()){
						ObservableItem observable = i.getKey();
						ActionMode am = actionMode;
						if(am!=null){
							am.finish();
						}
						AppController.getInstance2().executeHandler(observable);
						return true;
					}
				}
			}
			return false;
		}
	};
	private ChangeListener observerListener = new ChangeListener() {
        @Override
        public void onChanged(ChangeEvent e) {
            ObservableItem observer = e.getSource();
            onObservedChanged(MenuActionBinder.this,observer);
        }
    };
	

    static Map getItemsByObserved(MenuActionBinder self) {
		return self.itemsByObserved;
	}

	static void reportMissingItem(MenuActionBinder self, int id) {
		self.logMissingItem(id);
	}

    static void onObservedChanged(MenuActionBinder self, ObservableItem observer) {
		self.refreshItem(observer);
	}

	private void logMissingItem(int id){
		Log.debug("Cannot find menu item with id "+id);
	}
	
	
    /**
     * The item is refreshed before isEnabled is read. Ids that no longer resolve in the current
     * menu are logged and skipped.
     */
    private void refreshItem(ObservableItem observer){
    	Set<Integer> ids = itemsByObserved.get(observer);
    	observer.refresh();
		boolean enabled = observer.isEnabled();
    	if(ids!=null){
        	for(Integer id: ids){
        		MenuItem item = menu.findItem(id);
				if(item==null){
					logMissingItem(id);
					continue;
				}
				item.setEnabled(enabled);
				if(visibleIds.contains(id)){
					item.setVisible(enabled);
				}
        	}
    	}
    }
    /**
     * Adds one Callback per resolvable id, mapping state to the checked mark and label to the
     * title; every call, including each refreshAll, registers new callbacks.
     */
    private void bindCheckable(final ObservableItem observer){
    	if(observer instanceof ItemStateSource){
        	ItemStateSource source = (ItemStateSource)observer;
        	Set<Integer> ids = itemsByObserved.get(observer);
        	if(ids!=null){
            	for(Integer id: ids){
					final MenuItem item = menu.findItem(id);
					if(item==null){
						logMissingItem(id);
						continue;
					}
			        source.addStateListener(new Callback() {
			            @Override
			            public void setEnabled(boolean state) { item.setChecked(state); }
			            @Override
			            public void setLabel(String label) { item.setTitle(label); }
			        });
            	}
        	}
    	}
    }
	@Override
	public void refreshMenu() {
		detach();
	}

    /**
     * The change listener is added only the first time an observer is seen, so several items bound
     * to one observer share one subscription.
     */
    public void bind(MenuItem item, ObservableItem observer) {
    	item.setOnMenuItemClickListener(clickListener);
    	Set<Integer> ids = itemsByObserved.get(observer);
    	if(ids==null){
    		observer.addListener(observerListener);
    		ids = new HashSet<Integer>();
    		ids.add(item.getItemId());
    		itemsByObserved.put(observer,ids);
    	}else{
    		ids.add(item.getItemId());
    	}
	}

	/**
	 * setMenu detaches first, which nulls actionMode, so the field must be assigned afterwards.
	 */
	public void attach(Menu menu, ActionMode actionMode) {
		setMenu(menu);
		this.actionMode = actionMode;
	}

	public void setMenu(Menu menu) {
		detach();
		this.menu = menu;
	}

	public void detach() {
		for(Map.Entry<ObservableItem,Set<Integer>> i : itemsByObserved.entrySet()){
			i.getKey().removeListener(observerListener);
	    	Set<Integer> ids = i.getValue();
	    	for(Integer id: ids){
				MenuItem item = menu.findItem(id);
				if(item!=null){
					item.setOnMenuItemClickListener(null);
				}
	    	}
		}
		itemsByObserved.clear();
		for(OperationBinding binding : bindings){
			AppController.getInstance2().getStatusHolder().removeBinding(binding);
		}
		bindings.clear();
		visibleIds.clear();
		actionMode = null;
	}

	public void refreshAll() {
		for(ObservableItem o: itemsByObserved.keySet()){
			refreshItem(o);
			bindCheckable(o);
		}
	}

	public void updateCheckable(ObservableItem observer) {
		bindCheckable(observer);
	}

    public void bindVisibility(MenuItem item, OperationDescriptor op) {
    	// Only the id is captured; the item is looked up on each event, so the callback works
    	// against whichever menu is current.
    	final int id = item.getItemId();
    	OperationBinding binding = AppController.getInstance2().getStatusHolder().addBinding(op, new ChangeObserver() {
    		@Override
    		public void onChange(PropertyEvent e) {
    			if (e.getName()!=VISIBLE_TAG) return;
    			final MenuItem item = menu.findItem(id);
    			if(item==null){
    				reportMissingItem(MenuActionBinder.this, id);
    				return;
    			}
    			// The event value must be a Boolean, and a null value would fail on unboxing.
    			item.setVisible((Boolean)e.getValue());
    		}
    	}, VISIBLE_TAG);
    	bindings.add(binding);
	}
	public void markVisible(MenuItem item) {
		visibleIds.add(item.getItemId());
	}

}
