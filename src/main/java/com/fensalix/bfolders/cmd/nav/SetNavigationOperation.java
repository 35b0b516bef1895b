package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.Controller;
import com.fensalix.bfolders.base.op.ProgressOperation;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class SetNavigationOperation extends ProgressOperation {

	protected String name;
	private Controller controller;

	public SetNavigationOperation(String name, Controller controller) {
		this.name = name;
		this.controller = controller;
	}

	/**
	 * A missing current state skips the save, but the application still refreshes.
	 */
	protected void doExecute(IProgressMonitor mon) throws Exception {
		NavigationState state = controller.getNavigation().getCurrentState();
		if( state != null ) {
			controller.getNavigation().saveState(state, name);
		}
		app.refresh();
	}
}
