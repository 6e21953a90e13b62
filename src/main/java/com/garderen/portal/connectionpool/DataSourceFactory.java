package com.garderen.portal.connectionpool;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Creates the portal's data sources; served under CONTEXT_URI.
 */
public interface DataSourceFactory {

    public static final String CONTEXT_URI = "com.garderen.portal.connectionpool.DataSourceFactory";

    /**
     * @param props the pool settings (driver, url, user, password, poolsize, timeout...).
     */
    ManagedDataSource createDataSource(Properties props) throws SQLException;

    /**
     * @param alternates objects that replace settings read from <code>props</code>, such as
     * "alternate_settings_object".
     */
    ManagedDataSource createDataSource(Properties props, Map alternates) throws SQLException;

    DataSource createNonPooledDataSource(Properties props) throws SQLException;
}
