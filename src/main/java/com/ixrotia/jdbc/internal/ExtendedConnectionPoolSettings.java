/*
 * Extends the library's pool settings with two derived values. After the base class parses the
 * properties, the constructor opens one test connection to decide whether Oracle locators are
 * needed. It then reads a numbered list of excluded table names. ExtendedDataSourceFactory
 * consults isLocatorDisabled to pick the Oracle pooling data source.
 */
package com.ixrotia.jdbc.internal;

import com.garderen.portal.connectionpool.DataSourceSettingsException;
import com.garderen.portal.connectionpool.internal.BasicDataSource;
import com.garderen.portal.connectionpool.internal.ConnectionPoolSettings;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExtendedConnectionPoolSettings extends ConnectionPoolSettings {

    private static final LogWrapper LOG =
        new LogWrapper(
            ExtendedConnectionPoolSettings.extendedSettingsClass == null ?
            (extendedSettingsClass = loadClass("com.ixrotia.jdbc.internal.ExtendedConnectionPoolSettings")) : ExtendedConnectionPoolSettings.extendedSettingsClass,
            "com.ixrotia.portal.internal");

    private boolean disableLocators = false;
    /**
     * Holds table names in upper case.
     */
    private Set excludedTableSet = new HashSet();

    public ExtendedConnectionPoolSettings(Properties props, Map alternates)
    throws DataSourceSettingsException
    {
        super(props, alternates);
        // Runs after super so that getDriver, getURL and the credentials are already parsed.
        // Locators end up disabled unless disable_locators is false or absent and the database
        // reports itself as Oracle.
        disableLocators = !requiresLocators(props);
        populateExcludedTableList(props);
    }

    public boolean isLocatorDisabled()
    {
        return disableLocators;
    }

    private boolean requiresLocators(Properties props)
    {
        final boolean disableLocators;
        // This local shadows the field; a missing property defaults to false.
        disableLocators = StringUtils.parseBoolean(props.getProperty("disable_locators"), false);

        boolean required = false;
        BasicDataSource well = null;

        if (disableLocators) {
            return required;
        }

        try {
            // The LDAP variant also passes the provider URL and the initial context factory.
            if (isUsingLDAP()) {
                LOG.info("Creating a connection through LDAP");
                well = new BasicDataSource(
                    getDriver(),
                    getURL(),
                    getUser(),
                    getPassword(),
                    getLdapProviderURL(),
                    getLdapInitialContextFactory()
                );
            } else {
                LOG.info("Creating a regular connection");
                well = new BasicDataSource(
                    getDriver(),
                    getURL(),
                    getUser(),
                    getPassword()
                );
            }

            if (well != null) {
                Connection conn = null;
                try {
                    conn = well.getConnection();
                    String dbname = conn.getMetaData().getDatabaseProductName();
                    if (dbname.startsWith("Oracle")) {
                        required = true;
                    }
                } finally {
                    // The test connection is closed in every case, and errors from closing are
                    // ignored.
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e) {}
                    }
                }
            }
        } catch (SQLException e) {
            // An unreachable database is only logged; required stays false, so locators are
            // disabled.
            LOG.info("Can not get a connection to the database");
        }
        return required;
    }

    public ExtendedConnectionPoolSettings copy0()
    {
        try {
            // Any clone failure yields null rather than an exception.
            return (ExtendedConnectionPoolSettings)super.clone();
        }
        catch(Exception ex) {
            return null;
        }
    }

    private void populateExcludedTableList(Properties props)
    {
        int i = 0;
        // Reads excluded_table.0, excluded_table.1 and so on until the first missing or empty
        // entry. Example: entries 0=orders and 1=Items with 2 absent give {ORDERS, ITEMS}; if
        // entry 1 were missing, entry 2 would never be read.
        for(boolean hasMore = true; hasMore;) {
            String tableName = props.getProperty("excluded_table." + i);
            if(StringUtils.isEmpty(tableName))
                hasMore = false;
            else {
                excludedTableSet.add(tableName.toUpperCase());
                i++;
            }
        }
    }

    public Set getExcludedTableSet()
    {
        // Returns the live set, so changes made by callers alter these settings.
        return excludedTableSet;
    }
    
    static Class extendedSettingsClass;
    static Class loadClass(String className) {
        try {
	        return Class.forName(className);
        } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
