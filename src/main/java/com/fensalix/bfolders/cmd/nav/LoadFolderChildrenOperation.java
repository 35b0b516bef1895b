/*
 * Selects every item of the current folder. A read task queued on the controller fetches the
 * folder's sorted items inside a read transaction and hands them to the navigator as the
 * selection. The command is enabled whenever there is a current location.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Operation for selecting all items of the current folder
 */
public class LoadFolderChildrenOperation extends NavigationAwareOperation {

	Navigator navigator = controller.getNavigation();
	
	@Override
	public void execute(ValueHolder context) throws ActionException {

		controller.enqueue(new ReadOperation(){
			@Override
			protected void doInReadTransaction(Transaction tx, IProgressMonitor monitor) throws Exception {
				NavigationState folder = navigator.currentLocation();

                // Bail out on null folder
				if (folder==null) 
					return;
						
				// Items come from the folder's data view in sorted order, so the selection follows
				// that order.
				Object[] items = folder.getDataView().getSortedItems(folder.getFolder(), tx);
				
				// An empty folder clears the selection by passing null rather than a zero-length
				// array.
				if (items.length==0) {
					navigator.selectItems(folder, null);
				}
				else {
					navigator.selectItems(folder, items);
				}
			}

		}, null);

	}
	
	@Override
	protected OperationDescriptor createFilter() {
		return new AbstractNavigationFilter() {
			
			@Override
			public boolean accepts(NavigationState state) {
				return state!=null;
			}
		};
	}


}
