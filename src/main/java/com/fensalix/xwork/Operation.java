/*
 * Undoable unit of work used by DefaultOperationHistory: execute, undo and redo each return a
 * Result and are gated by canExecute, canUndo and canRedo, and dispose is called when the history
 * drops the operation.
 */
package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

public interface Operation {
	void dispose();

	Result redo(IProgressMonitor monitor, ServiceLocator context);

	Result execute(IProgressMonitor monitor, ServiceLocator context);

	boolean canExecute();

	void addContext(Entry entry);

	boolean isNoOp();

	void removeContext(Entry entry);

	Result undo(IProgressMonitor monitor, ServiceLocator context);

	boolean canRedo();

	String getLabel();

	Entry[] getContexts();

	boolean matchesContext(Entry context);

	boolean canUndo();
}
