/*
 * Orders items by their "jla:when" date, newest first, by running a date comparison as a task
 * inside a transaction through SortComparator.
 */
package com.fensalix.bfolders.base;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;

public class DateComparator extends SortComparator{

	public DateComparator(){
		super(new DateComparison());
	}

	private static class DateComparison extends ComparisonBase{

		@Override
		protected void doInTransaction(Transaction ds) throws DataException {
			// With no transaction, every pair compares as equal.
			if(ds==null){
				result=0;
				return;
			}
			Calendar aDate=ds.getPropertyAsDate(first, "jla:when");
			Calendar bDate=ds.getPropertyAsDate(second, "jla:when");
			
			// Newest first
			result=bDate.compareTo(aDate);
		}
		
	}
}
