package com.ixrotia.site.teamspace;

import com.ixrotia.site.SiteException;

/**
 * Exception that is thrown when problems arise with team space operations.
 *
 */
public class TeamSpaceException extends SiteException {


	/**
	 * Basic constructor.
	 */
	public TeamSpaceException() {
	}
	

	/**
	 * Constructor that takes an existing exception.
	 *
	 * @param nestedException the original exception to be wrapped by this one.
	 */
	public TeamSpaceException(Exception nestedException) {
		// Because this class extends SiteException, callers that catch SiteException also catch
		// team space failures.
		super(nestedException);
	}


	/**
	 * Constructor that takes an exception and a message.
	 *
	 * @param message the message to be returned by getMessage().
	 * @param nestedException the original exception to be wrapped by this one.
	 */
	public TeamSpaceException(String message, Exception nestedException) {
		// Both the message and the cause are passed on to SiteException.
		super(message, nestedException);
	}

	
	/**
	 * Constructor that takes a message.
	 *
	 * @param message the message to be returned by getMessage().
	 */
	public TeamSpaceException(String message) {
		super(message);
	}


}
