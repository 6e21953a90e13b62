/*
 * Gives subclasses a JDBC DataSource. init passes the properties to the inherited init, then looks
 * the data source up in JNDI under the name in DS_JNDI_NAME. getConnection borrows from whichever
 * data source is current, found by lookup or set with setDataSource.
 */
package com.nortafen.hef.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 *	interface DataSourceService {
 *		Connection getConnection();
 *		DataSource getDataSource();
 *		void setDataSource(DataSource dataSource);
 *	}
 */
public abstract class DataSourceService extends AbstractService
{
	public static final String DS_JNDI_NAME_PROPERTY_NAME = "DS_JNDI_NAME";

	private DataSource mDataSource;
	private Logger mLogger = Logger.getLogger(DataSourceService.class.getName());


	public void init(Properties props)
	{
		super.init(props);
		initDataSource();
	}


	public void setDataSource(DataSource dataSource)
	{
		mDataSource = dataSource;
	}


	public DataSource getDataSource()
	{
		return mDataSource;
	}


	public Connection getConnection()
	  throws SQLException, ServiceException
	{
		return getDataSource().getConnection();
	}


	protected void initDataSource()
	{
		String jndiName = getProperty(DS_JNDI_NAME_PROPERTY_NAME);
		// A null or all-blank name skips the lookup, and only a warning is logged.
		if (jndiName != null && jndiName.trim().length() > 0)
		{
			try
			{
				InitialContext ic = new InitialContext();
				setDataSource((DataSource)ic.lookup(jndiName));
			}
			catch (NamingException e)
			{
				// The naming error is logged rather than thrown, so init still returns and the
				// data source keeps its previous value.
				mLogger.log(Level.SEVERE, "Failed to initialize the data source.", e);
			}
		}
		else
		{
			String msg = "Data source JNDI name property is not set." +
			  "  Cannot initialize the data source.";
			mLogger.log(Level.WARNING, msg);
		}
	}

}
