/*
 * Outcome of an operation: a numeric code, a message and an optional cause, with a success test.
 */
package com.fensalix.xwork;

public interface Result 
{
	/**
	 * CODE_OK is 0 and the other codes are distinct powers of two; Status counts only 0 as
	 * success, so a warning does not count as a success.
	 */
	public static final int CODE_OK					= 0;
	public static final int CODE_WARNING 			= 1;
	public static final int CODE_CANCELLED			= 2;
	public static final int CODE_BUSY				= 4;
	public static final int CODE_FAILED				= 8;

	public Throwable getCause();

	public boolean isSuccess();

	public int getCode();

	public String getMessage();
}
