/*
 * Checked exception for failed actions; only the message-plus-cause constructor is public.
 */
package com.fensalix.xwork;

public class ActionException extends Exception {
	
	private ActionException() {
	}

	public ActionException(String string, Throwable cause) {
		super(string,cause);
	}

	private ActionException(String string) {
		super(string);
	}

	private ActionException(Throwable e) {
		super(e);
	}

}
