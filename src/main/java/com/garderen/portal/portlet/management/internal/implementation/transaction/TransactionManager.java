/*
 * Lazily created singleton whose getTransaction returns a new TransactionFacade on every call;
 * facades used on the same thread share that thread's one underlying transaction.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction;

import com.garderen.portal.portlet.management.internal.implementation.transaction.internal.TransactionFacade;

public final class TransactionManager
{

    private static TransactionManager instance = null;

    public static synchronized TransactionManager getInstance()
    {
        return instance == null ? (instance = new TransactionManager()) : instance;
    }

    public Transaction getTransaction()
    {
        return new TransactionFacade();
    }

}
