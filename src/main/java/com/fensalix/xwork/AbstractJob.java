/*
 * Base class for jobs whose work is done in run3. Each job gets a Job handle from the static
 * handleFactory, which must be set before the first job is constructed, and forwards its progress,
 * listener and flag setters to that handle. The creating thread and its stack trace are recorded
 * at construction and appear only in toString.
 */
package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

public abstract class AbstractJob {

    private TreeNode listener;
	Job handle;
	private String creationTrace;
	private Thread creatorThread;
	static Executor2 jobManager;
    static JobFactory handleFactory;

	public static Executor2 getJobManager() {
		return jobManager;
	}

	protected abstract Result run3(IProgressMonitor monitor);

	public AbstractJob(String name) {
		handle = handleFactory.create(name, this);
		StringBuffer buf = new StringBuffer();
		for (StackTraceElement e : Thread.currentThread().getStackTrace())
			buf.append(e).append( com.fensalix.bfolders.base.ItemFormatter.SEPARATOR);
		creationTrace = buf.toString();
		creatorThread = Thread.currentThread();
	}

	public boolean cancel() {
		return handle.cancel();
	}

	public final String getName() {
		return handle.getName();
	}

	TreeNode getListener() {
		return listener;
	}

	public final void resetProgress() {
		handle.setTotal(0);
	}

	/**
	 * With DefaultJobHandle, setTotal hands the job to JobScheduler with this value, so
	 * resetProgress schedules the job with 0.
	 */
	public final void setProgress(long total) {
		handle.setTotal(total);
	}

	public final void setListener(TreeNode listener) {
		this.listener = listener;
		handle.setParent(listener);
	}

	public final void setSystem(boolean v) {
		handle.setPaused(v);
	}

	public final void setUser(boolean user) {
		handle.setCancelled(user);
	}

	public String toString() {
		return "Job " + getName() + " Created by " + creatorThread
				+ " With stack trace " + creationTrace;
	}
}
