/*
 * Runs one transaction's state machine over a single pooled connection that is fetched on first
 * use. begin() moves the status to ACTIVE, and setToRollback or setToCorrupt then mark it. end()
 * commits an ACTIVE transaction or rolls back a marked one, hands the connection back to
 * TransactionAwareConnectionPool and leaves the status INACTIVE, so the same object can begin
 * again. getConnection works only while ACTIVE and fetches at most one connection per begin/end
 * cycle.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction.internal;

import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionStatus;

import java.sql.Connection;
import java.sql.SQLException;

public final class TransactionImpl implements Transaction
{
    /**
     * Starts INACTIVE. COMMITTED and ROLLEDBACK exist only inside end(), because every normal
     * return from end() resets the status to INACTIVE.
     */
    private TransactionStatus status = TransactionStatus.INACTIVE;
    /**
     * Null until the first getConnection() of a cycle and set back to null by end(). The same
     * connection is returned to every caller in between.
     */
    private TransactionAwareConnection tac;

    public TransactionImpl() {}

    public Connection getConnection() throws SQLException, TimeoutException
    {
        if (status != TransactionStatus.ACTIVE)
        {
            throw new IllegalStateException("TransactionImpl.getConnection()." +
                " begin() must be called before getConnection().");
        }

        // Fetched once and cached, so repeated calls within one transaction share the connection
        // and its uncommitted work.
        if (tac == null)
        {
           tac = (TransactionAwareConnection)
               TransactionAwareConnectionPool.getInstance().getConnection();
        }
        
        // Covers the pool handing back null, so the caller gets a SQLException rather than a null
        // connection.
        if (tac == null)
        {
            throw new SQLException("TransactionImpl.getConnection(){tac==NULL}" +
                " Could not retrieve a connection from the Connection Pool.");
        }
        return tac;
    }
    
    public TransactionStatus getStatus()
    {
        return status;
    }
    
    public void begin()
    {
        // Calling begin() while ACTIVE or marked is allowed and sets ACTIVE. This turns a
        // MARKED_ROLLBACK or MARKED_CORRUPT transaction back into one that will commit.
        if (status == TransactionStatus.COMMITTED
            || status == TransactionStatus.ROLLEDBACK)
        {
            throw new IllegalStateException("TransactionImpl.begin()." +
                " begin() cannot be called in COMMITTED or ROLLEDBACK transaction status.");
        }
        else
        {
            status = TransactionStatus.ACTIVE;
        }
    }
    
    public void end()
    {
        if (status == TransactionStatus.ACTIVE
            || status == TransactionStatus.MARKED_ROLLBACK
            || status == TransactionStatus.MARKED_CORRUPT)
        {
            // If no connection was ever fetched, there is nothing to commit or roll back, and
            // control falls through to the reset below without touching the pool.
            if (status == TransactionStatus.ACTIVE && tac != null)
            {
                try
                {
                    // Status becomes COMMITTED only after a successful commit; on failure the status
                    // is reset to INACTIVE and the failure is thrown to the caller.
                    tac.transactionCommit();
                    status = TransactionStatus.COMMITTED;
                    TransactionAwareConnectionPool.getInstance().returnConnection(tac);
                }
                catch (SQLException sqlex)
                {
                    TransactionAwareConnectionPool.getInstance().returnBadConnection(tac);
                    status = TransactionStatus.INACTIVE;
                    tac = null;
                    throw new RuntimeException("TransactionImpl.end()." +
                        " The commit failed.", sqlex);
                }
            }

            // A failed rollback still hands the connection back as bad and swallows the
            // SQLException, so end() returns normally.
            if (status == TransactionStatus.MARKED_ROLLBACK && tac != null)
            {
                try
                {
                    tac.transactionRollback();
                    status = TransactionStatus.ROLLEDBACK;
                    TransactionAwareConnectionPool.getInstance().returnConnection(tac);
                }
                catch (SQLException sqlex)
                {
                    TransactionAwareConnectionPool.getInstance().returnBadConnection(tac);
                }
            }

            // Here the connection always goes back through returnBadConnection, whether the
            // rollback succeeds or fails.
            if (status == TransactionStatus.MARKED_CORRUPT && tac != null)
            {
                try
                {
                    tac.transactionRollback();
                    status = TransactionStatus.ROLLEDBACK;
                    TransactionAwareConnectionPool.getInstance().returnBadConnection(tac);
                }
                catch (SQLException sqlex)
                {
                    TransactionAwareConnectionPool.getInstance().returnBadConnection(tac);
                }
            }
            // Every non-throwing path ends here with the status INACTIVE and the connection
            // reference dropped, so begin() can start a new cycle. Example: ACTIVE with a
            // connection commits, becomes COMMITTED, and then becomes INACTIVE here.
            status = TransactionStatus.INACTIVE;
            tac = null;
        }
        else
        {
            throw new IllegalStateException("TransactionImpl.end()." +
                " end() can only be called in either ACTIVE, MARKED_ROLLEDBACK or MARKED_CORRUPT transaction status.");
        }
    }
    
    public void setToRollback()
    {
        // Marking works only from ACTIVE, so marking twice, or marking for corruption after a
        // rollback mark, throws.
        if (status == TransactionStatus.ACTIVE)
        {
            status = TransactionStatus.MARKED_ROLLBACK;
        }
        else
        {
            throw new IllegalStateException("TransactionImpl.setToRollback()." +
                " setToRollback() can only be called in ACTIVE transaction status.");
        }
    }
    
    public void setToCorrupt()
    {
        if (status == TransactionStatus.ACTIVE)
        {
            status = TransactionStatus.MARKED_CORRUPT;
        }
        else
        {
            throw new IllegalStateException("TransactionImpl.setToCorrupt()." +
                " setToCorrupt() can only be called in ACTIVE transaction status.");
        }
    }

}
