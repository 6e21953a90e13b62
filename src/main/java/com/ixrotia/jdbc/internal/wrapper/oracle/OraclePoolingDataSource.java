/*
 * Pooling data source that wraps each connection it hands out in a WrappedOracleConnection. It
 * owns a BinaryLocatorStore built from the pool settings' excluded tables, separate from the
 * AggregatedBinaryLocatorStore singleton. Pooled wrappers receive the data source itself, while
 * getConnection(username, password) wraps the connection with a null data source.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.jdbc.internal.ExtendedConnectionPoolSettings;
import com.garderen.portal.connectionpool.internal.PoolingDataSource;
import com.garderen.portal.connectionpool.internal.wrapper.WrappedConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class OraclePoolingDataSource extends PoolingDataSource {

	private BinaryLocatorStore store = null;

	public OraclePoolingDataSource(ExtendedConnectionPoolSettings config) throws SQLException {
		super(config);
		store = new BinaryLocatorStore(config.getExcludedTableSet());
	}
	
	/**
	 * The cast throws ClassCastException unless the given pool is an OraclePoolingDataSource.
	 */
	protected WrappedConnection getNativeWrappedConnection(PoolingDataSource poolingDataSource, Connection connection){
		return new WrappedOracleConnection((OraclePoolingDataSource)poolingDataSource, connection);
	}

	public Connection getConnection(String username, String password) throws java.sql.SQLException {
		
		Connection con = super.getConnection(username, password);
		return new WrappedOracleConnection(null, con);
	}

	public BinaryLocatorStore getBinaryLocatorStore() {
		return store;
	}

}
