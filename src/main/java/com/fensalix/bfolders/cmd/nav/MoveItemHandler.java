/*
 * Command handler that runs a ScheduleOperation for the navigation location current at execution,
 * with availability decided by ScheduleOperation's own filter.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class MoveItemHandler extends NavigationAwareOperation {
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final ValueHolder input) throws ActionException {
        // The location is read when the command fires and handed to the operation.
        this.app.runOperation(
                new ScheduleOperation(this.app.getNavigation()
                        .currentLocation()), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OperationDescriptor createFilter() {
        return new ScheduleOperation.ScheduleFilter();
    }
}
