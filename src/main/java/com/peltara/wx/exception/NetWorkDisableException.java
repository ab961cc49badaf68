package com.peltara.wx.exception;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class NetWorkDisableException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new exception without a message
	 */
	public NetWorkDisableException()
	{
		super();
	}

	/**
	 * Creates a new exception with a describing message
	 * @param message the detail message
	 */
	public NetWorkDisableException(String message)
	{
		super(message);
	}
}
