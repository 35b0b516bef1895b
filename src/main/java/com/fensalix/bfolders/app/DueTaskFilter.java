/*
 * Matches only items whose primary type is "jla:Task" and whose state, as computed by the
 * TaskItemType singleton, is DUE_TODAY or OVERDUE. Every other item fails the filter, and so does
 * any item whose lookup throws a DataException.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * Filter for finding tasks that are due or overdue.
 *
 */
public class DueTaskFilter implements ItemFilter
{

	private boolean isDueOrOverdue(Object item, DateFormats formats, Transaction trans)
	{
		try
		{
			// With the literal on the left, a null primary type simply fails the test.
			if( "jla:Task".equals(trans.getPrimaryType(item)) )
			{
				TaskDueStatus state = TaskItemType.getInstance().getTaskState(trans, item, formats);
				return state == TaskDueStatus.DUE_TODAY || state == TaskDueStatus.OVERDUE;
			}
		}
		catch (DataException e)
		{
			// The error is reported to the controller, and the method then falls through and
			// returns false.
			BaseController.getInstance().handleError(e);
		}
		return false;
	}
	
	@Override
	public boolean matches(Object item, DateFormats formats, Transaction trans)
	{
		return isDueOrOverdue(item, formats, trans);
	}

}
