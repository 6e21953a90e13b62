package com.garderen.portal.connectionpool;

import javax.sql.DataSource;

/**
 * A pooling data source that the portal sizes and shuts down. Its getConnection throws
 * TimeoutException when no connection frees up in time.
 */
public interface ManagedDataSource extends DataSource {

    /**
     * @return the number of physical connections the pool holds.
     */
    int getPoolSize();

    /**
     * Closes the free connections; connections in use are closed when they are returned.
     */
    void shutdown();
}
