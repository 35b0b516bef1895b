package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

/** Progress monitor that ignores all progress reports. */
public class NullProgressMonitor implements IProgressMonitor {

	/**
	 * Nothing is recorded, so done may be called without beginTask.
	 */
	@Override
	public void beginTask(String message, int total) {
	}

	@Override
	public void done() {
	}

	@Override
	public void worked(int work) {
	}

}
