/*
 * Builds pooled and non-pooled data sources from properties. createDataSource takes a prebuilt
 * settings object from the alternates map when one is present, and otherwise builds
 * ExtendedConnectionPoolSettings. It picks the Oracle pooling data source only for extended
 * settings with locators enabled, and it installs ConnectionDownInterceptor so that connection
 * failures surface as ConnectionError.
 */
package com.ixrotia.jdbc.internal;

import com.ixrotia.jdbc.internal.wrapper.oracle.OraclePoolingDataSource;
import com.garderen.portal.connectionpool.DataSourceFactory;
import com.garderen.portal.connectionpool.ManagedDataSource;
import com.garderen.portal.connectionpool.internal.BasicDataSource;
import com.garderen.portal.connectionpool.internal.ConnectionPoolSettings;
import com.garderen.portal.connectionpool.internal.PoolingDataSource;
import com.garderen.portal.connectionpool.internal.TestQueryUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class ExtendedDataSourceFactory implements DataSourceFactory {

    public ExtendedDataSourceFactory() { }

    public ManagedDataSource createDataSource(final Properties props)
        throws SQLException {
        // With no alternates, the settings are always built from props.
        return createDataSource(props, Collections.EMPTY_MAP);
    }

    public ManagedDataSource createDataSource(final Properties props, final Map alternates)
        throws SQLException {
        PoolingDataSource dataSource = null;

        final ConnectionPoolSettings settings;

        // When the settings object is supplied, props are never read, so ConnectionPoolImpl can
        // pass null.
        if (alternates.containsKey("alternate_settings_object")) {
            settings = (ConnectionPoolSettings)alternates.get("alternate_settings_object");
        } else {
            if (!props.containsKey("connection_test_query"))
            {
                // Writes a derived test query into the caller's Properties when none is given,
                // before the settings read them.
                props.setProperty("connection_test_query", TestQueryUtil.getTestQuery(props));
            }
        	settings = new ExtendedConnectionPoolSettings(props, alternates);
        }

		
		
        // Settings of any other class, such as a plain ConnectionPoolSettings passed in
        // alternates, get the generic PoolingDataSource.
        if(settings instanceof ExtendedConnectionPoolSettings && !((ExtendedConnectionPoolSettings)settings).isLocatorDisabled()) {
            dataSource = new OraclePoolingDataSource((ExtendedConnectionPoolSettings)settings);
        } else {
            dataSource = new PoolingDataSource(settings);
        }

        //turn connection failures into ConnectionError
        dataSource.setOperationInterceptor(new ConnectionDownInterceptor());
		
        return dataSource;
    }

    public DataSource createNonPooledDataSource(final Properties props)
        throws SQLException {

        String ldapUrl = props.getProperty("ldap_providerurl");
        // A non-empty ldap_providerurl selects the LDAP constructor together with
        // initial_contextfactory; an absent or empty one yields a source that connects directly
        // through the driver.
        if (ldapUrl != null && ldapUrl.length() > 0) {
            return new BasicDataSource(
                        props.getProperty("driver"),
                        props.getProperty("url"),
                        props.getProperty("user"),
                        props.getProperty("password"),
                        props.getProperty("ldap_providerurl"),
                        props.getProperty("initial_contextfactory")
                    );
        } else {
            return new BasicDataSource(
                        props.getProperty("driver"),
                        props.getProperty("url"),
                        props.getProperty("user"),
                        props.getProperty("password")
                    );
        }

    }
}
