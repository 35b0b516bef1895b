/*
 * Navigates from a selected item in a flat data view to that item's parent folder. The same
 * predicate, canGoToParent, drives both menu enablement and the guard in execute, so the command
 * never queues work for a location it would reject.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class GoToParentCommand extends NavigationAwareOperation {
	
	/**
	 * Requires a location, a flat data view, a selected item, no edit mode, and a selected item
	 * that the view does not treat as an item list. Example: in a flat view with a task selected
	 * and no editing, this returns true.
	 */
	public static boolean canGoToParent(NavigationState navigationState) {
		return navigationState != null
				&& navigationState.getDataView().isFlat()
				&& navigationState.getSelectedItem() != null
				&& !navigationState.isEditMode()
				&& !navigationState.getDataView().isItemList(navigationState.getSelectedItem());
	}
	
	@Override
	public void execute(ValueHolder context) throws ActionException {
		NavigationState currentNavigationState = app.getNavigation()
				.currentLocation();
		if (!canGoToParent(currentNavigationState)) {
			return;
		}
		// Queued rather than run directly; the operation resolves the parent inside a read
		// transaction.
		app.enqueue(
				new GoToParentOperation(currentNavigationState.getSelectedItem(), app),
				null);
	}

	@Override
	protected OperationDescriptor createFilter() {
		return new AbstractNavigationFilter() {
			@Override
			public boolean accepts(NavigationState navigationState) {
				return GoToParentCommand.canGoToParent(navigationState);
			}			
		};
	}
}
