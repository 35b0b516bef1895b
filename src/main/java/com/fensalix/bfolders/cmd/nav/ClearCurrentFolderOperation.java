/*
 * Cancels any edit on the navigator's current location and then asks the controller to refresh
 * navigation; with no current location nothing happens.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;

public class ClearCurrentFolderOperation extends OperationRunnable {

    /**
     * Both fields come from the controller singleton when the operation is constructed.
     */
    private Navigator navigator = BaseController.getInstance().getNavigation();
    private BaseController application = BaseController.getInstance();

    @Override
    protected void execute() throws Exception {
        NavigationState state = navigator.currentLocation();
        if (state!=null) {
            navigator.cancelEdit(state);
            application.refreshNavigation();
        }
    }
}
