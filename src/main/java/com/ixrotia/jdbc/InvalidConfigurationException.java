package com.ixrotia.jdbc;

/**
 * An exception that is thrown while setting up the configuration
 * information for a connection pool. <P>
 */
public class InvalidConfigurationException extends Exception {
	/**
	 * Thrown by the ConnectionPoolConfiguration constructor; the service wraps it in
	 * ServiceException.
	 */
	public InvalidConfigurationException(String msg) {
		super(msg);
	}
}
