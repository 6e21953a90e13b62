package com.garderen.portal.website.form;

import com.ixrotia.common.internal.WrapperException;

/**
 * Convenience subclass of WrapperException
 */

public class ValidatorInitializationException extends WrapperException 
{
	/**
	 * Constructor without a message
	 */
	public ValidatorInitializationException()
	{
		// Each constructor only forwards to WrapperException; how the message, the arguments and
		// the nested exception are stored and shown is decided there.
		super();
	}

	/**
	 * Constructor with the encapsulated exception
	 * 
	 * @param nestedException the encapsulated exception
	 */
	public ValidatorInitializationException(Throwable nestedException) 
	{
		super(nestedException);
	}

	/**
	 * Constructor with a detailed message
	 * 
	 * @param msg the detailed message
	 */
	public ValidatorInitializationException(String msg) 
	{
		super(msg);
	}
	
	/**
	 * Constructor with a detailed message and the encapsulated exception
	 * 
	 * @param msg the detailed message
	 * @param nestedException the encapsulated exception
	 */
	public ValidatorInitializationException(String msg, Throwable nestedException) 
	{
		super(msg, nestedException);
	}

	/**
	 * Constructor with a detailed message, arguments, and an encapsulated exception
	 * 
	 * @param msg the detailed message
	 * @param args arguments to replace tokens in the detailed message
	 * @param nestedException the encapsulated exception
	 */
	public ValidatorInitializationException(String msg, Object[] args, Throwable nestedException) 
	{
		// The args fill tokens in msg, and that formatting is left to WrapperException.
		super(msg, args, nestedException);
	}

}
