/*
 * Singleton around the library's default connection pool that wraps each borrowed connection in a
 * TransactionAwareConnection and, when one comes back, resets the underlying connection's
 * auto-commit and isolation to the values the wrapper reports before handing it to the pool.
 * returnConnection and returnBadConnection accept only connections produced by getConnection,
 * because they cast back to the wrapper. A connection whose settings cannot be reset through
 * returnConnection is routed on to returnBadConnection.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction.internal;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;

public final class TransactionAwareConnectionPool
{
    
    private static final LogWrapper LOG =
        new LogWrapper(TransactionAwareConnectionPool.class,
            "com.garderen.portal.portlet.management.internal.implementation.transaction");
    
    private ConnectionPool cp = ConnectionPoolManager.getDefaultPool();
    
    private static TransactionAwareConnectionPool instance;
    
    /**
     * Throwing here leaves the static instance null, so getInstance never stores an object without
     * a pool and the next getInstance call tries again.
     */
    private TransactionAwareConnectionPool()
    {
        if (cp == null)
        {
            throw new NullPointerException("TransactionAwareConnectionPool." +
                "CONSTRUCTOR(){cp=NULL}Cannot retrieve default connection pool)" );
        }
    }

    public static synchronized TransactionAwareConnectionPool getInstance()
    {
        if (instance == null)
        {
            instance = new TransactionAwareConnectionPool();
        }
        return instance;
    }
    
    /** 
     * 
     * @see com.ixrotia.jdbc.ConnectionPool#getConnection()
     */
    public Connection getConnection() throws SQLException, TimeoutException
    {
        Connection c = cp.getConnection();
        if ( c == null )
        {
            throw new SQLException("TransactionAwareConnectionPool.getConnection()." +
                " Cannot retrieve a connection from the connection pool.");
        }
        // Every connection handed out is wrapped, which is what lets the return methods cast it
        // back and reach the underlying connection.
        return new TransactionAwareConnection(c);
    }

    /**
     * Restores the connection's original settings and returns it to the pool;
     * if restoring fails, the connection is returned as a bad connection.
     *
     * @param c The connection to return to the connection pool
     * Throws a NullPointerException if the connection is null.
     */
    public void returnConnection(Connection c)
    {
        if (c == null)
        {
            throw new NullPointerException("TransactionAwareConnectionPool.returnConnection(c=NULL)");
        }
        
        // A connection that did not come from getConnection fails this cast with
        // ClassCastException.
        TransactionAwareConnection tac = (TransactionAwareConnection) c;
        Connection underlyingConnection = tac.getUnderlyingConnection();
        Exception failure = null;
        try
        {
            // Resetting both settings before pooling keeps the next borrower from inheriting
            // whatever this user set on the connection.
            underlyingConnection.setAutoCommit(tac.getOldAutoCommit());
            underlyingConnection.setTransactionIsolation(tac.getOldTransactionIsolation());
        }
        catch (SQLException sqlex)
        {
            failure = sqlex;
        }
        finally
        {
            // Deciding in finally after recording the failure means the connection goes back to
            // the pool on both paths, as good or as bad.
            if (failure == null)
            {
                cp.returnConnection(underlyingConnection);
            }
            else
            {
                // The wrapper is passed on, so returnBadConnection tries the reset once more
                // before discarding.
                returnBadConnection(c);
            }
        }
    }

    public void returnBadConnection(Connection c)
    {
        if (c == null)
        {
            throw new NullPointerException("TransactionAwareConnectionPool.returnConnection(c=NULL)");
        }
        
        TransactionAwareConnection tac = (TransactionAwareConnection) c;
        Connection underlyingConnection = tac.getUnderlyingConnection();
        try
        {
            underlyingConnection.setAutoCommit(tac.getOldAutoCommit());
            underlyingConnection.setTransactionIsolation(tac.getOldTransactionIsolation());
        }
        catch (SQLException sqlex)
        {
            // Here a failed reset is only logged, since the connection is handed back as bad
            // either way.
            LOG.warning(sqlex);
        }
        cp.returnBadConnection(underlyingConnection);
    }
}
