package com.ixrotia.conversion.util;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Props;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Manages pooled connections to the target and conversion databases for the
 * validation process. Valid connections must be returned to the pool using
 * returnTargetDBConnection and returnSourceDBConnection. Invalid connections
 * must be returned using returnBadTargetDBConnection and
 * returnBadSourceDBConnection. If checkForWarning returns true, it should be
 * treated as a bad connection.
 */
public class ValidationDBManager {

    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.conversion.util.ValidationDBManager.class, "com.ixrotia.conversion.util");

    /**
     * A static flag set for debugging purposes
     */
    public static boolean DEBUG = false;

    static ConnectionPool targetConnectionPool = null;
    static ConnectionPool sourceConnectionPool = null;

    /**
     * Gets a connection to the target ApplicationServer database
     *
     * @return a java.sql.Connection to the target ApplicationServer database
     */
    public static Connection getTargetDBConnection() throws SQLException {
        // The pool is looked up once and cached in a static field; later calls reuse it.
        if (targetConnectionPool == null) {
            ServiceManager.getServiceManager("connectionpool");
            targetConnectionPool = ConnectionPoolManager.getDefaultPool();
        }

        try {
            return targetConnectionPool.getConnection();
        }
        catch (TimeoutException e) {
            LOG.error("ValidationDBManager: system too busy for connection: " + e);
            // A timeout is logged and turned into a null return, so callers must check for null
            // before use.
            return null;
        }
    }

    /**
     * Gets a connection to the ApplicationServer conversion database
     *
     * @return a java.sql.Connection to the ApplicationServer conversion database
     */
    public static Connection getSourceDBConnection() throws SQLException {
        // The source side uses the pool named "legacy" rather than the default pool.
        if (sourceConnectionPool == null) {
            ServiceManager.getServiceManager("connectionpool");
            sourceConnectionPool = ConnectionPoolManager.getPool("legacy");
        }

        try {
            return sourceConnectionPool.getConnection();
        }
        catch (TimeoutException e) {
            LOG.error("ValidationDBManager: system too busy for connection: " + e);
            return null;
        }
    }

    /**
     * Closes a ResultSet object
     *
     * @param  resultSet  A java.sql.ResultSet object
     */
    static void closeResultSet(ResultSet resultSet) {
        DBManagerUtils.closeResultSet(resultSet);
    }

    /**
     * Closes a Statement object
     *
     * @param  statement  A java.sql.Statement object
     */
    static void closeStatement(Statement statement) {
        DBManagerUtils.closeStatement(statement);
    }

    /**
     * Returns the given connection to the target database to the connection pool.
     * @param conn  a java.sql.Connection to the target ApplicationServer database
     */
    public static void returnTargetDBConnection(Connection conn) {
        // Works only after getTargetDBConnection has run at least once, because that is where the
        // pool field is set.
        targetConnectionPool.returnConnection(conn);
    }

    /**
     * Returns the given connection to the conversion database to the connection pool.
     * @param conn  a java.sql.Connection to the conversion ApplicationServer database
     */
    public static void returnSourceDBConnection(Connection conn) {
        // Works only after getSourceDBConnection has run at least once, because that is where the
        // pool field is set.
        sourceConnectionPool.returnConnection(conn);
    }

    /**
     * Discards the given bad connection to the target database.
     * @param conn  a java.sql.Connection to the target ApplicationServer database
     */
    public static void returnBadTargetDBConnection(Connection conn) {
        // Use this in place of returnTargetDBConnection when the connection failed or
        // checkForWarning returned true.
        targetConnectionPool.returnBadConnection(conn);
    }

    /**
     * Discards the given bad connection to the conversion database.
     * @param conn  a java.sql.Connection to the conversion ApplicationServer database
     */
    public static void returnBadSourceDBConnection(Connection conn) {
        sourceConnectionPool.returnBadConnection(conn);
    }

    /**
     * A true result means the connection that produced the warning should be handed back through a
     * returnBad method.
     */
    static boolean checkForWarning(SQLWarning warn) throws SQLException {
        return DBManagerUtils.checkForWarning(warn);
    }

    /**
     * This function is here only for testing purposes
     */
    public static void main(String[] args) {
        Connection conn1 = null;
        Statement stmt1 = null;
        ResultSet rs1 = null;
        Connection conn2 = null;
        Statement stmt2 = null;
        ResultSet rs2 = null;
        // Properties are loaded before any pool is looked up.
        Props.load("upgrade_properties.txt");
        try {
            // MAKE ATTEMPT TO RECEIVE DATABASE CONNECTIONS
            System.out.println("Target connection: "+ (conn1 = getTargetDBConnection()));
            System.out.println("Archive connection: "+ (conn2 = getSourceDBConnection()));
            stmt1 = conn1.createStatement();
            rs1 = stmt1.executeQuery("SELECT id, title FROM PortalBeans");
            stmt2 = conn2.createStatement();
            rs2 = stmt2.executeQuery("SELECT id, name FROM PortalBeans");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are released in reverse order of creation: result set, then statement,
            // then the connection back to its pool.
            if (rs1 != null) {
                closeResultSet(rs1);
            }
            if (stmt1 != null) {
                closeStatement(stmt1);
            }
            if (conn1 != null) {
                returnTargetDBConnection(conn1); // DON'T FORGET TO RETURN THE CONNECTION
            }
            System.out.println("Target connection returned");
            if (rs2 != null) {
                closeResultSet(rs2);
            }
            if (stmt2 != null) {
                closeStatement(stmt2);
            }
            if (conn2 != null) {
                returnSourceDBConnection(conn2); // DON'T FORGET TO RETURN THE CONNECTION
            }
            System.out.println("Source connection returned");
        }
    }
}
