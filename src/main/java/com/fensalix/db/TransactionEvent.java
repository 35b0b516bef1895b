package com.fensalix.db;

import java.util.EventObject;

/**
 * The structure of the data changed in a transaction.
 */
public class TransactionEvent extends EventObject {

	/** The tag of the transaction that made the change. */
	public final Object item;

	public TransactionEvent(Object source, Object item) {
		super(source);
		this.item = item;
	}
}
