/*
 * Keeps undo and redo history as two synchronized lists used as stacks, with the last element as
 * the top. fetch executes an operation and, on success, pushes it onto the undo stack through
 * remove, which also clears the redo stack. sync undoes the undo top and moves it to redo, and
 * load redoes the redo top and moves it back. Every push first trims the target stack, and
 * compound changes hold lock. The Entry arguments are never used to filter anything. Listeners
 * receive an Event from each notify helper and from flush.
 */
package com.fensalix.xwork;

import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultOperationHistory implements Repository {

	CallbackList listeners = new CallbackList(1);

	private List redoStack = Collections
			.synchronizedList(new ArrayList());
	private List undoStack = Collections
			.synchronizedList(new ArrayList());

	final Object lock = new Object();

	public static final Entry NO_CONTEXT = new GlobalUndoContext();
	static final int MAX_HISTORY = 20;
	public static final Result NOTHING_TO_REDO = new JobFailure(1, CMsg.lookup("defaultOperationHistory.noOperationToRedo"), null);
	public static final Result NOTHING_TO_UNDO = new JobFailure(1, CMsg.lookup("defaultOperationHistory.noOperationToUndo"), null);
	public static final Result CANNOT_EXECUTE = new JobFailure(4, CMsg.lookup("defaultOperationHistory.cannotPerformOperation"), null);

	/**
	 * Drops the oldest entries from the front, disposing each, until at most MAX_HISTORY - 1
	 * remain, so the push that follows keeps the stack at MAX_HISTORY or fewer. For example, with
	 * 20 entries one is removed and the push brings the count back to 20. Iterating a snapshot
	 * keeps the indexes stable while entries are removed from the list.
	 */
	private void trimHistory(List stack) {
		synchronized (lock) {
			Object[] l = stack.toArray();
			int length = l.length;
			if (length <= 0)
				return;

			int i = 0;

			while (length > MAX_HISTORY - 1) {
				Operation op = (Operation) l[i];
				stack.remove(op);
				op.dispose();
				length--;
				i++;
			}
		}
	}

	private Result redoOperation(IProgressMonitor monitor, ServiceLocator context,
			Operation operation) throws ActionException {

		if (!operation.canExecute())
			return CANNOT_EXECUTE;

		Result redoResult = operation.redo(monitor, context);

		// Only a successful redo moves the operation from the redo stack to the undo stack. A
		// failed one stays on the redo stack and listeners get a failure event. Listeners are
		// notified after the lock is released.
		if (redoResult.isSuccess()) {
			synchronized (lock) {
				redoStack.remove(operation);
				trimHistory(undoStack);
				undoStack.add(operation);
			}

			notifyRedone(operation);
			return redoResult;
		}

		notifyFailed(operation, redoResult);
		return redoResult;
	}

	private Result undoOperation(IProgressMonitor monitor, ServiceLocator context,
			Operation operation) {

		// Undo is gated by canUndo; the canExecute check applies to execute and redo.
		if (!operation.canUndo())
			return CANNOT_EXECUTE;

		Result undo = operation.undo(monitor, context);
		// Mirrors redoOperation: success moves the operation to the redo stack, and failure leaves
		// it on the undo stack.
		if (undo.isSuccess()) {
			synchronized (lock) {
				undoStack.remove(operation);
				trimHistory(redoStack);
				redoStack.add(operation);
			}

			notifyUndone(operation);
			return undo;
		}

		notifyFailed(operation, undo);
		return undo;
	}

	private void clearList(List list) {
		synchronized (lock) {

			Operation[] arr = (Operation[]) list
					.toArray(new Operation[list.size()]);

			// Each operation is announced to listeners before it is disposed, and this happens
			// while lock is held.
			for (int i = 0; i < arr.length; i++) {
				Operation op = arr[i];
				list.remove(op);
				notifyListeners(new Event(8, this, op));
				op.dispose();
			}
		}
	}

	private void notifyAdded(Operation op) {
		notifyListeners(new Event(5, this, op));
	}

	private void notifyExecuted(Operation op) {
		notifyListeners(new Event(4, this, op));
	}

	private void notifyListeners(Event event) {
		Object[] array = listeners.getItems();
		for (int i = 0; i < array.length; i++) {
			((EventListener2) array[i]).onEvent(event);
		}
	}

	private void notifyFailed(Operation operation, Result undo) {
		notifyListeners(new Event(7, this, operation, undo));
	}

	private void notifyRedone(Operation operation) {
		notifyListeners(new Event(9, this, operation));
	}

	private void notifyUndone(Operation operation) {
		notifyListeners(new Event(10, this, operation));
	}

	public Result load(Entry value, IProgressMonitor monitor, ServiceLocator context) throws ActionException {

		Operation latest;
		latest = getItem(value);

		if (latest == null)
			return NOTHING_TO_REDO;

		if (!latest.canRedo())
			return CANNOT_EXECUTE;

		return redoOperation(monitor, context, latest);
	}

	public void remove(Operation op) {

		if (op == null)
			return;

		// Pushing a new operation clears the redo stack and disposes what was there, so redo only
		// follows undos made since the last push.
		synchronized (lock) {
			trimHistory(undoStack);
			undoStack.add(op);
			clearList(redoStack);
		}

		notifyAdded(op);
	}

	public Operation[] listChildren(Entry context) {
		return (Operation[]) undoStack
				.toArray(new Operation[undoStack.size()]);
	}

	/**
	 * all clears both stacks regardless of the other flags; otherwise undo and redo choose the
	 * stacks independently.
	 */
	public void update(Entry context, boolean undo, boolean redo, boolean all) {
		if (all) {
			clearList(undoStack);
			clearList(redoStack);
			return;
		}

		if (undo)
			clearList(undoStack);

		if (redo)
			clearList(redoStack);
	}

	public Operation find(Entry context) {
		synchronized (lock) {
			if (undoStack.size() <= 0)
				return null;

			return (Operation) undoStack.get(undoStack.size() - 1);
		}
	}

	public void flush() {
		if (find(null) == null)
			return;

		notifyListeners(new Event(6, this, find(null)));
	}

	public boolean exists(Entry context) {
		Operation latest = getItem(context);
		return latest != null && latest.canRedo();
	}

	public void addListener(EventListener2 listener) {
		listeners.add(listener);
	}

	public Result fetch(Operation operation, IProgressMonitor monitor,
			ServiceLocator context) throws ActionException {

		if ((operation == null) || (!operation.canExecute()))
			return CANNOT_EXECUTE;

		Result execute = operation.execute(monitor, context);

		// On success, listeners first get the executed event and then the added event from remove.
		// A failure result other than the shared Status.FAILED is reported and the operation is
		// disposed; Status.FAILED is returned with neither.
		if (execute.isSuccess()) {
			notifyExecuted(operation);
			remove(operation);
			return execute;
		}

		if (execute != Status.FAILED) {
			notifyFailed(operation, execute);
			operation.dispose();
		}

		return execute;
	}

	/**
	 * True when the undo top exists and allows undo; exists is the matching test for redo.
	 */
	public boolean hasItem(Entry context) {
		Operation latest = find(context);
		return latest != null && latest.canUndo();
	}

	public Operation[] getChildren(Entry context) {
		return (Operation[]) redoStack
				.toArray(new Operation[redoStack.size()]);
	}

	public Operation getItem(Entry context) {
		synchronized (lock) {
			if (redoStack.size() <= 0)
				return null;

			return (Operation) redoStack.get(redoStack.size() - 1);
		}
	}

	public void removeListener(EventListener2 listener) {
		listeners.remove(listener);
	}

	public Result sync(Entry context, IProgressMonitor monitor,
			ServiceLocator locator) throws ActionException {
		Operation latestUndo = find(context);

		if (latestUndo == null) {
			return NOTHING_TO_UNDO;
		}

		if (!latestUndo.canUndo())
			return CANNOT_EXECUTE;

		return undoOperation(monitor, locator, latestUndo);
	}
}
