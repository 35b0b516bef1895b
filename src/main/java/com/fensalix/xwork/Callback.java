/*
 * Abstract hook whose subclasses receive an enabled flag and a label.
 */
package com.fensalix.xwork;

public abstract class Callback {

	public abstract void setEnabled(boolean enabled);
	public abstract void setLabel(String label);
}
