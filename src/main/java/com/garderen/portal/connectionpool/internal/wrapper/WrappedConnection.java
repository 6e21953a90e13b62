/*
 * Wraps a physical JDBC connection so its user can close it without ending it: close hands the
 * connection back to the pool, or closes it outright when there is no pool. Most Connection
 * methods forward to innerConnection inside a try block that throws whatever intercept makes of a
 * caught SQLException. A closed flag, set by close and cleared by open, lets close run only once
 * per checkout. Only prepareStatement(String) wraps its result, in a PreparedStatementWrapper that
 * keeps this wrapper and the SQL text.
 */
package com.garderen.portal.connectionpool.internal.wrapper;

import com.garderen.portal.connectionpool.internal.PoolingDataSource;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * A pooled connection as its user sees it: closing it hands the physical connection back to the
 * pool. Each SQLException passes the pool's OperationInterceptor.
 */
public class WrappedConnection implements Connection {

    /** The pool the connection belongs to, or null for a connection outside any pool. */
    protected final PoolingDataSource pool;

    /**
     * The physical driver connection that the JDBC calls are forwarded to; unwrap falls back to it
     * for types the wrapper lacks.
     */
    protected final Connection innerConnection;

    /**
     * True from close until the next open; while true, close returns at once and isClosed reports
     * true whatever state the physical connection is in.
     */
    private boolean closed;

    /**
     * A null pool makes close end the physical connection and makes intercept pass exceptions
     * through unchanged.
     */
    public WrappedConnection(PoolingDataSource pool, Connection connection) {
        this.pool = pool;
        this.innerConnection = connection;
    }

    /**
     * Gives the physical connection itself, which unwrap(Connection.class) does not, because the
     * wrapper already is a Connection.
     */
    public Connection getInnerConnection() {
        return innerConnection;
    }

    /** Marks the wrapper open again when the pool hands it out. */
    public void open() {
        // Leaves innerConnection alone, so a physical connection that closed in the meantime still
        // shows through isClosed.
        closed = false;
    }

    /**
     * Turns a caught exception into the one to throw: with a pool, its OperationInterceptor may
     * return the same or another SQLException; without one, e comes back unchanged.
     */
    protected SQLException intercept(SQLException e) {
        return pool == null ? e : pool.getOperationInterceptor().interceptOnCatch(e);
    }

