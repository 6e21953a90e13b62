package com.ixrotia.entity.datasource;

/**
 * Thrown when a requested change argument is not found in an {@link ExternalChangeEvent ExternalChangeEvent's} argument map
 */
public class ChangeArgumentNotFoundException extends RuntimeException 
{
	/**
	 * Constructs a ChangeArgumentNotFoundException without a detailed message
	 */
	public ChangeArgumentNotFoundException() 
	{
		// This is unchecked, so getChangeArgument callers do not have to declare it.
		super();
	}
	
	/**
	 * Constructs an ChangeArgumentNotFoundException with a detailed message
	 * @param message
	 */
	public ChangeArgumentNotFoundException(String message) 
	{
		super(message);
	}
}
