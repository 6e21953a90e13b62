package com.nortafen.hef.util.logging.responsetime;

import com.nortafen.wso.profservices.reports.utils.Constants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Handler to send response time information to the database.
 */

public class ResponseTimeJDBCHandler extends Handler
{
	private Logger mLogger;
	private String jndiName = Constants.REPORT_JNDI_NAME;
	private Connection connection = null;
	private static final String insertSQL = 
		"insert into ResponseTimeLog (Source, Event, StartDateTime, EndDateTime)" +
		"values(?,?,?,?)";

	/**
	 * The default constructor
	 */
	public ResponseTimeJDBCHandler()
	{
		mLogger = Logger.getLogger(ResponseTimeJDBCHandler.class.getName());

	}
	
	/**
	 * Currently a No-op
	 */
	public void flush(){
	}
 
	
  	/**
	 * Closes the database connection, if one was opened.
	 */
	public synchronized void close()
	{
		try{
			if (connection != null)
			connection.close();
		}
		catch(SQLException sqlE){
			mLogger.log(Level.SEVERE, "SQLException while trying to close connection " + sqlE.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns the  jndiName used by this handler
	 * @return String 
	 */

    private String getJndiName()
	{
		return jndiName;		
	}
	
	/**
	 * Returns a connection to the database using the given JNDI.
	 * @return Connection
	 */
	private Connection getConnection()
	{
	    Context ctx = null;
	    Connection con = null;
		try {
			// Obtain our environment naming context
			ctx = new InitialContext();
			// Look up our data source
			DataSource ds = (DataSource)
			ctx.lookup( getJndiName());
			// Allocate and use a connection from the pool
			con = ds.getConnection();
		} catch (Exception e) {
			// On any lookup failure this logs and the method returns null.
			mLogger.log(Level.SEVERE, "Exception creating the connection to database with JNDIName " + getJndiName() + "-- " + e.getLocalizedMessage());
		}
		finally {
	    	// The naming context is closed in every case; the connection itself is kept.
	    	try {
	    		if (ctx != null) {
	    			ctx.close();
	    		}
	    	} catch (Exception e) {
	    		// Ignore
	    	}
		}

		return con;
	}

	/**
	 * Override of the publish method to handle the sending of the log information to the database.
	 * @param record
	 */
	public synchronized void publish(LogRecord record)
	{
		// The handler's own filter is applied here, since the logger passes every record straight
		// to publish.
		if ( getFilter() != null )
		{
			if ( !getFilter().isLoggable( record))
			{
				//If a filter has been defined and the record is not loggable, return.
				//Otherwise, continue
				return;
			}
		}
		
		
		try {
            mLogger.log(Level.FINE, "ResponseTimeJDBCHandler. The sql trying to execute is " + insertSQL);
            
    		// Opened on the first record and reused for later ones until close or a failed insert.
    		if (connection == null)
    			connection = getConnection();
    		if (connection == null)
    			return;
    		
        	PreparedStatement prepStmt = connection.prepareStatement(insertSQL);
        	try {
        		prepStmt.setString(1, record.getSourceClassName());
        		prepStmt.setString(2, record.getMessage());
        		// The record must carry at least one parameter. Its string form is stored as
        		// StartDateTime, and the record's time in milliseconds as EndDateTime.
        		prepStmt.setString(3, record.getParameters()[0].toString());
        		prepStmt.setLong(4, record.getMillis());
        		prepStmt.execute();
        	} finally {
        		// Closed even when execute fails.
        		prepStmt.close();
        	}
		}
		catch(SQLException sqlE){
			// Logged, not rethrown, so a failed insert never reaches the code that logged the
			// record.
			mLogger.log(Level.SEVERE, "SQLException while trying to publish " + sqlE.getLocalizedMessage());
			close();
			connection = null;
		}
	}

}
