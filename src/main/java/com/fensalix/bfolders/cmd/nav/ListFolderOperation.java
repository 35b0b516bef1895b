package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ListFolderOperation extends NavigationAwareOperation {

    @Override
    public void run(ValueHolder context) throws ActionException {
        // Runs UnscheduleTaskOperation on the current location. Enabling is decided by
        // UnscheduleOpSpec.
        controller.executeOperation(new UnscheduleTaskOperation(controller.getNavigator()
                .currentLocation()), null);
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new UnscheduleTaskOperation.UnscheduleOpSpec();
    }

}
