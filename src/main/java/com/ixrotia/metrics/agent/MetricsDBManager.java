package com.ixrotia.metrics.agent;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**  This class hands out and takes back the log and archive database
 * connections used by the metrics agent.
 *
 */
public class MetricsDBManager {
    private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.metrics.agent.MetricsDBManager"), "com.ixrotia.metrics.agent");
    /** Debug flag. */
    public static boolean DEBUG = false;

    /**
     * Both pools are resolved on the first get call for their kind and then kept, so the return
     * methods assume a connection of that kind was obtained first.
     */
    static ConnectionPool logConnectionPool = null;

    static ConnectionPool archiveConnectionPool = null;

    /**
     * This method obtains a log database connection from the metrics agent
     * pool. If the property <code>metrics.log.connectionpool</code> is defined
     * then the agent will use that connection pool instead of the default
     * pool.
     *
     * @return A pooled connection, or <code>null</code> if none was available in time.
     *
     * @throws SQLException Thrown if there is an error.
     */
    public static Connection getLogDBConnection() throws SQLException {
        if (logConnectionPool == null) {
            // The property is read only while the pool is still null, so changing it later has no
            // effect on this class.
            String pool = System.getProperty("metrics.log.connectionpool",
                    "default");

            // An empty value or "default" in any case selects the default pool.
            if (pool.equalsIgnoreCase("default") || (pool.length() == 0)) {
                logConnectionPool = ConnectionPoolManager.getDefaultPool();
            } else {
                logConnectionPool = ConnectionPoolManager.getPool(pool);
            }
        }

        try {
            // A TimeoutException is logged and turned into a null return, so callers must check
            // for null; any other SQLException propagates.
            return logConnectionPool.getConnection();
        } catch (TimeoutException e) {
            LOG.error("MetricsDBManager: system too busy for connection: " + e);

            return null;
        }
    }

    /**
     * Obtains a log database connection, waiting at most the given time.
     *
     * @param timeout milliseconds to wait before aborting the request.
     *
     * @return A pooled connection, or <code>null</code> if none was available in time.
     *
     * @throws SQLException Thrown if there is an error.
     */
    public static Connection getLogDBConnection(long timeout)
        throws SQLException {
        // Same resolution as getLogDBConnection(), since either overload may be the first call.
        if (logConnectionPool == null) {
            String pool = System.getProperty("metrics.log.connectionpool",
                    "default");

            if (pool.equalsIgnoreCase("default") || (pool.length() == 0)) {
                logConnectionPool = ConnectionPoolManager.getDefaultPool();
            } else {
                logConnectionPool = ConnectionPoolManager.getPool(pool);
            }
        }

        try {
            // The timeout is handed to the pool unchanged, in milliseconds.
            return logConnectionPool.getConnection(timeout);
        } catch (TimeoutException e) {
            LOG.error("MetricsDBManager: system too busy for connection: " + e);

            return null;
        }
    }

    /**
     * This method obtains an archive database connection from the metrics
     * agent pool. If the property <code>metrics.archive.connectionpool</code>
     * is defined then the agent will use that connection pool instead of the
     * default pool.
     *
     * @return A pooled connection, or <code>null</code> if none was available in time.
     *
     * @throws SQLException Thrown if there is an error.
     */
    public static Connection getArchiveDBConnection() throws SQLException {
        // Resolved separately from the log pool; when neither property is set, log and archive
        // connections come from the same default pool.
        if (archiveConnectionPool == null) {
            String pool = System.getProperty("metrics.archive.connectionpool",
                    "default");

            if (pool.equalsIgnoreCase("default") || (pool.length() == 0)) {
                archiveConnectionPool = ConnectionPoolManager.getDefaultPool();
            } else {
                archiveConnectionPool = ConnectionPoolManager.getPool(pool);
            }
        }

        try {
            return archiveConnectionPool.getConnection();
        } catch (TimeoutException e) {
            LOG.error("MetricsDBManager: system too busy for connection: " + e);

            return null;
        }
    }

