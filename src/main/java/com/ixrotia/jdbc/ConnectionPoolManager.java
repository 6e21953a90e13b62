package com.ixrotia.jdbc;

import com.ixrotia.jdbc.internal.ConnectionPoolImpl;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A public utility for obtaining connection pool services, creating
 * private connection pools and registering connection test providers.
 * A private pool must be shut down by calling shutdownConnectionPool.
 */
public class ConnectionPoolManager {

	/**
	 * Equal to the literal passed to getServiceManager in getDefaultPool; both methods must name
	 * the same service code.
	 */
	public static final String CONNECTION_POOL_SERVICE_CODE = "connectionpool";

	/*
	 * Statics only.
	 */
	private ConnectionPoolManager() {}

	/*
	 * Test providers.
	 */
	private static List testProviders = Collections.synchronizedList(new ArrayList());
	static {
		//Add default.
		testProviders.add(new DefaultQueryConnectionTestProvider());
	}

	/*
	 * Default Connection test provider implementation.
	 */
	private static class DefaultQueryConnectionTestProvider extends QueryConnectionTestProvider {

		public DefaultQueryConnectionTestProvider() {
			// The query given to the superclass is empty; this subclass picks its query per
			// connection in getQuery.
			super("");
		}

		/**
		 * An empty product name yields false rather than an exception. The accepted names must
		 * match exactly those getQuery handles, or getQuery throws IllegalArgumentException.
		 */
		public boolean supportsConnection(Connection con) throws SQLException {
			String dbname = con.getMetaData().getDatabaseProductName();
			if (StringUtils.isEmpty(dbname)) {
				return false;
			}
				if (dbname.startsWith("Oracle")
				|| dbname.startsWith("Microsoft SQL Server")
				|| dbname.startsWith("Sybase")
				|| dbname.startsWith("Adaptive")
				|| dbname.indexOf("DB2") != -1) {
				return true;
			}
			return false;
		}

		/**
		 * Only meant for connections that supportsConnection accepted; any other product name
		 * throws IllegalArgumentException.
		 */
		protected String getQuery(Connection con) throws SQLException {
			String dbname = con.getMetaData().getDatabaseProductName();
			String testSQL = null;
			if (dbname.startsWith("Oracle")) {
				// WHERE 1=2 returns no rows; only a successful execution matters.
				testSQL = "SELECT 1 FROM dual WHERE 1=2";
			} else if (dbname.startsWith("Microsoft SQL Server")
				|| dbname.startsWith("Sybase")
				|| dbname.startsWith("Adaptive")) {
				testSQL = "SELECT DISTINCT 1 FROM sysusers";
			} else if (dbname.indexOf("DB2") != -1) {
				testSQL = "SELECT DISTINCT 1 FROM SYSCAT.TABLES";
			} else {
				throw new IllegalArgumentException("Connection not supported.");
			}
			return testSQL;
		}

	}

	/** The ServiceManager responsible for locating all pools available in the system. */
	private static ServiceManager manager = null;


	/**
	 * Returns the default connection pool.
	 */
	public static ConnectionPool getDefaultPool() {
		// getDefaultPool and getPool share this lazily looked-up manager.
		if (manager == null) {
			manager = ServiceManager.getServiceManager("connectionpool");
		}
		return (ConnectionPool) manager.getDefaultService();
	}

	/**
	 * Returns the connection pool identified by
	 * the ID <code>serviceid</code>.
	 */
	public static ConnectionPool getPool(String serviceid) {
		if (manager == null) {
			manager = ServiceManager.getServiceManager(
				CONNECTION_POOL_SERVICE_CODE);
		}
		return (ConnectionPool) manager.getService(serviceid);
	}

	/**
	 * Creates a private connection pool based on the configuration <code>config</code>.
	 */
	public static ConnectionPool createConnectionPool(ConnectionPoolConfiguration config) throws SQLException {
        return new com.ixrotia.jdbc.internal.ConnectionPoolImpl((ConnectionPoolConfiguration) config.clone());
	}

	/**
	 * Shuts down a private connection pool.
	 */
	public static boolean shutdownConnectionPool(ConnectionPool pool) {
		// Pools exposed as services return false and are stopped through the service lifecycle
		// instead. A private pool with a null configuration also returns false. The configuration
		// is shut down before the pool itself.
		if (!(pool instanceof com.ixrotia.jdbc.ConnectionPoolService)) {
			ConnectionPoolConfiguration config = pool.getConfiguration();
			if (config != null) {
				config.shutdown();
				((ConnectionPoolImpl)pool).shutdown();
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers a test provider for verifying a connection
	 * coming from the relevant driver.
	 */
	public static void registerConnectionTestProvider(ConnectionTestProvider provider) {
		// Providers are appended after the default one, and lookup takes the first match. A new
		// provider is therefore only used for databases the default rejects.
		testProviders.add(provider);
	}

	/**
	 * From the list of test providers, obtain one suitable to
	 * providing a test for a connection generated from the
	 * underlying driver.
	 */
    public static ConnectionTestProvider getTestProviderForConnection(Connection con)
    throws UntestableConnectionException {
        // Copies the list so the loop holds no lock while other threads register providers.
        ConnectionTestProvider[] providers =
            (ConnectionTestProvider[]) testProviders.toArray(new ConnectionTestProvider[testProviders.size()]);
        for (int i=0; i<providers.length; i++) {
            try {
                // A provider that throws SQLException is treated as not supporting the connection.
                if (providers[i].supportsConnection(con)) {
                    return providers[i];
                }
            } catch (SQLException sqle) {
                //try the next provider
            }
        }
        // Reached when no provider accepts the connection, including when every one threw.
        throw new UntestableConnectionException();
    }
}
