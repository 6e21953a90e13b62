package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentException;

/**
 * This exception is thrown by the <code>FileSystemConnector</code> instances when they find that the
 * configuration data provided by an administrator is invalid. 
 * @see FileSystemConnector
 */

public class InvalidConfigurationException extends ContentException
{
	/**
	 * Constructs a <code>InvalidConfigurationException</code>.
	 */
	public InvalidConfigurationException()
	{
		// No message key, parameters or cause are set; all of that is left to ContentException's
		// defaults.
		super();
	}
	
	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a cause.
	 * @param cause the underlying exception that caused this exception to be thrown
	 */
	public InvalidConfigurationException(Throwable cause)
	{
	  // Passes the cause to ContentException unchanged; no message key is added here.
	  super(cause);
	}

	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a message.
	 * @param messageName the message key as stored in the properties file
	 */
	public InvalidConfigurationException(String messageName)
	{
		super(messageName);
	}

	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a message and a parameter
	 * string.
	 * @param messageName the message key as stored in the properties file
	 * @param params the parameters
	 */
	public InvalidConfigurationException(String messageName, Object[] params)
	{
		// The key and params go to ContentException unchanged; no formatting is done in this
		// class.
		super(messageName, params);
	}

	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a full message and a parameter
	 * string.
	 * @param message the full message
	 * @param isMessage indicates whether the first parameter should be used as a message name to retrieve
	 * the actual message or not
	 * @param params the parameters
	 */
	public InvalidConfigurationException(String message, boolean isMessage, Object[] params)
	{
		// The isMessage flag is not checked here; ContentException alone decides whether the text
		// is a key.
		super(message, isMessage, params);
	}

	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a message, a parameter
	 * string and a cause.
	 * @param messageName the message key as stored in the properties file
	 * @param params the parameters
	 * @param cause the underlying exception that caused this exception to be thrown
	 */
	public InvalidConfigurationException(String messageName, Object[] params, Throwable cause)
	{
		super(messageName, params, cause);
	}

	/**
	 * Constructs a <code>InvalidConfigurationException</code> with a full message, a parameter
	 * string and a cause.
	 * @param message the full message
	 * @param isMessage indicates whether the first parameter should be used as a message name to retrieve
	 * the actual message or not
	 * @param params the parameters
	 * @param cause the underlying exception that caused this exception to be thrown
	 */
	public InvalidConfigurationException(String message, boolean isMessage, Object[] params, Throwable cause)
	{
		// Same as the three-argument form, with the cause also passed straight to
		// ContentException.
		super(message, isMessage, params, cause);
	}
}