    /**
     * This method obtains an archive database connection from the metrics agent
     * pool. If the property <code>metrics.archive.connectionpool</code> is
     * defined then the agent will use that connection pool instead of the
     * default pool.
     *
     * @param timeout milliseconds to wait before aborting the request.
     *
     * @return A pooled connection, or <code>null</code> if none was available in time.
     *
     * @throws SQLException Thrown if there is an error.
     */
    public static Connection getArchiveDBConnection(long timeout)
        throws SQLException {
        if (archiveConnectionPool == null) {
            String pool = System.getProperty("metrics.archive.connectionpool",
                    "default");

            if (pool.equalsIgnoreCase("default") || (pool.length() == 0)) {
                archiveConnectionPool = ConnectionPoolManager.getDefaultPool();
            } else {
                archiveConnectionPool = ConnectionPoolManager.getPool(pool);
            }
        }

        try {
            return archiveConnectionPool.getConnection(timeout);
        } catch (TimeoutException e) {
            LOG.error("MetricsDBManager: system too busy for connection: " + e);

            return null;
        }
    }

    /**
     * This method closes a result set.
     *
     * @param rs Result set to close.
     */
    static void closeResultSet(ResultSet rs) {
        DBManagerUtils.closeResultSet(rs);
    }

    /**
     * This method closes a statement.
     *
     * @param statement Statement to close.
     */
    static void closeStatement(Statement statement) {
        DBManagerUtils.closeStatement(statement);
    }

    /**
     * This method returns a log database connection to the metrics agent
     * pool.
     *
     * @param conn connection to be returned.
     */
    public static void returnLogDBConnection(Connection conn) {
        // The connection goes back to the pool resolved at first use, which is the pool it was
        // taken from because the field is set only once.
        logConnectionPool.returnConnection(conn);
    }

    /**
     * This method returns an archive database connection to the metrics
     * agent pool.
     *
     * @param conn connection to be returned.
     */
    public static void returnArchiveDBConnection(Connection conn) {
        archiveConnectionPool.returnConnection(conn);
    }

    /**
     * This method returns a bad log database connection to the ePortal pool.
     *
     * @param conn connection to be returned.
     */
    public static void returnBadLogDBConnection(Connection conn) {
        // Used instead of returnLogDBConnection() when the connection is in an unknown state after
        // an error, as MetricsSubmitter does after a rollback.
        logConnectionPool.returnBadConnection(conn);
    }

    /**
     * This method returns a bad archive database connection to the ePortal
     * pool.
     *
     * @param conn connection to be returned.
     */
    public static void returnBadArchiveDBConnection(Connection conn) {
        archiveConnectionPool.returnBadConnection(conn);
    }

    /**
     * This method check to see if the statement generated an SQL warning, but
     * not an error.
     *
     * @throws SQLException Thrown if there is an error.
     */
    static boolean checkForWarning(SQLWarning warn) throws SQLException {
        return DBManagerUtils.checkForWarning(warn);
    }

    /**
     * This method is used for testing database connections.
     */
    public static void main(String[] args) {
        try {
            // Takes one connection from each pool and hands it back, printing each step.
            Connection conn1 = MetricsDBManager.getLogDBConnection();
            System.out.println("Log connection: " + conn1);

            Connection conn2 = MetricsDBManager.getArchiveDBConnection();
            System.out.println("Archive connection: " + conn2);

            MetricsDBManager.returnLogDBConnection(conn1);
            System.out.println("Log connection returned");
            MetricsDBManager.returnArchiveDBConnection(conn2);
            System.out.println("Archive connection returned");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * A friendlier Class.forName that throws a NoClassDefFoundError if the
     * requested class isn't there.
     *
     */
    static Class classForName(String className) {
        try {
            // The LOG initializer calls this, and a static initializer cannot throw the checked
            // ClassNotFoundException, so it is rethrown as the unchecked NoClassDefFoundError.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
