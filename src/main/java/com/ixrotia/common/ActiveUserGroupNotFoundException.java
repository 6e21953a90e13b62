/*
 * Unchecked exception signalling that no active user group id is present in the session.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

public class ActiveUserGroupNotFoundException extends RuntimeException {

  private static final LogWrapper LOG = new LogWrapper(ActiveUserGroupNotFoundException.class,
                                                                         "com.ixrotia.common");
	
	
	/**
		*Default Constructor.
		*
		*/
		
	public ActiveUserGroupNotFoundException()
	{
			// Default message used when the caller supplies no text of its own.
			super("No active user group id was found in the session");
	}
	
	/**
		*Constructor which takes an exception message
		*as argument.
		*
		*/
	public ActiveUserGroupNotFoundException(String str)
	{
			super(str);
	}
}
