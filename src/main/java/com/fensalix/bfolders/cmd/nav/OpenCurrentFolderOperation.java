/*
 * Starts editing the selected item of the current location by running a FolderMoveAction on it.
 * The filter enables the command under the same FolderMoveAction.isMovable checks that the action
 * repeats before it edits.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Starts editing the selected item of the current location
 */
public class OpenCurrentFolderOperation extends NavigationAwareOperation {

    @Override
    public void execute(ValueHolder context) throws ActionException {
        // Calls run() directly instead of enqueuing the action on the controller.
        new com.fensalix.bfolders.cmd.nav.FolderMoveAction(controller.getNavigation().currentLocation(), controller).run();
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new AbstractNavigationFilter() {
            @Override
            public boolean accepts(NavigationState state) {
                return FolderMoveAction.isMovable(state);
            }
        };
    }

}
