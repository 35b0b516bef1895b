/*
 * Shares the current navigation selection. execute reads the current location and returns if there
 * is none. It then calls restoreUtilityPack, whose callback enqueues a ShareSheetRunnable for that
 * captured state on the controller. createFilter decides when the operation applies: not in edit
 * mode, a non-null selection, and no VirtualFolder in it.
 */
package com.fensalix.bfolders.android.share;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ShareOperation extends NavigationAwareOperation {

    @Override
    public void execute(ValueHolder vh) throws ActionException {
        // Held as final so the callback shares the exact state read here, even if navigation moves
        // on before it runs.
        final NavigationState state = BaseController.getInstance().getNavigation().currentLocation();
        if (state == null) {
            return;
        }

        IapActions iapActions = AppController.getInstance2().get2(IapActions.class);
        iapActions.restoreUtilityPack(new Runnable() {
            @Override
            public void run() {
                // Sharing is queued, not run inline, and only after restoreUtilityPack calls back.
                controller.enqueue(new ShareSheetRunnable(state), null);
            }
        }, AppController.getInstance2().getTopActivity());
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new AbstractNavigationFilter() {

            @Override
            public boolean accepts(NavigationState navigationState) {
                if (navigationState == null || navigationState.isEditMode()) return false;
                boolean hasFolder = false;
                Object[] selection = navigationState.getSelection();
                if (selection == null) {
                    return false;
                }
                // The loop checks every item, so a selection of a file and a VirtualFolder is
                // rejected, while an empty selection array is accepted because hasFolder stays
                // false.
                for (Object obj : selection) {
                    if (obj instanceof VirtualFolder)
                        hasFolder = true;
                }
                return !hasFolder;
            }

        };
    }
}
