package com.ixrotia.services;

/**
 * <p>A ServiceUnavailable exception is an indicator that a service was unable to start or
 * maintain a valid run state during attempted use.</p>
 * 
 */
public class ServiceUnavailableException extends ServiceException
{

	/**
	 * Default constructor.
	 */
	public ServiceUnavailableException()	{
	}

	/**
	 * Constructs a ServiceUnavailableException with a developer-facing error message.
	 * @param The error message.
	 */
	public ServiceUnavailableException(String msg)	{
		// This is a subclass of ServiceException, so existing catch blocks for ServiceException
		// also catch it.
		super(msg);
	}

}
