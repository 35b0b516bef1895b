package com.fensalix.db;

import java.util.EventObject;

/**
 * A property of an item changed in a transaction.
 */
public class PropertyChangedEvent extends EventObject {

	/** The item whose property changed. */
	public final Object item;

	/** The path of the property that changed. */
	public final String propertyName;

	/** The tag of the transaction that made the change. */
	public final Object info;

	public PropertyChangedEvent(Object source, Object item, String propertyName, Object info) {
		super(source);
		this.item = item;
		this.propertyName = propertyName;
		this.info = info;
	}
}
