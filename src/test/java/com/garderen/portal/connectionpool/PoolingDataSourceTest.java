/*
 * Builds a pool of one connection through the data source factory and checks two cases. A second
 * request to a full pool times out, and the connection that comes back is reused. A free
 * connection that has been broken is replaced. Connections are handed out as WrappedConnection, so
 * the tests compare the inner connections.
 */
package com.garderen.portal.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.garderen.portal.connectionpool.internal.wrapper.WrappedConnection;
import com.ixrotia.jdbc.internal.ExtendedDataSourceFactory;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Test;

/**
 * The pool that the portal's DataSourceFactory creates, on an in-memory HSQLDB database.
 */
public class PoolingDataSourceTest {

    private static ManagedDataSource createPool(String database) throws Exception {
        Properties props = new Properties();
        props.setProperty("driver", "org.hsqldb.jdbcDriver");
        // Each test names its own in-memory database, so the tests share no data.
        props.setProperty("url", "jdbc:hsqldb:mem:" + database);
        props.setProperty("user", "sa");
        props.setProperty("password", "");
        // A pool of one makes the second request wait; the timeout keeps that wait short.
        props.setProperty("poolsize", "1");
        props.setProperty("timeout", "200");
        return new ExtendedDataSourceFactory().createDataSource(props);
    }

    @Test
    public void fullPoolTimesOutAndAReturnedConnectionIsReused() throws Exception {
        ManagedDataSource pool = createPool("full");
        Connection first = pool.getConnection();
        try {
            // No connection becomes free, so the request ends in a TimeoutException.
            pool.getConnection();
            fail("a second connection from a pool of one");
        } catch (TimeoutException expected) {
        }
        Connection inner = ((WrappedConnection) first).getInnerConnection();
        first.close();
        Connection again = pool.getConnection();
        assertSame(inner, ((WrappedConnection) again).getInnerConnection());
        // Reuse did not grow the pool.
        assertEquals(1, pool.getPoolSize());
        again.close();
        pool.shutdown();
    }

    @Test
    public void brokenFreeConnectionIsReplaced() throws Exception {
        ManagedDataSource pool = createPool("broken");
        Connection first = pool.getConnection();
        Connection inner = ((WrappedConnection) first).getInnerConnection();
        first.close();
        // Closing the inner connection breaks it while the pool holds it as free.
        inner.close();
        Connection replacement = pool.getConnection();
        assertNotSame(inner, ((WrappedConnection) replacement).getInnerConnection());
        // The query shows the replacement is usable.
        replacement.createStatement().execute("SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS");
        replacement.close();
        pool.shutdown();
    }
}
