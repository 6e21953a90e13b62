/*
 * Gives subclasses a JCA CCI ConnectionFactory that it finds in JNDI under the name held in the
 * CF_JNDI_NAME property. init hands the properties to the inherited init and then does the lookup.
 * getConnection asks whichever factory is current, whether it came from the lookup or from
 * setConnectionFactory.
 */
package com.nortafen.hef.service;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

/**
 *	interface ConnectorService {
 *		Connection getConnection();
 *		ConnectionFactory getConnectionFactory();
 *		void setConnectionFactory(ConnectionFactory factory);
 *	}
 */
public abstract class ConnectorService extends AbstractService
{
	/**
	 * Key passed to getProperty to read the JNDI name of the factory.
	 */
	public static final String CF_JNDI_NAME_PROPERTY_NAME = "CF_JNDI_NAME";

	private ConnectionFactory mConnectionFactory;
	private Logger mLogger = Logger.getLogger(ConnectorService.class.getName());


	public void init(Properties props)
	{
		super.init(props);
		initConnectionFactory();
	}


	public ConnectionFactory getConnectionFactory()
	{
		return mConnectionFactory;
	}


	public void setConnectionFactory(ConnectionFactory connectionFactory)
	{
		mConnectionFactory = connectionFactory;
	}


	public Connection getConnection()
	  throws ResourceException, ServiceException
	{
		return getConnectionFactory().getConnection();
	}


	protected void initConnectionFactory()
	{
		String jndiName = getProperty(CF_JNDI_NAME_PROPERTY_NAME);
		// A missing or blank name, such as "  ", skips the lookup and only logs a warning.
		if (jndiName != null && jndiName.trim().length() > 0)
		{
			try
			{
				InitialContext ic = new InitialContext();
				setConnectionFactory((ConnectionFactory)ic.lookup(jndiName));
			}
			catch (NamingException e)
			{
				// The naming error is logged, not thrown, so init still returns and the factory
				// keeps its earlier value.
				mLogger.log(Level.SEVERE, "Failed to initialize connection factory.", e);
			}
		}
		else
		{
			String msg = "Connection factory JNDI name property is not set." +
			  "  Cannot initialize connection factory.";
			mLogger.log(Level.WARNING, msg);
		}
	}

}
