package com.fensalix.bfolders.app;

/**
 * Different states of tasks.
 */
public enum TaskDueStatus
{
	OVERDUE,
	DUE_TODAY,
	STARTED,
	/**
	 * DORMANT is neither active nor finished, so both isActive() and isFinished() return false for
	 * it.
	 */
	DORMANT,
	TEMP_COMPLETE,
	COMPLETE;
	
	/**
	 * True if this task needs action, ie is started, due or overdue
	 * 
	 * @return true if this task needs action, ie is started, due or overdue
	 */
	public boolean isActive()
	{
		return this == STARTED || this == DUE_TODAY || this == OVERDUE;
	}

	/**
	 * True if this task need no action, ie is complete or temp complete
	 * 
	 * @return true if this task need no action, ie is complete or temp complete
	 */
	public boolean isFinished()
	{
		return this == COMPLETE || this == TEMP_COMPLETE;
	}

}
