/*
 * Accepts Callback listeners; the menu binder uses them for checked state and titles.
 */
package com.fensalix.xwork;

public interface ItemStateSource {
	public void addStateListener(Callback callback);
}
