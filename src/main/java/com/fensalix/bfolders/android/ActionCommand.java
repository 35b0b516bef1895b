/*
 * Starts creating a new item in the current view. When exactly one module is enabled, that module
 * goes straight to app.executeHandler; otherwise an ItemTypeDialog lists the enabled modules to
 * pick from. The filter offers the command only when a current navigation node exists, its data
 * view allows creation, and it is not in edit mode.
 */
package com.fensalix.bfolders.android;

import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.dialogs.ItemTypeDialog;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ObservableItem;
import com.fensalix.xwork.ValueHolder;

import java.util.List;

public class ActionCommand extends NavigationAwareOperation
{
	@Override
	public void execute(ValueHolder value) throws ActionException
	{
        // The activity is fetched on both paths but is only needed to reach the fragment manager
        // in the dialog branch.
        final FragmentActivity activity = AppController.getInstance2().getTopActivity();

        List<ObservableItem> modules = AppController.getInstance2().getEnabledModules();
        // Only a count of exactly one skips the dialog, so zero enabled modules still opens the
        // dialog, with an empty list.
        if (modules.size()==1) {
        	app.executeHandler(modules.get(0));
        } else {
	    	ItemTypeDialog dialog = new ItemTypeDialog(modules);
	    	dialog.show(activity.getSupportFragmentManager(), ItemTypeDialog.class.getSimpleName());
        }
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
                // The null check comes first so getDataView is never called on a missing node.
                return (node!=null
                		&& node.getDataView().isCreatable()
                		&& !node.isEditMode());
            }
        };
    }
}
