/*
 * Adapts a managed data source, obtained from the DataSourceFactory found by a naming lookup, to
 * the ConnectionPool interface. The constructor clones the configuration and passes its settings
 * object to the factory. Connections are handed out by the data source and returned by closing
 * them, and the per-connection statistics come from the same object cast to
 * DeprecatedPoolFunctionality. reset and shutdown act on that data source under the object's
 * monitor.
 */
package com.ixrotia.jdbc.internal;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolConfiguration;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.connectionpool.DataSourceFactory;
import com.garderen.portal.connectionpool.ManagedDataSource;
import com.garderen.portal.connectionpool.internal.DeprecatedPoolFunctionality;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

public class ConnectionPoolImpl implements ConnectionPool {

	/**
	 * The class object is looked up by name once and cached in connectionPoolImplClass; a missing
	 * class becomes NoClassDefFoundError.
	 */
	private static final LogWrapper LOG = 
		new LogWrapper(
			ConnectionPoolImpl.connectionPoolImplClass == null ?
			(connectionPoolImplClass = loadClass("com.ixrotia.jdbc.internal.ConnectionPoolImpl")) : ConnectionPoolImpl.connectionPoolImplClass, 
			"com.ixrotia.portal.internal");

	private ConnectionPoolConfiguration config;
	
	private ManagedDataSource poolAPI;           //might be oracle ...
	private DeprecatedPoolFunctionality deprecatedPoolAPI;

	public ConnectionPoolImpl(ConnectionPoolConfiguration config)
		throws SQLException {
		createPool(config);
	}

	private void createPool(ConnectionPoolConfiguration config)
		throws SQLException {
		// getConfiguration returns this copy, not the caller's object.
		this.config = (ConnectionPoolConfiguration) config.clone();

		Map factoryArgs = new HashMap();
		// Under this key ExtendedDataSourceFactory uses the given settings instead of building
		// them from properties, which is why createDataSource receives null properties.
		factoryArgs.put("alternate_settings_object", config.getSettings());
		
		try {
			final PortalInitialContext context = new PortalInitialContext();					
			final DataSourceFactory factory = (DataSourceFactory)context.lookup(DataSourceFactory.CONTEXT_URI);		
			poolAPI = factory.createDataSource(null, factoryArgs);
			// The data source must also implement DeprecatedPoolFunctionality; otherwise this cast
			// throws ClassCastException and no pool is built.
			deprecatedPoolAPI = (DeprecatedPoolFunctionality) poolAPI;	
		} catch (NamingException ne) {
			// The naming failure is kept as the cause.
			final SQLException e = new SQLException("Unable to lookup DataSourceFactory Provider.");
			e.initCause(ne);
			throw e;
		}
	}

	public void reportConfigToLogs() {
		if (config.isDisabled()) {
			LOG.info(
							 "Warning: connection poolAPI has been disabled.  Performance may be impaired.");
		} else if (config.isVerifyReturns()) {
			LOG.info("ConnectionPoolImpl: verifyReturns is on.");
		}
	}

	public Connection getConnection() throws SQLException, TimeoutException {
        try {
            // The library's TimeoutException is converted to this package's checked
            // TimeoutException, so callers see only the ConnectionPool types.
            return poolAPI.getConnection();
        } catch (com.garderen.portal.connectionpool.TimeoutException te) {
           throw new TimeoutException();
        }
	}

	public Connection getConnection(long timeout)
		throws SQLException, TimeoutException {
        try {
            return poolAPI.getConnection();
        } catch (com.garderen.portal.connectionpool.TimeoutException te) {
           throw new TimeoutException();
        }

	}

	public Connection getConnection(long timeout, long lease)
		throws SQLException, TimeoutException {
        try {
            return poolAPI.getConnection();
        } catch (com.garderen.portal.connectionpool.TimeoutException te) {
           throw new TimeoutException();
        }
	}

	public void returnConnection(Connection con) {
		if (con != null) {
			try {
				// Returning consists only of closing the connection; a failed close is ignored and
				// a null connection is skipped.
				con.close();
			} catch (SQLException ex) {
			}
		}
	}

	public void returnBadConnection(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException ex) {
			}
		}
	}

	public int getConnectionState(int connectionNumber) {
		return deprecatedPoolAPI.getConnectionState(connectionNumber);
	}

	public long getConnectionLastUsed(int connectionNumber) {
		return deprecatedPoolAPI.getConnectionLastUsed(connectionNumber);
	}

	public long getConnectionLease(int connectionNumber) {
		return deprecatedPoolAPI.getConnectionLease(connectionNumber);
	}

	public void setSensitiveLeaseMonitoring(boolean sensitive) {
         deprecatedPoolAPI.setSensitiveLeaseMonitoring(sensitive);
	}

	public int getPoolSize() {
		return poolAPI.getPoolSize();
	}

	public ConnectionPoolConfiguration getConfiguration() {
		return config;
	}

	public synchronized void reset() throws SQLException {
		// The data source is shut down, then rebuilt from the stored configuration through the
		// same factory lookup.
		poolAPI.shutdown();
		createPool(config);
	}

	public synchronized void shutdown() {
		poolAPI.shutdown();
	}

	/**
	 * This field must stay without an initializer: static fields initialize in textual order, so
	 * an initializer here would reset the value that LOG's initializer stored.
	 */
	static Class connectionPoolImplClass;
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	
	}
}
