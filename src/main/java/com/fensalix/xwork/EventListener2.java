/*
 * Listener contract that receives an Event; Repository adds and removes these listeners.
 */
package com.fensalix.xwork;

public interface EventListener2
{
	void onEvent(Event e);
}
