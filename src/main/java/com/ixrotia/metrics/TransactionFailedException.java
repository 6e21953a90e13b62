package com.ixrotia.metrics;

/**
 * The TransactionFailedException is thrown when PersistedCRUDContentOperations cannot
 * execute the current transaction
 */
public class TransactionFailedException extends Exception {
    /**
     * Message should describe the transaction that failed to execute.
     */
    public TransactionFailedException(String message) {
        super(message);
    }
}
