/*
 * Wraps an open JDBC connection in a database-specific SQLConnection adapter, chosen from the
 * connection's metadata, and helps load JDBC drivers. Callers pass either an open Connection,
 * optionally with a pool, or a URL and credentials. With a URL, a connection is opened through
 * DriverManager and closed again if no adapter matches. loadDriver consults driverLoaded and skips
 * registration when a driver of that class is already listed.
 */
package com.ixrotia.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.adapters.DB2Connection;
import com.ixrotia.sql.adapters.HSQLConnection;
import com.ixrotia.sql.adapters.MSSQLServerConnection;
import com.ixrotia.sql.adapters.OracleConnection;
import com.ixrotia.sql.adapters.SybaseConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

public class SQLConnectionManager
{
	public static SQLConnection getSQLConnection(Connection connection) throws SQLException {
		return getSQLConnection( connection, null );
	}

	/**
	 * Tests run in order and the first match wins. SQL Server, Sybase and HSQL are matched on the
	 * start of the product name, Oracle on the driver name, and DB2 anywhere in the product name,
	 * so a product name such as "DB2/NT" still matches. Any other product ends in an SQLException.
	 */
	public static SQLConnection getSQLConnection(Connection connection, ConnectionPool cpool) throws SQLException {
		DatabaseMetaData metadata = connection.getMetaData();
		String driverName = metadata.getDriverName();
		String productName = metadata.getDatabaseProductName();
		if (productName.startsWith("Microsoft SQL Server"))
			return new MSSQLServerConnection(connection, cpool);
		if (driverName.startsWith("Oracle"))
			return new OracleConnection(connection, cpool);
		if (productName.startsWith("Sybase") || productName.startsWith("Adaptive"))
			return new SybaseConnection(connection, cpool);
		if (productName.indexOf("DB2") != -1)
			return new DB2Connection(connection, cpool);
		if (productName.startsWith("HSQL"))
			return new HSQLConnection(connection, cpool);
		throw new SQLException("unknown database: " + productName);
	}

	public static SQLConnection getSQLConnection(String jdbcURL, String login, String password) throws SQLException {
		Connection connection = DriverManager.getConnection(jdbcURL, login, password);
		try {
			return getSQLConnection(connection);
		} catch (SQLException exception) {
			// The connection was opened in this method, so it is closed before the original
			// exception is rethrown. A failure while closing is dropped so that it does not
			// replace that exception.
			try {
				connection.close();
			} catch (SQLException ignored) {
			}
			throw exception;
		}
	}

	public static void loadDriver(String driverName) throws SQLException {
		try {
			Driver driverInstance = (Driver)(Class.forName(driverName)).newInstance();
			if (!driverLoaded(driverName))
				DriverManager.registerDriver(driverInstance);
		} catch (Exception exception) {
			throw new SQLException("cannot load JDBC driver: " + exception);
		}
	}

	public static boolean driverLoaded(String driverName) {
		for (Enumeration driversList = DriverManager.getDrivers(); driversList.hasMoreElements();) {
		    Driver driverInstance = (Driver)driversList.nextElement();
		    String loadedDriverName = driverInstance.getClass().getName();
		    if (driverName.equals(loadedDriverName))
		        return true;
		}

		return false;
	}
}
