package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;

/**
 * Starts editing the selected item of a navigation state
 */
public class FolderMoveAction extends OperationRunnable {

    /**
     * Both are captured at construction. Later navigation does not change which state execute
     * uses.
     */
    Navigator navigator;
    NavigationState folder;

    public FolderMoveAction(NavigationState folder, NavigationSource source) {
        // grab nav
        this.navigator = source.getNavigation();
        this.folder = folder;
    }

    /**
     * A null state returns false. Every condition below must hold for true.
     */
    public static boolean isMovable(NavigationState state) {
        if (state ==null)
            return false;

        /** Guard against edit mode on */
        if (state.isEditMode())
            return false;

        /** Guard for non-editable */
        if (!state.getDataView().isModifiable())
            return false;

        /** Needs a selected item */
        if (state.getSelectedItem()==null)
            return false;

        /** Virtual folders can't be edited */
        if (state.getSelectedItem() instanceof VirtualFolder)
            return false;

        return true;
    }

    @Override
    protected void execute() throws Exception {

        // Checked again here because the state may have changed, for instance entered edit mode,
        // after construction.
        if (!isMovable(folder))
            return;

        // onClose runs only after beginEdit. When the check fails, neither runs.
        navigator.beginEdit(folder);
        BaseController.getInstance().onClose();
    }

}
