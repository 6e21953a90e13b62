package com.garderen.portal.connectionpool.internal;

import com.garderen.portal.connectionpool.DataSourceSettingsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of a pool, read from its properties: driver, url, user, password,
 * ldap_providerurl, initial_contextfactory, disabled, monitor, verifyReturns, poolsize,
 * lowerthreshold, timeout, lease and sleep (in milliseconds), commitOnClose and
 * connection_test_query. The alternates "alternate_statement_listener" and
 * "alternate_connection_tester" give the listener and the tester.
 */
public class ConnectionPoolSettings implements Cloneable {

    private String driver;
    private String url;
    private String user;
    private String password;
    private String ldapProviderURL;
    private String ldapInitialContextFactory;
    private boolean disabled;
    private boolean monitoring;
    private boolean verifyReturns;
    private boolean commitOnClose;
    private int maximumPoolSize;
    private int minimumPoolSize;
    private int connectionRetrievalTimeout;
    private long connectionLeaseDuration;
    private long unusedConnectionLifespan;
    private String connectionTestQuery;
    private StatementListener statementListener;
    private ConnectionTester connectionTester;

    public ConnectionPoolSettings(Properties props, Map alternates) throws DataSourceSettingsException {
        List errors = new ArrayList();
        driver = props.getProperty("driver");
        url = props.getProperty("url");
        user = props.getProperty("user");
        password = props.getProperty("password");
        ldapProviderURL = props.getProperty("ldap_providerurl");
        ldapInitialContextFactory = props.getProperty("initial_contextfactory");
        if (isEmpty(url)) {
            errors.add("No database url was given.");
        }
        if (isEmpty(driver) && !isUsingLDAP()) {
            errors.add("No JDBC driver was given.");
        }
        disabled = Boolean.valueOf(props.getProperty("disabled")).booleanValue();
        monitoring = Boolean.valueOf(props.getProperty("monitor")).booleanValue();
        verifyReturns = Boolean.valueOf(props.getProperty("verifyReturns")).booleanValue();
        commitOnClose = Boolean.valueOf(props.getProperty("commitOnClose")).booleanValue();
        maximumPoolSize = (int) number(props, "poolsize", 10, errors);
        minimumPoolSize = (int) number(props, "lowerthreshold", 0, errors);
        connectionRetrievalTimeout = (int) number(props, "timeout", 30000, errors);
        connectionLeaseDuration = number(props, "lease", 0, errors);
        unusedConnectionLifespan = number(props, "sleep", 0, errors);
        if (maximumPoolSize < 1) {
            errors.add("poolsize must be at least 1.");
        }
        connectionTestQuery = props.getProperty("connection_test_query");
        statementListener = (StatementListener) alternates.get("alternate_statement_listener");
        connectionTester = (ConnectionTester) alternates.get("alternate_connection_tester");
        if (!errors.isEmpty()) {
            throw new DataSourceSettingsException(errors);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    private static long number(Properties props, String key, long defaultValue, List errors) {
        String value = props.getProperty(key);
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            errors.add(key + " is not a number: " + value);
            return defaultValue;
        }
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean isUsingLDAP() {
        return !isEmpty(ldapProviderURL);
    }

    public String getLdapProviderURL() {
        return ldapProviderURL;
    }

    public String getLdapInitialContextFactory() {
        return ldapInitialContextFactory;
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public int getMinimumPoolSize() {
        return minimumPoolSize;
    }

    public int getConnectionRetrievalTimeout() {
        return connectionRetrievalTimeout;
    }

    public void setConnectionRetrievalTimeout(int timeout) {
        connectionRetrievalTimeout = timeout;
    }

    public long getConnectionLeaseDuration() {
        return connectionLeaseDuration;
    }

    public long getUnusedConnectionLifespan() {
        return unusedConnectionLifespan;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public boolean verifyAllConnections() {
        return verifyReturns;
    }

    public boolean isCommitOnClose() {
        return commitOnClose;
    }

    public String getConnectionTestQuery() {
        return connectionTestQuery;
    }

    public StatementListener getStatementListener() {
        return statementListener;
    }

    public ConnectionTester getConnectionTester() {
        return connectionTester;
    }

    public void setConnectionTester(ConnectionTester connectionTester) {
        this.connectionTester = connectionTester;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
