/*
 * Listener contract: onChange is handed a PropertyEvent.
 */
package com.fensalix.xwork;

public interface ChangeObserver
{
	public void onChange(PropertyEvent propertyEvent);
}
