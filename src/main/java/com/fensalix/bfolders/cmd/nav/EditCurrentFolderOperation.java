package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Starts editing the current folder from within its parent folder.
 */
public class EditCurrentFolderOperation extends NavigationAwareOperation {
	/**
	 * The controller, seen as a NavigationSource for EditFolderTask.
	 */
	NavigationSource source = controller;

    @Override
	public void execute(ValueHolder context) throws ActionException {
		controller.enqueue(new EditFolderTask(), null);
	}

    @Override
    protected OperationDescriptor createFilter() {
        // Enabled only outside edit mode, in an editable view, for a real folder that is not the
        // view root. The root is compared by reference with the state's folder.
        return new StatefulOperation() {
            @Override
            public void fillInfo(OperationMenuInfo info) {
                info.enabled = true;
            }

            @Override
            protected boolean evaluateInTransaction(OperationStatus status, Transaction tx)
                        throws DataException {
                NavigationState state = status.node;
                if (tx==null)
                    return false;

                /** Guard for null folders */
                if (state==null)
                    return false;

                /** Guard against edit mode on */
                if (state.isEditMode())
                    return false;

                /** Guard for non-editable */
                if (!state.getDataView().isModifiable())
                    return false;

                /** We can't edit virtual folders */
                if (state.getFolder() instanceof VirtualFolder)
                        return false;

                /** No going above root */
                return state.getDataView().getRoot(tx)!=state.getFolder();
            }
        };
	}

	/**
	 * Order matters: move up to the parent first, then select the folder there. The edit itself is
	 * posted to the executor instead of starting inside this read transaction.
	 */
	class EditFolderTask extends ReadOperation {
		
		/**
		 * Resolved when the task is created.
		 */
		Navigator navigator = source.getNavigation();
		
		@Override
		protected void doInReadTransaction(Transaction tx, IProgressMonitor monitor) throws Exception {

			/* Get current folder */
			NavigationState state = navigator.currentLocation();
			
			// No location just returns. A missing or read-only parent throws further down instead.
			if (state==null)
				return;

			/* This is the folder that we edit */
			final Object folder = state.getFolder();
			
			/* 0) First, drop into the parent folder */
			NavigationState editState = navigator.goUp(tx, monitor);

			/* guard against a missing or read-only parent */
			if (editState==null || !editState.getDataView().isModifiable())
				throw new SyncException(CMsg.lookup("editCurrentFolderHandler.cannotEdit"));

			/* 1) Select the folder we're editing in the parent */            
			NavigationState finalState= navigator.selectItem(editState, folder);
					
			// beginEdit gets the state returned by selectItem, not editState.
			this.app.postDelayed(new OperationRunnable(){
				@Override
				protected void execute() throws Exception {
					/* 2) Start editing the selected folder */
					navigator.beginEdit(finalState);
				}
			});
		}

	}

}
