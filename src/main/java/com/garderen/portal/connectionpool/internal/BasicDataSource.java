/*
 * Opens connections without pooling, each time with the credentials given or those stored at
 * construction. When an LDAP provider URL is set, the url field is a JNDI name: a DataSource is
 * looked up under it, and the connection is asked of that source. Otherwise the named JDBC driver
 * class is loaded, if any, and DriverManager opens the connection from the url. Naming and
 * driver-loading failures come out as SQLException, with the first failure as cause.
 */
package com.garderen.portal.connectionpool.internal;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A data source without pooling: each getConnection opens a new physical connection, through the
 * JDBC driver, or through the data source that an LDAP directory holds under the URL.
 */
public class BasicDataSource implements DataSource {

    private final String driver;
    private final String url;
    private final String user;
    private final String password;
    /**
     * A null or empty value makes getConnection use DriverManager; any other value turns url into
     * a JNDI name.
     */
    private final String ldapProviderURL;
    private final String initialContextFactory;
    private PrintWriter logWriter;
    private int loginTimeout;

    public BasicDataSource(String driver, String url, String user, String password) {
        // Without LDAP settings, every connection goes through DriverManager.
        this(driver, url, user, password, null, null);
    }

    public BasicDataSource(String driver, String url, String user, String password,
                           String ldapProviderURL, String initialContextFactory) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.ldapProviderURL = ldapProviderURL;
        this.initialContextFactory = initialContextFactory;
    }

    public Connection getConnection() throws SQLException {
        // Uses the user and password given at construction.
        return getConnection(user, password);
    }

    public Connection getConnection(String username, String pwd) throws SQLException {
        if (ldapProviderURL != null && ldapProviderURL.length() > 0) {
            Hashtable env = new Hashtable();
            env.put(Context.PROVIDER_URL, ldapProviderURL);
            // With no factory named, InitialContext picks one from the JNDI system properties or
            // jndi.properties.
            if (initialContextFactory != null) {
                env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
            }
            try {
                // A new InitialContext and lookup are made on every call, so no found source is
                // kept between calls.
                DataSource source = (DataSource) new InitialContext(env).lookup(url);
                return source.getConnection(username, pwd);
            } catch (NamingException e) {
                SQLException sqle = new SQLException("Data source " + url + " not found at " + ldapProviderURL + ".");
                sqle.initCause(e);
                throw sqle;
            }
        }
        // A null or empty driver skips loading and relies on drivers already registered with
        // DriverManager.
        if (driver != null && driver.length() > 0) {
            try {
                // Loading the class runs its static initialiser, by which a JDBC driver registers
                // itself with DriverManager.
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                SQLException sqle = new SQLException("JDBC driver " + driver + " not found.");
                sqle.initCause(e);
                throw sqle;
            }
        }
        return DriverManager.getConnection(url, username, pwd);
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Wraps nothing else: only an interface or class this object is itself, such as
        // DataSource, is returned.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
