package com.garderen.portal.connectionpool.internal.wrapper;

import com.garderen.portal.connectionpool.internal.StatementListener;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement prepared on a pooled connection: getConnection gives the wrapper, the pool's
 * statement listener hears of its creation and executions, and each SQLException passes the
 * pool's OperationInterceptor.
 */
public class PreparedStatementWrapper implements PreparedStatement {

    protected final WrappedConnection connection;

    protected final PreparedStatement innerStatement;

    protected final String sql;

    private final StatementListener listener;

    /** Rows added since the last executeBatch or clearBatch. */
    private int batched;

    public PreparedStatementWrapper(WrappedConnection connection, PreparedStatement statement, String sql) {
        this.connection = connection;
        this.innerStatement = statement;
        this.sql = sql;
        this.listener = connection.pool == null ? null : connection.pool.getSettings().getStatementListener();
        if (listener != null) {
            listener.create(sql);
        }
    }

    private void executed() {
        if (listener != null) {
            listener.execute(sql);
        }
    }

    protected SQLException intercept(SQLException e) {
        return connection.intercept(e);
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() throws SQLException {
        try {
            innerStatement.close();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : innerStatement.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || innerStatement.isWrapperFor(iface);
    }

    public void addBatch() throws SQLException {
        try {
            innerStatement.addBatch();
            batched++;
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void addBatch(String p0) throws SQLException {
        try {
            innerStatement.addBatch(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void cancel() throws SQLException {
        try {
            innerStatement.cancel();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void clearBatch() throws SQLException {
        try {
            innerStatement.clearBatch();
            batched = 0;
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void clearParameters() throws SQLException {
        try {
            innerStatement.clearParameters();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            innerStatement.clearWarnings();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            innerStatement.closeOnCompletion();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean execute() throws SQLException {
        try {
            executed();
            return innerStatement.execute();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean execute(String p0, int[] p1) throws SQLException {
        try {
            return innerStatement.execute(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean execute(String p0, String[] p1) throws SQLException {
        try {
            return innerStatement.execute(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean execute(String p0, int p1) throws SQLException {
        try {
            return innerStatement.execute(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean execute(String p0) throws SQLException {
        try {
            return innerStatement.execute(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    /**
     * An empty batch updates nothing, as JDBC has it (HSQLDB 2 refuses to execute one).
     */
    public int[] executeBatch() throws SQLException {
        try {
            executed();
            if (batched == 0) {
                return new int[0];
            }
            batched = 0;
            return innerStatement.executeBatch();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ResultSet executeQuery() throws SQLException {
        try {
            executed();
            return innerStatement.executeQuery();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ResultSet executeQuery(String p0) throws SQLException {
        try {
            return innerStatement.executeQuery(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            executed();
            return innerStatement.executeUpdate();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int executeUpdate(String p0, int[] p1) throws SQLException {
        try {
            return innerStatement.executeUpdate(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int executeUpdate(String p0, String[] p1) throws SQLException {
        try {
            return innerStatement.executeUpdate(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int executeUpdate(String p0, int p1) throws SQLException {
        try {
            return innerStatement.executeUpdate(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int executeUpdate(String p0) throws SQLException {
        try {
            return innerStatement.executeUpdate(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return innerStatement.getFetchDirection();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return innerStatement.getFetchSize();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            return innerStatement.getGeneratedKeys();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return innerStatement.getMaxFieldSize();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return innerStatement.getMaxRows();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            return innerStatement.getMetaData();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean getMoreResults() throws SQLException {
        try {
            return innerStatement.getMoreResults();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean getMoreResults(int p0) throws SQLException {
        try {
            return innerStatement.getMoreResults(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            return innerStatement.getParameterMetaData();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return innerStatement.getQueryTimeout();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        try {
            return innerStatement.getResultSet();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return innerStatement.getResultSetConcurrency();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return innerStatement.getResultSetHoldability();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return innerStatement.getResultSetType();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return innerStatement.getUpdateCount();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return innerStatement.getWarnings();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return innerStatement.isCloseOnCompletion();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return innerStatement.isClosed();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return innerStatement.isPoolable();
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setArray(int p0, Array p1) throws SQLException {
        try {
            innerStatement.setArray(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            innerStatement.setAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            innerStatement.setAsciiStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setAsciiStream(int p0, InputStream p1) throws SQLException {
        try {
            innerStatement.setAsciiStream(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBigDecimal(int p0, BigDecimal p1) throws SQLException {
        try {
            innerStatement.setBigDecimal(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            innerStatement.setBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
        try {
            innerStatement.setBinaryStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBinaryStream(int p0, InputStream p1) throws SQLException {
        try {
            innerStatement.setBinaryStream(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBlob(int p0, InputStream p1, long p2) throws SQLException {
        try {
            innerStatement.setBlob(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBlob(int p0, InputStream p1) throws SQLException {
        try {
            innerStatement.setBlob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBlob(int p0, Blob p1) throws SQLException {
        try {
            innerStatement.setBlob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBoolean(int p0, boolean p1) throws SQLException {
        try {
            innerStatement.setBoolean(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setByte(int p0, byte p1) throws SQLException {
        try {
            innerStatement.setByte(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setBytes(int p0, byte[] p1) throws SQLException {
        try {
            innerStatement.setBytes(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setCharacterStream(int p0, Reader p1, int p2) throws SQLException {
        try {
            innerStatement.setCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            innerStatement.setCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            innerStatement.setCharacterStream(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            innerStatement.setClob(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setClob(int p0, Reader p1) throws SQLException {
        try {
            innerStatement.setClob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setClob(int p0, Clob p1) throws SQLException {
        try {
            innerStatement.setClob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setCursorName(String p0) throws SQLException {
        try {
            innerStatement.setCursorName(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setDate(int p0, Date p1, Calendar p2) throws SQLException {
        try {
            innerStatement.setDate(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setDate(int p0, Date p1) throws SQLException {
        try {
            innerStatement.setDate(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setDouble(int p0, double p1) throws SQLException {
        try {
            innerStatement.setDouble(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setEscapeProcessing(boolean p0) throws SQLException {
        try {
            innerStatement.setEscapeProcessing(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setFetchDirection(int p0) throws SQLException {
        try {
            innerStatement.setFetchDirection(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setFetchSize(int p0) throws SQLException {
        try {
            innerStatement.setFetchSize(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setFloat(int p0, float p1) throws SQLException {
        try {
            innerStatement.setFloat(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setInt(int p0, int p1) throws SQLException {
        try {
            innerStatement.setInt(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setLong(int p0, long p1) throws SQLException {
        try {
            innerStatement.setLong(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setMaxFieldSize(int p0) throws SQLException {
        try {
            innerStatement.setMaxFieldSize(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setMaxRows(int p0) throws SQLException {
        try {
            innerStatement.setMaxRows(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        try {
            innerStatement.setNCharacterStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNCharacterStream(int p0, Reader p1) throws SQLException {
        try {
            innerStatement.setNCharacterStream(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNClob(int p0, Reader p1, long p2) throws SQLException {
        try {
            innerStatement.setNClob(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNClob(int p0, Reader p1) throws SQLException {
        try {
            innerStatement.setNClob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNClob(int p0, NClob p1) throws SQLException {
        try {
            innerStatement.setNClob(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNString(int p0, String p1) throws SQLException {
        try {
            innerStatement.setNString(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNull(int p0, int p1, String p2) throws SQLException {
        try {
            innerStatement.setNull(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setNull(int p0, int p1) throws SQLException {
        try {
            innerStatement.setNull(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
        try {
            innerStatement.setObject(p0, p1, p2, p3);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setObject(int p0, Object p1, int p2) throws SQLException {
        try {
            innerStatement.setObject(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setObject(int p0, Object p1) throws SQLException {
        try {
            innerStatement.setObject(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setPoolable(boolean p0) throws SQLException {
        try {
            innerStatement.setPoolable(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setQueryTimeout(int p0) throws SQLException {
        try {
            innerStatement.setQueryTimeout(p0);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setRef(int p0, Ref p1) throws SQLException {
        try {
            innerStatement.setRef(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setRowId(int p0, RowId p1) throws SQLException {
        try {
            innerStatement.setRowId(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setSQLXML(int p0, SQLXML p1) throws SQLException {
        try {
            innerStatement.setSQLXML(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setShort(int p0, short p1) throws SQLException {
        try {
            innerStatement.setShort(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setString(int p0, String p1) throws SQLException {
        try {
            innerStatement.setString(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTime(int p0, Time p1, Calendar p2) throws SQLException {
        try {
            innerStatement.setTime(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTime(int p0, Time p1) throws SQLException {
        try {
            innerStatement.setTime(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTimestamp(int p0, Timestamp p1, Calendar p2) throws SQLException {
        try {
            innerStatement.setTimestamp(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setTimestamp(int p0, Timestamp p1) throws SQLException {
        try {
            innerStatement.setTimestamp(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setURL(int p0, URL p1) throws SQLException {
        try {
            innerStatement.setURL(p0, p1);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }

    public void setUnicodeStream(int p0, InputStream p1, int p2) throws SQLException {
        try {
            innerStatement.setUnicodeStream(p0, p1, p2);
        } catch (SQLException e) {
            throw intercept(e);
        }
    }
}
