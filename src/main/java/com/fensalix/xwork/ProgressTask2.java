package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

import java.lang.reflect.InvocationTargetException;

/**
 * Task that is provided with a progress monitor to report the extent of
 * work done.
 */
public interface ProgressTask2
{
	/**
	 * Failures inside the task are declared as InvocationTargetException, and interruption as
	 * InterruptedException.
	 */
	public void run2(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
