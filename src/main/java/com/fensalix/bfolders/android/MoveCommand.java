/*
 * Moves the selected items at the current location to a folder the user picks. execute captures
 * the current navigation location, then asks IapActions to restore the utility pack and hands it a
 * Runnable. That Runnable shows a BrowseDialog, and the location chosen there becomes the
 * destination of a MoveItemsOperation run through app.runOperation. The filter enables the command
 * only when MoveItemsOperation.hasMovableItems accepts the current node.
 */
package com.fensalix.bfolders.android;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fensalix.bfolders.android.dialogs.BrowseDialog;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.cmd.nav.MoveItemsOperation;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class MoveCommand extends NavigationAwareOperation
{
	@Override
	public void execute(ValueHolder value) throws ActionException
	{
		// The source location is captured now, so the move uses where the user was when the
		// command ran, not where navigation is when a folder is finally picked.
		final NavigationState navigation = AppController.getInstance2().getNavigation().currentLocation();
		final FragmentActivity activity = AppController.getInstance2().getTopActivity();
	    final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		
		// Here, first make sure that the UP package is activated before launching.
		AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
			@Override
			public void run() {
				ObjectConsumer listener = new ObjectConsumer() {
					@Override
					public void accept(Object location) {
						// The chosen location is cast to NavigationState and passed as the
						// destination, with the captured location as the source.
						MoveItemsOperation opMove = new MoveItemsOperation((NavigationState)location, navigation);
				    	// Goes through runOperation so the move can be undone.
				    	app.runOperation(opMove, null);
					}
				};
				int description = ResourceIds.StringIds.move_title;
				// The dialog is tagged "move" in the fragment manager of the activity that was on
				// top when execute ran.
				new BrowseDialog(listener, true, description).show(fragmentManager, "move");
			}
		}, activity);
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
            	return MoveItemsOperation.hasMovableItems(status.node);
            }
        };
    }
}
