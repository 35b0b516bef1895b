package com.fensalix.bfolders.base;

import com.fensalix.bfolders.dataview.DatabaseListeningView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Getters and setters share this object's lock. Only setItems notifies listeners; setFilteredItems
 * does not.
 */
public class ItemListModel extends DatabaseListeningView {
	protected Object[] items;
	private Object[] filteredItems;
	protected boolean dirty;
	private CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	
	private void notifyListeners(){
		for(ChangeListener l: listeners){
			l.changed();
		}
	}
	@Override
	public void onSessionEnded() {
		setItems(null, false);
		setFilteredItems(null);
	}

	@Override
	protected void onTransactionEnded() {
		// The filtered list is scanned under the lock and reset after the lock is released; the full
		// list is scanned and reset under the lock. A list holding any disposed item is cleared, and
		// the full list is then marked dirty.
		boolean changed=false;
		synchronized (this) {
			if(getFilteredItems()!=null)
				for(Object i: getFilteredItems())
					if(ItemFormatter.isDisposed(i)){
						changed=true;
						break;
					}
		}
		if(changed)
			setFilteredItems(null);
		
		changed=false;
		synchronized (this) {
			if(getItems()!=null)
				for(Object i: getItems())
					if(ItemFormatter.isDisposed(i)){
						changed=true;
						break;
					}
			if(changed){
				this.dirty=true;
				this.items=null;
			}
		}
		if(changed)
			notifyListeners();
	}
	
	public void addListener(ChangeListener l) {
		listeners.add(l);
	}

	public synchronized Object[] getItems() {
		return items;
	}

	public synchronized Object[] getFilteredItems() {
		return filteredItems;
	}

	public synchronized boolean isDirty() {
		return dirty;
	}

	public void removeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void setItems(Object[] items, boolean dirty) {
		synchronized(this){
			this.dirty=dirty;
			this.items=items;
		}
		// Listeners run outside the lock. The copy-on-write list lets them add or remove listeners
		// during this loop.
		notifyListeners();
	}

	public synchronized void setFilteredItems(Object[] filteredItems) {
		this.filteredItems = filteredItems;
	}
}
