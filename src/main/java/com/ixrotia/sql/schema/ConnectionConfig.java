/*
 * Carries the connection settings and schema file for one database as mutable fields. Equality
 * compares url, driver, user and password, null-aware, and leaves out the schema path. The hash
 * uses the url alone, so it stays consistent with equals.
 */
package com.ixrotia.sql.schema;

/**
 * How TableInstaller reaches one database (JDBC url, driver, user, password), and the schema
 * file of the tables it installs there. Two configurations are equal when they reach the same
 * database as the same user.
 */
public class ConnectionConfig {

    private String url;

    private String driver;

    private String user;

    private String password;

    /**
     * Not set by the constructor and not part of equals, so two configs differing only in schema
     * file count as equal.
     */
    private String schemaPath;

    public ConnectionConfig(String url, String driver, String user, String password) {
        this.url = url;
        this.driver = driver;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSchemaPath() {
        return schemaPath;
    }

    public void setSchemaPath(String schemaPath) {
        this.schemaPath = schemaPath;
    }

    public boolean equals(Object other) {
        if (!(other instanceof ConnectionConfig)) {
            return false;
        }
        ConnectionConfig config = (ConnectionConfig) other;
        // Each pair goes through same, so two null values match but a null and a non-null value
        // never do.
        return same(url, config.url) && same(driver, config.driver) && same(user, config.user)
                && same(password, config.password);
    }

    public int hashCode() {
        // Hashing the url alone stays consistent with equals, since equal configs always have
        // equal urls; a null url hashes to 0.
        return url == null ? 0 : url.hashCode();
    }

    private static boolean same(String a, String b) {
        // For example, same(null, null) is true, same(null, "a") is false, and same("a", "a")
        // compares with equals.
        return a == null ? b == null : a.equals(b);
    }
}
