package com.fensalix.bfolders.android;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.event.DefaultActionJob;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Runs the default action of the selected item, as a tap on its icon does: a link opens, a task
 * toggles, anything else opens.
 */
public class DefaultCommand extends NavigationAwareOperation
{
	@Override
	public void execute(ValueHolder value) throws ActionException
	{
		new DefaultActionJob(AppController.getInstance2()).resetProgress();
	}

    @Override
    protected OperationDescriptor createFilter()
    {
        return new OperationDescriptor() {
            @Override
            public void fillInfo(OperationMenuInfo info)
            {
                info.enabled = true;
            }
            @Override
            public boolean evaluate(OperationStatus status)
            {
                NavigationState node = status.node;
                // Needs a selected item outside edit mode.
                return (node!=null
                		&& node.getSelectedItem()!=null
                		&& !node.isEditMode());
            }
        };
    }
}
