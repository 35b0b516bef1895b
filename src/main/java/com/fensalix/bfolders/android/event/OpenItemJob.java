/*
 * Runs an "Open item" job: doExecute records the navigation's current location, navigates to it,
 * then runs an inner read operation on that location's selected item. The inner operation reads
 * the recorded state through getSource, so it must run after doExecute has set it. An item-list
 * item is opened only if the data view allows it. Other items are opened when FolderAppInitializer
 * knows them. For anything else, a close of the app is posted.
 */
package com.fensalix.bfolders.android.event;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.event.ItemOpener;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

public class OpenItemJob extends NavigationJob {
	// State navigated to in doExecute, read afterwards by OpenItemOperation
	private NavigationState source;
	
	/**
	 * Static accessor the inner operation uses to reach the recorded state; it returns null until
	 * doExecute has assigned it.
	 */
	static NavigationState getSource(OpenItemJob j) {
		return j.source;
	}
	
	public OpenItemJob(NavigationSource navigation) {
		super(navigation, "Open item");
	}
	
	@Override
	protected void doExecute(IProgressMonitor monitor) throws Exception {
		source = navigation.currentLocation();
		navigate(source, monitor);
		
		OpenItemOperation itemOperation = new OpenItemOperation();
		itemOperation.run2(monitor);
	}
	
	class OpenItemOperation extends ReadOperation {
		@Override
		protected void doInReadTransaction(Transaction x, IProgressMonitor monitor) throws Exception {
			// Ends without action when no location was recorded or the location has nothing
			// selected.
			if (getSource(OpenItemJob.this) == null) {
				return;
			}
			
			Object selectedItem = getSource(OpenItemJob.this).getSelectedItem();
			if (selectedItem == null) {
				return;
			}
			
			DataView view = getSource(OpenItemJob.this).getDataView();
			// Item-list items take the allowed check first; a disallowed one throws instead of
			// falling through to the later branches.
			if (view.isItemList(selectedItem)) {
				if (!view.isItemAllowed(selectedItem, x)) {
					throw new AssertionError();
				}

				ItemOpener.openItem(selectedItem, navigation, x, monitor);
			} else if (FolderAppInitializer.isKnownItem(selectedItem, x)) {
				ItemOpener.openItem(selectedItem, navigation, x, monitor);
			}
			else {
				// The close is posted to app to run later instead of being called inside the read
				// transaction.
				app.post(new Runnable() {
					public void run() {
						app.onClose();
					}
				});
			}
		}
	}
}
