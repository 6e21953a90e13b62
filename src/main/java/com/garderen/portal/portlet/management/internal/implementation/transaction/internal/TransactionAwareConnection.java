package com.garderen.portal.portlet.management.internal.implementation.transaction.internal;

import com.garderen.portal.connectionpool.internal.wrapper.WrappedConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled connection lent to one transaction: auto-commit is off while the transaction holds it,
 * and the settings it came with are kept so TransactionAwareConnectionPool can restore them.
 */
final class TransactionAwareConnection extends WrappedConnection
{
    private final boolean oldAutoCommit;
    private final int oldTransactionIsolation;

    TransactionAwareConnection(Connection connection) throws SQLException
    {
        super(null, connection);
        oldAutoCommit = connection.getAutoCommit();
        oldTransactionIsolation = connection.getTransactionIsolation();
        connection.setAutoCommit(false);
    }

    Connection getUnderlyingConnection()
    {
        return innerConnection;
    }

    boolean getOldAutoCommit()
    {
        return oldAutoCommit;
    }

    int getOldTransactionIsolation()
    {
        return oldTransactionIsolation;
    }

    void transactionCommit() throws SQLException
    {
        innerConnection.commit();
    }

    void transactionRollback() throws SQLException
    {
        innerConnection.rollback();
    }
}
