/*
 * Contract for testing whether one item passes a filter, using a transaction and date formats.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public interface ItemFilter {
	boolean matches(Object item, DateFormats formats, Transaction transaction) throws DataException;
}
