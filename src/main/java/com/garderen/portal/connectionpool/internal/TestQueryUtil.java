package com.garderen.portal.connectionpool.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Picks the query that tests a connection, from the product name of the database that the
 * settings (driver, url, user, password) reach.
 */
public final class TestQueryUtil {

    private TestQueryUtil() {
    }

    /**
     * @return the test query, or null when the database is not one this knows.
     * @throws SQLException when no connection can be opened with the settings.
     */
    public static String getTestQuery(Properties props) throws SQLException {
        Connection con = new BasicDataSource(props.getProperty("driver"), props.getProperty("url"),
                props.getProperty("user"), props.getProperty("password"),
                props.getProperty("ldap_providerurl"), props.getProperty("initial_contextfactory")).getConnection();
        try {
            String dbname = con.getMetaData().getDatabaseProductName();
            if (dbname.startsWith("Oracle")) {
                return "SELECT 1 FROM dual WHERE 1=2";
            } else if (dbname.startsWith("Microsoft SQL Server") || dbname.startsWith("Sybase")
                    || dbname.startsWith("Adaptive")) {
                return "SELECT DISTINCT 1 FROM sysusers";
            } else if (dbname.indexOf("DB2") != -1) {
                return "SELECT DISTINCT 1 FROM SYSCAT.TABLES";
            } else if (dbname.startsWith("HSQL")) {
                return "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS WHERE 1=2";
            }
            return null;
        } finally {
            con.close();
        }
    }
}
