/*
 * Callback with one no-argument method; ExpressionBindings registers one on the history.
 */
package com.fensalix.bfolders.base;

public interface ChangeListener {

	void changed();
}
