package com.fensalix.db;

/**
 * Receives the progress of a long running database task.
 */
public interface IProgressMonitor {

	/** A task of totalWork units starts. */
	void beginTask(String name, int totalWork);

	/** Another work units of the task are done. */
	void worked(int work);

	/** The task has ended. */
	void done();
}
