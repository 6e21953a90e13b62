package com.ixrotia.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Tests a connection by running a query on it: the connection is good when the query runs.
 */
public class QueryConnectionTestProvider implements ConnectionTestProvider {

	private final String query;

	public QueryConnectionTestProvider(String query) {
		this.query = query;
	}

	public boolean supportsConnection(Connection connection) throws SQLException {
		return true;
	}

	public boolean connectionIsGood(Connection connection) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.execute(getQuery(connection));
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			statement.close();
		}
	}

	protected String getQuery(Connection connection) throws SQLException {
		return query;
	}
}
