/*
 * Callback that receives each navigation change the Navigator publishes through the UI thread.
 */
package com.fensalix.bfolders.nav;

public interface NavigationListener {
	
	public void onLocationChanged(NavigationChange change);
	
}
