/*
 * Exposes the folder-sort toggle as a checked command; running it hands a new
 * SetFolderSortedOperation to the controller. Two filters drive the menu item. SortChangeFilter
 * enables it when isSortable accepts the current node. SortFolderFilter reports whether that node
 * is already sorted.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.op.CheckedOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

/**
 * Operation wrapper around {@link SetFolderSortedOperation}.
 * Toggles the sorting of the current folder.
 *
 */
public class SortFolderOperation extends CheckedOperation {
	
	public final static String SORT_KEY = "com.fensalix.bfolders.sort";
	
	public SortFolderOperation() {
        super(SORT_KEY);
    }

	
	@Override
	public void execute(ValueHolder context) throws ActionException {
        // A new operation is made for each run, because SetFolderSortedOperation stores the folder
        // and flag it toggles for undo and redo.
        controller.runOperation(new SetFolderSortedOperation(), null);
	}

    @Override
    protected OperationDescriptor createFilter() {
		return new SortChangeFilter();
	}
	
	@Override
	protected OperationDescriptor createNavigationFilter() {
		return new SortFolderFilter();
	}
	
	static class SortFolderFilter extends StatefulOperation {

        @Override
        public void fillInfo(OperationMenuInfo info) {
            info.enabled = true;
            info.paths = new String[] { "jla:sb" };
        }

		@Override
		public boolean evaluateInTransaction(OperationStatus status, Transaction tx) throws DataException {
            // True when the node's folder is sorted, as judged by ItemFormatter.isSorted in this
            // transaction.
            return ItemFormatter.isSorted(status.node, tx);
		}    
	}
	
	/**
	 * Filter class for sort set command
	 */
	public static class SortChangeFilter extends StatefulOperation {

		@Override
		public void fillInfo(OperationMenuInfo info) {
		    info.enabled = true;
		}

		@Override
		public boolean evaluateInTransaction(OperationStatus status, Transaction tx) throws DataException {
			// Shares isSortable with SetFolderSortedOperation, so enabling uses the same checks
			// that doOperation applies.
			return SetFolderSortedOperation.isSortable(status.node, tx);
		}
		
	}	
}