    public void close() throws SQLException {
        // A second close before open is a no-op, so the connection is not handed back to the pool
        // twice.
        if (closed) {
            return;
        }
        // Set before the hand-back, so even if returnConnection or close throws, the wrapper stays
        // closed and a retried close returns at once.
        closed = true;
        try {
            if (pool != null) {
                // The physical connection is not closed here; the pool gets this wrapper and
                // decides what happens to it.
                pool.returnConnection(this);
            } else {
                innerConnection.close();
            }
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isClosed() throws SQLException {
        // Example: after close hands the wrapper back to the pool, this is true even though
        // innerConnection is open; a physical connection that has dropped makes it true while the
        // wrapper is still checked out.
        return closed || innerConnection.isClosed();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            // The driver's statement comes from innerConnection, but the wrapper is given this
            // object, so it sees the pooled connection rather than the physical one.
            return new PreparedStatementWrapper(this, innerConnection.prepareStatement(sql), sql);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper is checked first: unwrap(Connection.class) or
        // unwrap(WrappedConnection.class) return this, and only types the wrapper does not
        // implement reach the driver's unwrap.
        return iface.isInstance(this) ? iface.cast(this) : innerConnection.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answers in the same order as unwrap: the wrapper's own types first, then the driver.
        return iface.isInstance(this) || innerConnection.isWrapperFor(iface);
    }

    public void abort(java.util.concurrent.Executor p0) throws SQLException {
        try {
            // Aborts the physical connection directly; the closed flag is left as it is, so
            // isClosed learns of the abort only from the driver.
            innerConnection.abort(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            innerConnection.clearWarnings();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void commit() throws SQLException {
        try {
            innerConnection.commit();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        try {
            return innerConnection.createArrayOf(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Blob createBlob() throws SQLException {
        try {
            return innerConnection.createBlob();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Clob createClob() throws SQLException {
        try {
            return innerConnection.createClob();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public NClob createNClob() throws SQLException {
        try {
            return innerConnection.createNClob();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        try {
            return innerConnection.createSQLXML();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Statement createStatement() throws SQLException {
        try {
            // Returns the driver's own Statement, not a wrapper, so SQLExceptions it throws later
            // do not pass intercept, and its getConnection gives the physical connection.
            return innerConnection.createStatement();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        try {
            return innerConnection.createStatement(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Statement createStatement(int p0, int p1) throws SQLException {
        try {
            return innerConnection.createStatement(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        try {
            return innerConnection.createStruct(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return innerConnection.getAutoCommit();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return innerConnection.getCatalog();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Properties getClientInfo() throws SQLException {
        try {
            return innerConnection.getClientInfo();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public String getClientInfo(String p0) throws SQLException {
        try {
            return innerConnection.getClientInfo(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return innerConnection.getHoldability();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return innerConnection.getMetaData();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            return innerConnection.getNetworkTimeout();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public String getSchema() throws SQLException {
        try {
            return innerConnection.getSchema();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return innerConnection.getTransactionIsolation();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Map getTypeMap() throws SQLException {
        try {
            return innerConnection.getTypeMap();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return innerConnection.getWarnings();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return innerConnection.isReadOnly();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isValid(int p0) throws SQLException {
        try {
            // Asks the driver only; the closed flag is not consulted, so a wrapper already closed
            // can still get true here.
            return innerConnection.isValid(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public String nativeSQL(String p0) throws SQLException {
        try {
            return innerConnection.nativeSQL(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        try {
            // Like createStatement, hands back the driver's own CallableStatement.
            return innerConnection.prepareCall(p0, p1, p2, p3);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        try {
            return innerConnection.prepareCall(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public CallableStatement prepareCall(String p0) throws SQLException {
        try {
            return innerConnection.prepareCall(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        try {
            // Unlike prepareStatement(String), this and the other overloads below return the
            // driver's statement without a PreparedStatementWrapper.
            return innerConnection.prepareStatement(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        try {
            return innerConnection.prepareStatement(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        try {
            return innerConnection.prepareStatement(p0, p1, p2, p3);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        try {
            return innerConnection.prepareStatement(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        try {
            return innerConnection.prepareStatement(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void releaseSavepoint(Savepoint p0) throws SQLException {
        try {
            innerConnection.releaseSavepoint(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void rollback() throws SQLException {
        try {
            innerConnection.rollback();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void rollback(Savepoint p0) throws SQLException {
        try {
            innerConnection.rollback(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setAutoCommit(boolean p0) throws SQLException {
        try {
            innerConnection.setAutoCommit(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setCatalog(String p0) throws SQLException {
        try {
            innerConnection.setCatalog(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        // No try block: intercept returns a plain SQLException, which this signature, declaring
        // only SQLClientInfoException, could not throw, so the driver's exception reaches the
        // caller as it is.
        innerConnection.setClientInfo(p0, p1);
    }

    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        innerConnection.setClientInfo(p0);
    }

    public void setHoldability(int p0) throws SQLException {
        try {
            innerConnection.setHoldability(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
        try {
            innerConnection.setNetworkTimeout(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setReadOnly(boolean p0) throws SQLException {
        try {
            innerConnection.setReadOnly(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            return innerConnection.setSavepoint();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public Savepoint setSavepoint(String p0) throws SQLException {
        try {
            return innerConnection.setSavepoint(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setSchema(String p0) throws SQLException {
        try {
            innerConnection.setSchema(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTransactionIsolation(int p0) throws SQLException {
        try {
            innerConnection.setTransactionIsolation(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTypeMap(Map p0) throws SQLException {
        try {
            innerConnection.setTypeMap(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }
}
