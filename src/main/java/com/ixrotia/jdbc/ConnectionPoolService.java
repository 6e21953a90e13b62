/*
 * Runs a connection pool as a portal service. init turns the service config into a
 * ConnectionPoolConfiguration, start builds the inner pool from it through ConnectionPoolManager,
 * and stop and restart shut it down or reset it. Every ConnectionPool method forwards to the inner
 * pool through getPoolWhenAvailable, which makes callers wait up to ten seconds while the service
 * is not running. The lifecycle methods change state while holding this object's monitor, and they
 * wake waiting callers through serviceRunning and serviceStopped.
 */
package com.ixrotia.jdbc;

import com.ixrotia.jdbc.internal.ConnectionPoolImpl;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connection pool exposed as a portal service.
 */
public class ConnectionPoolService extends GenericService implements ConnectionPool {

	private ConnectionPoolImpl innerPool;
	/**
	 * Holds a configuration failure from init, so that each later start call rethrows it instead
	 * of building a pool.
	 */
	private ServiceException exception = null;
	/**
	 * Set by serviceRunning and cleared by serviceStopped; while it is false, callers of
	 * getPoolWhenAvailable wait.
	 */
	private boolean serviceRunning = false;

	ConnectionPoolConfiguration poolConfig;

	private static final String SERVICE_INFO = "Generic JDBC Connection Pool Service\nAuthor: Jordan Sample\nCopyright: Vignette 1999";
	private static final String SERVICE_NAME = "Generic JDBC Connection Pool";
	private static final String SERVICE_DESCRIPTION = "Generic JDBC Connection Pool Service";

	public void init(ServiceConfig config) {
		//standard init stuff
		setID(config.getID());
		setServiceInfo(config.getInitParameter("info", SERVICE_INFO));
		setName(config.getInitParameter("name", SERVICE_NAME));
		setDescription(config.getInitParameter("description", SERVICE_DESCRIPTION));

		//setup the connection pool configuration
		try {
			this.poolConfig = new ConnectionPoolConfiguration(config);
		} catch (InvalidConfigurationException ice) {
			exception = new ServiceException(ice);
		}
	}

	public synchronized void start() throws ServiceException {
		// A second start while a pool exists does nothing.
		if (innerPool == null) {
			if (exception != null) {
				throw exception;
			}
			try {
				//the inner pool is only set once the pool
				//has been created successfully
				ConnectionPoolImpl localPool = (ConnectionPoolImpl)
					ConnectionPoolManager.createConnectionPool(poolConfig);
				localPool.reportConfigToLogs();
				innerPool = localPool;
			} catch (SQLException sqle) {
				throw new ServiceException(sqle);
			}
			serviceRunning();
		}
	}

	public synchronized void stop() {
		// The service is marked stopped first so that new callers wait. Waiting callers wake only
		// after this synchronized method returns; they then find innerPool null and get
		// TimeoutException.
		serviceStopped();
		if (innerPool != null) {
			innerPool.getConfiguration().shutdown();
			innerPool.shutdown();
			innerPool = null;
		}
	}

	public synchronized void restart() throws ServiceException {
		// While the reset runs under the monitor, callers that see the stopped flag block on
		// entering the monitor, and they find the service running again once restart returns.
		// Without a pool, start builds one instead.
		serviceStopped();
		if (innerPool != null) {
			try {
				innerPool.reset();
            } catch (SQLException e) {
                throw new ServiceException("Failure during reset.", e);
            }
		} else {
			start();
		}
      serviceRunning();
	}

   //interface methods follows

	public Connection getConnection() throws SQLException, TimeoutException {
		return getPoolWhenAvailable().getConnection();
	}

	public Connection getConnection(long timeout) throws SQLException, TimeoutException {
		return getPoolWhenAvailable().getConnection(timeout);
	}

	public Connection getConnection(long timeout, long lease) throws SQLException, TimeoutException {
		return getPoolWhenAvailable().getConnection(timeout, lease);
	}

	public void returnConnection(Connection con) {
		try {
			getPoolWhenAvailable().returnConnection(con);
		} catch (TimeoutException e) {
			//the service is stopped, the best
			//we can do is just close the connection
			if (con != null) {
				try {
					con.close();
				} catch (SQLException se) {
				}
			}
		}
	}

	public void returnBadConnection(Connection con) {
		try {
			getPoolWhenAvailable().returnBadConnection(con);
		} catch (TimeoutException e) {
			//the service is stopped, the best
			//we can do is just close the connection
			if (con != null) {
				try {
					con.close();
				} catch (SQLException se) {
				}
			}
		}
	}

	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	public int getConnectionState(int connectionNumber) {
		try {
			return getPoolWhenAvailable().getConnectionState(connectionNumber);
		} catch (TimeoutException e) {
			// A stopped service turns the TimeoutException into IllegalStateException, since these
			// accessors declare no checked exception.
			throw new IllegalStateException("Service is stopped.");
		}
	}

	public long getConnectionLastUsed(int connectionNumber) {
		try {
			return getPoolWhenAvailable().getConnectionLastUsed(connectionNumber);
		} catch (TimeoutException e) {
			throw new IllegalStateException("Service is stopped.");
		}
	}

	public long getConnectionLease(int connectionNumber) {
		try {
			return getPoolWhenAvailable().getConnectionLease(connectionNumber);
		} catch (TimeoutException e) {
			throw new IllegalStateException("Service is stopped.");
		}
	}

	public int getPoolSize() {
		try {
			return getPoolWhenAvailable().getPoolSize();
		} catch (TimeoutException e) {
			throw new IllegalStateException("Service is stopped.");
		}
	}

	public ConnectionPoolConfiguration getConfiguration() {
		try {
			return getPoolWhenAvailable().getConfiguration();
		} catch (TimeoutException e) {
			throw new IllegalStateException("Service is stopped.");
		}
	}

    /**
     * Used to prevent NullPointerExceptions from forming
     * as an inner pool resolves from a stopped to start state.
     */
	private ConnectionPoolImpl getPoolWhenAvailable() throws TimeoutException {
		// Double-checked so that callers of a running service skip the monitor. A caller of a
		// stopped service waits once, for at most 10000 ms or until notifyAll. It then returns
		// whatever pool is set, even if the flag is still false, and throws TimeoutException only
		// when no pool exists. Example: after stop, a caller waits ten seconds and gets
		// TimeoutException, which returnConnection handles by closing the connection.
		if (serviceRunning == false || innerPool == null) {
		    synchronized (this) {
		        if (serviceRunning == false || innerPool == null) {
	               try {
                       wait(10000);
                   } catch (InterruptedException ie) {
                       //ignore
                   }
	            }
	        }
		}
      // Read once into a local so that a concurrent stop, which sets the field to null, cannot
      // cause a NullPointerException between the check and the return.
      ConnectionPoolImpl local = innerPool;
		if (local == null) {
			throw new TimeoutException();
		}
		return local;
	}

	private synchronized void serviceRunning() {
		serviceRunning = true;
		notifyAll();
	}

	private synchronized void serviceStopped() {
		serviceRunning = false;
		notifyAll();
	}

}
