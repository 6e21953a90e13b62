/*
 * Routes every Transaction call on a thread to one TransactionImpl kept in a static ThreadLocal,
 * so nested code that makes its own facade joins the transaction an outer facade began. The first
 * facade whose begin() finds the slot empty creates the transaction and becomes its owner. Only
 * that facade's end() finishes the transaction and clears the slot, and end() on any other facade
 * does nothing. getConnection, setToRollback and setToCorrupt need a prior begin() on the thread,
 * while getStatus reports INACTIVE instead.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction.internal;

import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionStatus;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Shares one transaction per thread; the facade that began it owns and ends it.
 */
public final class TransactionFacade implements Transaction
{

    /**
     * Static, so every facade on one thread sees the same slot, while each other thread sees its
     * own slot, which starts out null.
     */
    private static ThreadLocal threadLocalTransaction = new ThreadLocal();

    /**
     * This flag is kept on the instance, not per thread, so it describes whichever thread last
     * called begin() on this facade with an empty slot.
     */
    private boolean owner = false;

    public TransactionFacade()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#begin()
     */
    public void begin()
    {
        Transaction transaction =
            (Transaction) threadLocalTransaction.get();
    
        // An empty slot means no transaction is running on this thread. A second begin() on the
        // owner, or begin() on a nested facade, reuses the stored transaction and only calls its
        // begin() again.
        if (transaction == null)
        {
            transaction = new TransactionImpl();
            threadLocalTransaction.set(transaction);
            this.owner = true;
        }
    
        transaction.begin();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#getConnection()
     */
    public Connection getConnection() throws SQLException, TimeoutException
    {
        Transaction transaction =
            (Transaction) threadLocalTransaction.get();
        // Fails fast when the thread has no transaction instead of reaching the pool. The
        // connection returned is the one the shared transaction holds, so every facade on the
        // thread gets the same one.
        if (transaction == null)
        {
            throw new IllegalStateException("TransactionFacade.getConection()." +
                " Cannot be called without calling begin() first.");
        }
    
        return transaction.getConnection();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#end()
     */
    public void end()
    {
        // Non-owners return without effect, so an inner facade's end() leaves the outer
        // transaction open, and the commit or rollback happens only when the owner ends.
        if (owner)
        {
            Transaction transaction =
                (Transaction) threadLocalTransaction.get();
            try
            {
                transaction.end();
            }
            finally
            {
                // Clearing the thread slot lets the next begin() on this thread start a fresh
                // transaction, even when end() failed.
                threadLocalTransaction.set(null);
                owner = false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#setToRollback()
     */
    public void setToRollback()
    {
        Transaction transaction =
            (Transaction) threadLocalTransaction.get();
        if (transaction == null)
        {
            throw new IllegalStateException("TransactionFacade.setToRollback()." +
                " Cannot be called without calling begin() first.");
        }
    
        transaction.setToRollback();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#setToCorrupt()
     */
    public void setToCorrupt()
    {
        Transaction transaction =
            (Transaction) threadLocalTransaction.get();
        if (transaction == null)
        {
            throw new IllegalStateException("TransactionFacade.setToCorrupt()." +
                " Cannot be called without calling begin() first.");
        }
    
        transaction.setToCorrupt();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction#getStatus()
     */
    public TransactionStatus getStatus()
    {
        Transaction transaction =
            (Transaction) threadLocalTransaction.get();
        if (transaction == null)
        {
            // A thread with no transaction reads as INACTIVE, which is the same status a fresh or
            // ended TransactionImpl reports.
            return TransactionStatus.INACTIVE;
        }
    
        return transaction.getStatus();
    }

}
