package com.ixrotia.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface can be implemented to provide
 * automated connection testing for other
 * types of drivers.  Implementations should
 * be registered using the ConnectionPoolManager.
 */
public interface ConnectionTestProvider {

	/**
	 * State whether or not the provider is capable
	 * of testing such a connection.
	 */
	public boolean supportsConnection(Connection connection) throws SQLException;

	/**
     * Tests the connection and returns whether it is usable.
     */
	public boolean connectionIsGood(Connection connection) throws SQLException;

}
