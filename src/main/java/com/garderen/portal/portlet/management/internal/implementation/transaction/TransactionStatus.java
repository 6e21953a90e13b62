/*
 * Enumeration of transaction states as distinct constant instances that callers compare by
 * reference; ACTIVE marks work in progress, the two MARKED states request rollback or discard at
 * end, and COMMITTED and ROLLEDBACK record outcomes.
 */
package com.garderen.portal.portlet.management.internal.implementation.transaction;

public final class TransactionStatus
{
    
    public static final TransactionStatus INACTIVE =
        new TransactionStatus();
    
    public static final TransactionStatus ACTIVE =
        new TransactionStatus();
    
    public static final TransactionStatus COMMITTED =
        new TransactionStatus();
    
    public static final TransactionStatus ROLLEDBACK =
        new TransactionStatus();
    
    public static final TransactionStatus MARKED_ROLLBACK =
        new TransactionStatus();
    
    public static final TransactionStatus MARKED_CORRUPT =
        new TransactionStatus();

}
