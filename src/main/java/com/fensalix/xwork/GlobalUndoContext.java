/*
 * Entry with a fixed path that reports itself a child of any context.
 */
package com.fensalix.xwork;

public class GlobalUndoContext implements Entry {

	@Override
	public String getPath() {
		return "Global Undo Context";
	}

	@Override
	public boolean isChildOf(Entry context) {
		return true;
	}

}
