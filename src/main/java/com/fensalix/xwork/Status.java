/*
 * Result that holds a code, a message and a cause, set in the constructor through protected
 * setters. The two shared constants cover the plain OK case and the failed case.
 */
package com.fensalix.xwork;

public class Status implements Result 
{
	private String message;
	private int code = CODE_OK;
	private Throwable cause = null;

	public Status(int code, String message, Throwable cause)
	{
		super();
		// Goes through the setters so that a null message is stored as an empty string.
		setCode(code);
		setMessage(message);
		setCause(cause);
	}

	/**
	 * Shared instances; FAILED has code 8 and no cause.
	 */
	public static final Result OK = new Status(CODE_OK, "ok", null);
	public static final Result FAILED = new Status(CODE_FAILED, "", null);

	/* (non-Javadoc)
	 * @see com.fensalix.xwork.Result#getCause()
	 */
	@Override
	public Throwable getCause() 
	{
		return cause;
	}

	/* (non-Javadoc)
	 * @see com.fensalix.xwork.Result#isSuccess()
	 */
	@Override
	public boolean isSuccess() 
	{
		// Only code 0 counts, so CODE_WARNING (1) yields false just as CODE_FAILED (8) does.
		return code == CODE_OK;
	}

	/* (non-Javadoc)
	 * @see com.fensalix.xwork.Result#getCode()
	 */
	@Override
	public int getCode() 
	{
		return code;
	}

	/* (non-Javadoc)
	 * @see com.fensalix.xwork.Result#getMessage()
	 */
	@Override
	public String getMessage() 
	{
		return message;
	}

	protected void setCause(Throwable cause) 
	{
		this.cause = cause;	
	}

	protected void setMessage(String message) 
	{
		// Null becomes an empty string, so getMessage never returns null.
		if(message == null)
			this.message = "";
		else
			this.message = message;
	}

	protected void setCode(int code) 
	{
		this.code = code;	
	}

}
