/*
 * Checks StatusHolder's idle lock with a CountdownTimer whose onTimeout counts locks and a holder
 * whose scheduleRun only collects updates, so the test runs each one when it chooses.
 */
package com.fensalix.bfolders.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StatusHolderTest {

	/**
	 * Runs the oldest collected update; it throws if none is left, so each run must post the next.
	 */
	private static void tick(List<Runnable> posted) {
		posted.remove(0).run();
	}

	@Test
	public void userActivityPostponesTheIdleLockAndIdlenessTriggersIt() throws Exception {
		final int[] locks = {0};
		CountdownTimer idle = new CountdownTimer() {
			@Override
			protected int getTimeout() {
				return 1;
			}

			@Override
			protected void onTimeout() {
				locks[0]++;
			}
		};
		final List<Runnable> posted = new ArrayList<Runnable>();
		StatusHolder holder = new StatusHolder(idle) {
			@Override
			protected String getCurrentKey() {
				return "";
			}

			@Override
			protected void onChanged(String text) {
			}

			@Override
			protected void onFire() {
			}

			@Override
			protected int getDelay() {
				return 60;
			}

			@Override
			protected void scheduleRun(Runnable update, int delay) {
				posted.add(update);
			}
		};
		holder.refreshView();
		// Trace: reset comes 600 ms after refresh; a run 600 ms after the reset counts no lock, a
		// run 1200 ms after it counts one.
		Thread.sleep(600);
		holder.resetIdleTimer();
		Thread.sleep(600);
		tick(posted);
		assertEquals(0, locks[0]);
		Thread.sleep(600);
		tick(posted);
		assertEquals(1, locks[0]);
	}
}
