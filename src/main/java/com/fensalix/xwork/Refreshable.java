/*
 * Single menu-refresh hook; MenuActionBinder implements it by detaching everything.
 */
package com.fensalix.xwork;

public interface Refreshable {
	void refreshMenu();

}
