/*
 * Runs an UnscheduleTaskOperation on the navigator's current location, and reuses that operation's
 * own spec as the filter that decides when this command applies.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ListFolderOperation extends NavigationAwareOperation {

    @Override
    public void execute(ValueHolder context) throws ActionException {
        // The location is read when the command runs, not when it is created.
        controller.runOperation(new UnscheduleTaskOperation(controller.getNavigation()
                .currentLocation()), null);
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new UnscheduleTaskOperation.UnscheduleOpSpec();
    }

}
