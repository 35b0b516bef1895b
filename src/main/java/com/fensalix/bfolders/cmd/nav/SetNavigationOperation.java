/*
 * Progress operation that asks the navigation to create an item named name at the current
 * location, then refreshes the navigation.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class SetNavigationOperation extends ProgressOperation {

	protected String name;
	private BaseController controller;

	public SetNavigationOperation(String name, BaseController controller) {
		this.name = name;
		this.controller = controller;
	}

	protected void doExecute(IProgressMonitor mon) throws Exception {
		NavigationState state = controller.getNavigation().currentLocation();
		// With no current location nothing is created, but the refresh below still runs.
		if( state != null ) {
			controller.getNavigation().createItem(state, name);
		}
		app.refreshNavigation();
	}
}
