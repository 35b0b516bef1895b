package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

/**
 * Task executor
 */
public interface Executor2
{
	/**
	 * Execute a task
	 * @param task
	 */
	public void execute(TreeNode task);

	/**
	 * Execute a task with a progress monitor
	 * @param task
	 * @param monitor
	 */
	public void executeWithProgress(TreeNode task, IProgressMonitor monitor);
}
