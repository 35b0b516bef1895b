package com.fensalix.bfolders.base;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

/**
 * Makes a new item; ItemSnapshot uses one to recreate a parent that no longer exists.
 */
public interface ItemCreator {

	Object create(Transaction t) throws DataException;

}
