/*
 * Sends SAAJ SOAP messages to the endpoint named by the URL property. init builds one connection
 * factory and one message factory, and createMessage builds messages from the latter. call opens a
 * new connection from the current connection factory for each exchange and closes it afterwards.
 */
package com.nortafen.hef.service;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 *	interface SOAPService {
 *		SOAPMessage createMessage();
 *	}
 */
public abstract class SOAPService extends AbstractService
{
	public static String URL_NAME = "URL";

	private SOAPConnectionFactory mConnectionFactory;
	private MessageFactory mMessagefactory;
	private Logger mLogger = Logger.getLogger(SOAPService.class.getName());

	public void init(Properties props)
	{
		super.init(props);

		try
		{
			mConnectionFactory = SOAPConnectionFactory.newInstance();
			mMessagefactory = MessageFactory.newInstance();
		}
		catch (SOAPException e)
		{
			// The error is only logged and init returns normally; any factory not yet created when
			// the exception occurred keeps its earlier value.
			mLogger.log(Level.SEVERE, "Failed to initialize.", e);
		}
	}


	public SOAPConnectionFactory getConnectionFactory()
	{
		return mConnectionFactory;
	}


	public void setConnectionFactory(SOAPConnectionFactory connectionFactory)
	{
		mConnectionFactory = connectionFactory;
	}


	/**
	 *	Creates a SOAPMessage object.
	 */
	public SOAPMessage createMessage()
	  throws SOAPException
	{
		return mMessagefactory.createMessage();
	}


	public SOAPMessage call(SOAPMessage message)
	  throws SOAPException
	{
		// The endpoint is read through getProperty on every call rather than cached in a field.
		String url = getProperty(URL_NAME);
		SOAPConnection conn = getConnectionFactory().createConnection();
		try
		{
			return conn.call(message, url);
		}
		finally
		{
			// Closed in finally so the connection is released even when the call throws.
			conn.close();
		}
	}
}
