/*
 * Pairs each task status with a one-letter stored code and a localized label. fromCode maps a
 * stored code back to its constant, and toString gives the label.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.messages.CMsg;

/**
 * The status of a task item.
 * 
 */
public enum TaskStatus
{

	INCOMPLETE  ("U", CMsg.lookup("taskStatus.unscheduled")),
	COMPLETE    ("C", CMsg.lookup("taskStatus.completed")),;
	
	private String code;
	private String label;
	
	private TaskStatus(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	static public TaskStatus fromCode(String code)
	{
		// Only exact matches succeed: "U" gives INCOMPLETE and "C" gives COMPLETE. Any other code
		// ends in an IllegalArgumentException after the loop.
		for (TaskStatus contactPointType : TaskStatus.values() ) {
			if (code.equals(contactPointType.code))
				return contactPointType;
		}
		throw new IllegalArgumentException();
	}

	public String getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		return label;
	}

}
