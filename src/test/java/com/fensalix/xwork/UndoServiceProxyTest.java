/*
 * Checks that UndoServiceProxy, used through Store, runs an operation, reverses it and reapplies
 * it, and that a listener sees the events until it is removed. Counter adds one on execute and
 * redo and subtracts one on undo, so its value shows which of these ran.
 */
package com.fensalix.xwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalix.db.IProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UndoServiceProxyTest {

	/**
	 * Never a no-op, and every call returns Status.OK.
	 */
	static class Counter extends AbstractOperation {
		int value;

		Counter() {
			super("count");
		}

		public Result execute(IProgressMonitor m, ServiceLocator s) { value++; return Status.OK; }
		public Result redo(IProgressMonitor m, ServiceLocator s) { value++; return Status.OK; }
		public Result undo(IProgressMonitor m, ServiceLocator s) { value--; return Status.OK; }
		public boolean isNoOp() { return false; }
	}

	@Test
	public void executeUndoRedoNotifiesListenersUntilRemoved() throws ActionException {
		Store store = new UndoServiceProxy();
		final List<Integer> events = new ArrayList<Integer>();
		EventListener2 listener = new EventListener2() {
			public void onEvent(Event e) {
				events.add(e.getType());
			}
		};
		store.addListener(listener);
		Counter op = new Counter();

		// Counter value trace: fetch takes it to 1, sync back to 0, load to 1 again.
		assertTrue(store.fetch(op, new NullProgressMonitor(), null).isSuccess());
		assertFalse(store.isReady()); // something to undo
		store.sync(null, new NullProgressMonitor(), null);
		assertEquals(0, op.value);
		assertFalse(store.isDirty()); // something to redo
		store.load(null, new NullProgressMonitor(), null);
		assertEquals(1, op.value);
		// The listener records event type numbers in delivery order, and these three calls must
		// produce exactly this sequence.
		assertEquals(Arrays.asList(4, 5, 10, 9), events);

		store.removeListener(listener);
		// Once the listener is removed, a further fetch must add no events.
		store.fetch(new Counter(), new NullProgressMonitor(), null);
		assertEquals(4, events.size());
	}
}
