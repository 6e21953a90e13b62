package com.ixrotia.deployment;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class DeploymentDBManager {
	/**
	 * The class object is cached in deploymentDBManagerClass, and classForName resolves it on
	 * first use.
	 */
	private static final LogWrapper LOG = new LogWrapper((DeploymentDBManager.deploymentDBManagerClass == null ? (DeploymentDBManager.deploymentDBManagerClass = classForName("com.ixrotia.deployment.DeploymentDBManager")) : DeploymentDBManager.deploymentDBManagerClass), "com.ixrotia.deployment");

	static ConnectionPool pool = null;

	/**
	 * Obtains a pooled DB connection
	 *
	 * @return      DB connection
	 */
	public static Connection getDBConnection() throws SQLException {
		//Get DB connection pool
		if (pool == null) {
			// The default pool is looked up lazily on the first call and then reused.
			pool = ConnectionPoolManager.getDefaultPool();
		}
		//Get a DB connection from open pool. On timeout log an error as DB is too busy.
		try {
			// On TimeoutException the error is only logged and this method returns null, so
			// callers must handle a null connection.
			return pool.getConnection();
		} catch (TimeoutException e) {
			LOG.error("DeploymentDBManager: system too busy for connection: " + e);
		}
		return null;
	}


	/**
	*  	Closes the passed in ResultSet by delegating to the framework's
	*	DBManagerUtils.closeResultSet() method
	*/
	public static void closeResultSet( ResultSet rs ) {
		com.ixrotia.common.DBManagerUtils.closeResultSet(rs);
	}

	/**
	*	Closes the passed in Statement by delegating to the framework's
	*	DBManagerUtils.closeStatement() method
	*/
	public static void closeStatement(Statement statement) {
		com.ixrotia.common.DBManagerUtils.closeStatement(statement);
	}

	/**
	 * Returns a connection to the pool.  Be sure to call this when using
	 * getDBConnection() or you'll exhaust the connections in a hurry.
	 *
	 * @param       conn Connection to be returned to the pool.
	 */
	public static void returnDBConnection(Connection conn) {
		// pool is set only by getDBConnection, so a connection must have been obtained before
		// anything is returned.
		pool.returnConnection(conn);
	}

	/**
	 * Returns a bad connection to the pool.  Be sure to call this when a 
	 * a connection goes bad...  the pool will try to open a new one.
	 *
	 * @param     	conn	Connection to be returned to the pool.
	 */
	public static void returnBadDBConnection(Connection conn) {
		// Same precondition as returnDBConnection: pool must already be set.
		pool.returnBadConnection(conn);
	}


	/**
	*	Checks the passed in sql warning for any messages, does any 
	*	necessary logging and potentially throws a SQLException
	*
	**@param	 	warn The SQLWarning to be checked
	*/
	public static boolean checkForWarning(SQLWarning warn) throws SQLException {
		return com.ixrotia.common.DBManagerUtils.checkForWarning(warn);
	}



	/**
	 * This method is for testing only.
	 */
	public static void main(String[] args) throws SQLException {
		Connection con = getDBConnection();
		returnDBConnection(con);
	}
	static Class deploymentDBManagerClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so it can be called from a static
	 * field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
