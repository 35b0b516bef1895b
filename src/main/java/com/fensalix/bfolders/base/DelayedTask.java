/*
 * Debounces an action so that it runs once, delayMillis after the latest schedule() call.
 * schedule() moves the deadline and posts checkTask only when no check is already pending. When
 * checkTask runs, it either runs the action or reposts itself for the time still left. cancel()
 * clears the flag, so a pending check returns without running the action.
 */
package com.fensalix.bfolders.base;

public class DelayedTask {
	
	private final int delayMillis;
	private final Runnable action;
	private long deadline;
	private boolean scheduled;
	
	
	private Runnable checkTask = new Runnable() {

		public void run() {
			
			if( ! isScheduled(DelayedTask.this) ) {
				return;
			}
			
			// Example with delayMillis 500: scheduling at time 0 and again at 300 sets the
			// deadline to 800. The check posted at 0 runs near 500, sees dt = -300, and reposts
			// itself for 300 ms.
			long dt = System.currentTimeMillis() - getDeadline(DelayedTask.this);
			if( dt >= 0 ) {
				setScheduled(DelayedTask.this, false);
				getAction(DelayedTask.this).run();
			}
			else {
				// deadline was pushed back, check again when it is reached
				BaseController.getInstance().postWithPriority(getCheckTask(DelayedTask.this), (int)-dt);
			}
		}
		
	};

	
	public DelayedTask(int delayMillis, Runnable action) {
		this.delayMillis = delayMillis;
		this.action = action;
	}

	
	private void updateDeadline() {
		this.deadline = System.currentTimeMillis() + this.delayMillis;
	}
	
	
	public void schedule() {
		updateDeadline();
		if( ! scheduled ) {
			scheduled = true;
			BaseController.getInstance().postWithPriority(this.checkTask, this.delayMillis);				
		}
	}
	
	
	public void cancel() {
		scheduled = false;
	}


	static boolean isScheduled(DelayedTask task) {
		return task.scheduled;
	}


	static Runnable getCheckTask(DelayedTask task) {
		return task.checkTask;
	}


	static Runnable getAction(DelayedTask task) {
		return task.action;
	}


	static long getDeadline(DelayedTask task) {
		return task.deadline;
	}


	static void setScheduled(DelayedTask task, boolean scheduled) {
		task.scheduled = scheduled;
	}
	
	 
}
