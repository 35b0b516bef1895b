/*
 * Immutable event that pairs a property name with its value and keeps the EventObject source.
 */
package com.fensalix.xwork;

import java.util.EventObject;

/**
 * Event carrying a property name and its value.
 */
public class PropertyEvent extends EventObject
{
    private final String name;
	private final Object value;

    public PropertyEvent(Object source, String name, Object value)
    {
        super(source);
        this.name = name;
        this.value = value;
    }

	public Object getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
