/*
 * Jumps navigation to the root of one fixed data view. execute queues a NavTraverseOperation for
 * the view given to the constructor. The filter enables the command only while the current
 * location shows a different view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DataViewNavCommand extends NavigationAwareOperation {
    DataView filter;

    /**
     * Protected: subclasses pass the fixed view they navigate to.
     */
    protected DataViewNavCommand(DataView filter) {
        this.filter = filter;
    }
    
    @Override
    public void execute(ValueHolder context) throws ActionException {
        NavTraverseOperation op = new NavTraverseOperation(filter, app);
        app.enqueue(op, null);
    }
    
    @Override
    protected OperationDescriptor createFilter() {
        return new AbstractNavigationFilter() {
            @Override
            public boolean accepts(NavigationState state) {
                // Compares by identity, so the command is disabled while its own view instance is
                // already shown.
                return state != null && state.getDataView() != DataViewNavCommand.this.filter;
            }
        };
    }
}
