package com.garderen.portal.connectionpool.internal;

/**
 * The per-connection monitoring of the older pool API; connections are numbered from 0.
 */
public interface DeprecatedPoolFunctionality {

    /**
     * @return ConnectionPool.STATE_FREE (1) or STATE_BUSY (2).
     */
    int getConnectionState(int connectionNumber);

    long getConnectionLastUsed(int connectionNumber);

    /**
     * @return when the current lease of the connection ends, or 0 when it is free or has no
     * lease.
     */
    long getConnectionLease(int connectionNumber);

    void setSensitiveLeaseMonitoring(boolean sensitive);
}
