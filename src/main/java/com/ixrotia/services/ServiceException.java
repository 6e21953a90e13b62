package com.ixrotia.services;

/**
 * Signals that a service could not be created, configured, started or used.
 */
public class ServiceException extends Exception
{
	public ServiceException()
	{
		super();
	}

	public ServiceException(String msg)
	{
		super(msg);
	}

	public ServiceException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public ServiceException(Throwable cause)
	{
		super(cause);
	}
}
