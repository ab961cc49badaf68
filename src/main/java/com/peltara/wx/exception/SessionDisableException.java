package com.peltara.wx.exception;

/**
 * Checked exception, so callers must catch it or declare it in throws.
 */
public class SessionDisableException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new exception without a message
	 */
	public SessionDisableException()
	{
		super();
	}

	/**
	 * Creates a new exception with a describing message
	 * @param message the detail message
	 */
	public SessionDisableException(String message)
	{
		super(message);
	}
}
