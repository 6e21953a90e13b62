/*
 * Contract for a JDBC connection pool: connections are taken with getConnection, optionally with a
 * timeout and lease, and handed back by returnConnection or returnBadConnection. Pool size and
 * per-index state, last use and lease getters let callers inspect slots; STATE_ constants name the
 * states.
 */
package com.ixrotia.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionPool
{

    /**
     * Connection status indicator for "free" connections.
     */
    public final static int STATE_FREE = 1;

    /**
     * Connection status indicator for "busy" connections.
     */
    public final static int STATE_BUSY = 2;

    /**
     * Connection status indicator for "asleep" connections.
     */
    public final static int STATE_ASLEEP = 3;

    Connection getConnection() throws SQLException, TimeoutException;

    Connection getConnection(long timeout) throws SQLException, TimeoutException;

    Connection getConnection(long timeout, long lease) throws SQLException, TimeoutException;

    void returnConnection(Connection connection);
    
    void returnBadConnection(Connection connection);

    int getPoolSize();

    int getConnectionState(int index);

    long getConnectionLastUsed(int index);

    long getConnectionLease(int index);

    ConnectionPoolConfiguration getConfiguration();
}
