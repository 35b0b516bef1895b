/*
 * Default Job handle: setTotal schedules the owning job on the JobScheduler singleton with the
 * given value, and run delegates to the job's run3. Pause, cancel and parent settings are ignored,
 * and cancel always reports false.
 */
package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

public class DefaultJobHandle implements Job {

	TreeNode listener;
	ProgressTask progressTracker;
	AbstractJob job;
	String name;

	public DefaultJobHandle(String name, AbstractJob job) {
		this.job = job;
		this.name = name;
	}

	public void setTotal(long value) {
		JobScheduler.getInstance().schedule(job, value);
	}

	public void setPaused(boolean v) {
	}

	public void setCancelled(boolean v) {
	}

	public void setParent(TreeNode parent) {
	}

	public Result run(IProgressMonitor monitor) {
		return job.run3(monitor);
	}

	public String getName() {
		return name;
	}

	public boolean cancel() {
		return false;
	}
}
