/*
 * Looks up a service object by its class; UndoServiceProxy passes it through unchanged.
 */
package com.fensalix.xwork;

public interface ServiceLocator {
	Object getService(Class serviceClass);
}
