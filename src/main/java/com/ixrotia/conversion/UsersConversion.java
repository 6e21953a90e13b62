package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.DB2Connection;
import com.ixrotia.sql.adapters.SybaseConnection;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * 
 * Due to the support of multiple authentication modules, all entries in the Users table
 * with a password must have its credentials duplicated in the Accounts table.
 * 
 * When upgrading from different versions of the portal, the Accounts table may not contain
 * the login credentials for users in the Users table.  In order to keep the two tables
 * in sync, this class will go through the following tasks to get all valid users into
 * the Authentication System.
 * 1. In an upgraded system, the unique_id column inserted in the Users table will 
 * be null.  To populate this column, there will be an update where unique_id gets 
 * set to the user_id (as a hex string if the user_id is a number).
 * 2. If the Accounts table is empty, all the relevant information from the Users
 * table will be inserted into the Accounts table. 
 * 
 */
public class UsersConversion implements Upgradable {

    private static final LogWrapper LOG = new LogWrapper(UsersConversion.class, "com.ixrotia.conversion");
    
    private String dbType;
    private Connection connection;
    private ConnectionPool connectionPool;
    private SQLSchemaMap userSchemaMap;

    /**
     * Main method...
     */
    public static void main (String args[]) throws Exception {

        // create a conversion and hit upgrade.  easy peesy.
        LogConfiguration.getInstance().setEcho(true);
        UsersConversion uc = null;
        if (args.length > 0) {
            uc = new UsersConversion(args[0]);
        } else {
            uc = new UsersConversion();
        }
        try {
            boolean success = uc.upgrade("", "");
            System.out.println("Done!");
            System.exit(success ? 0 : 1);
        } catch (Exception e) {
            LOG.error("[Conversion] UsersConversion.main Error converting users to current version.", e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    
    /**
     * An empty properties file name falls back to the default properties. Props are loaded before
     * the Users schema map is fetched.
     */
    public UsersConversion(String propertiesFile) {
        // load the given properties file, or the default properties when none is given
        if (!StringUtils.isEmpty(propertiesFile)) {
            Props.load(propertiesFile);
        } else {
            Props.load();
        }
        // Every table and column name used in the SQL below comes from this map, so it must be set
        // before upgrade runs.
        userSchemaMap = SQLDictionary.getInstance().getSchemaMap("Users");
    }
    
    public UsersConversion() {
        this("");
    }

    /**
     * upgrade()
     * 
     * Insure the database is updated to the most current version.
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {

        // The version arguments are not used here. Any exception from convertUsers is logged and
        // returned as false, never rethrown, and the pause below runs either way.
        boolean success = false;
        try {
            convertUsers();
            success = true;
        } catch (Exception e) {
            LOG.error("[Conversion] UsersConversion.upgrade: conversion failed.", e);
            success = false;
        }

        // give time for all sql threads to clean up...
        System.out.println("\nCleaning up SQL threads before exiting....");
        try {
            // A fixed five-second wait runs after both success and failure, before the result is
            // returned.
            Thread.sleep(5000);
        } catch (Exception e) {
        }

        return success;

    }

    /**
     * The steps run in order: unique_id is filled first, then Accounts is populated.
     * ensureUniqueIDIsPopulated logs its own errors and does not throw, so only a false result
     * from the Accounts step is raised here.
     */
    public void convertUsers() throws SQLException, Exception {
        // we need an SQL connection before doing anything
        Connection con = getConnection();
        // The product name is only logged. The SQL dialect used later is chosen from the
        // SQLConnection adapter type.
        try {
            dbType = con.getMetaData().getDatabaseProductName();
            SQLConnection scon = SQLConnectionManager.getSQLConnection(con);
        } finally {
            closeConnection(con);
        }
        LOG.info("[Conversion] UsersConversion.convertUsers >=>=>=> database product is: " + dbType + " <=<=<=<");

        LOG.info("[Conversion] Beginning conversion to bring users up to version " + Installation.getVersion());
        
        //Ensure that the unique_id column is populated.
        ensureUniqueIDIsPopulated();
        
        //Let's populate the Accounts table with the information in the Users table.
        if (!populateAccountsTable()) {
            throw new Exception("[Conversion] UsersConversion.convertUsers failed populating Accounts table.");
        }
    }

    
    /**
     * ensureUniqueIDIsPopulated
     *
     */
    private void ensureUniqueIDIsPopulated() {
        LOG.info("[Conversion] UsersConversion.ensureUniqueIDIsPopulated Creating values for Users with a null value in the unique_id column.");
        int rowsUpdated = 0;
        // This step opens its own sqluser connection. It is closed after the update whether or not
        // the update succeeded, because the catch takes every Exception.
        Connection dbConnect = getConnection();
        PreparedStatement statement = null;
        String sql = null; 
        
        // Only rows whose unique_id is null are updated, so a rerun leaves ids that are already
        // set unchanged.
        try {
            //Default SQL command
            sql = 
                "UPDATE " + userSchemaMap.getTableName() + " SET " +
                userSchemaMap.getColumnName("unique_id") + " = " + userSchemaMap.getColumnName("user_id") +
                " where " + userSchemaMap.getColumnName("unique_id") + " is null";
            
            //Check to see if it's DB2 or Sybase.  Other databases use the default SQL.
            SQLConnection conn = SQLConnectionManager.getSQLConnection(dbConnect);
            // On Sybase and DB2, user_id is passed through a hex conversion, so unique_id gets a
            // hex string. Every other database copies user_id as it is.
            if (conn instanceof SybaseConnection) {
                sql = 
                    "UPDATE " + userSchemaMap.getTableName() + " SET " +
                    userSchemaMap.getColumnName("unique_id") + " = inttohex(" + userSchemaMap.getColumnName("user_id") + ")" +
                    " where " + userSchemaMap.getColumnName("unique_id") + " is null";
            }
            else if (conn instanceof DB2Connection) {
                sql = 
                    "UPDATE " + userSchemaMap.getTableName() + " SET " +
                    userSchemaMap.getColumnName("unique_id") + " = HEX(" + userSchemaMap.getColumnName("user_id") + ")" +
                    " where " + userSchemaMap.getColumnName("unique_id") + " is null";
            }
            
            statement = dbConnect.prepareStatement(sql );
            statement.executeUpdate();
            rowsUpdated = statement.getUpdateCount();
            // The update is logged only when rows changed. A rerun on a table that was already
            // converted updates zero rows and logs nothing here.
            if (rowsUpdated > 0) {
                LOG.info("[Conversion] UsersConversion.ensureUniqueIDIsPopulated Updated " + rowsUpdated + (rowsUpdated > 1 ? " rows ": " row "));
            }
        } catch (Exception e) {
            LOG.error("[Conversion] UsersConversion.ensureUniqueIDIsPopulated Error setting unique_id value in Users table.", e);
        } finally {
            DBManagerUtils.closeStatement(statement);
        }
        closeConnection(dbConnect);
        LOG.info("[Conversion] UsersConversion.ensureUniqueIDIsPopulated Set unique_id values in Users table.");
    }

    /**
     * populateAccountsTable
     * 
     * @return true/false - insert succeeded
     */
    private boolean populateAccountsTable() {
        // There are two paths. If the sqluser and default configurations are equal, a single
        // INSERT ... SELECT runs inside the database. Otherwise rows are copied one at a time over
        // two connections. Only an SQLException makes this return false.
        boolean isSuccessful = false;        
        //If the users and accounts table are using the same connection configuration,
        //do a quick insert into select from so that we don't have to loop through the users table.
        ConnectionConfig sqlUserConfig = ConversionManager.getConnectionConfig("sqluser");
        ConnectionConfig defaultConfig = ConversionManager.getConnectionConfig("default");
        // If either configuration is missing, the row-by-row copy is used.
        if (sqlUserConfig != null && defaultConfig != null && sqlUserConfig.equals(defaultConfig)) {
            // There is no column list, so Accounts must have user name then password as its
            // columns, in that order.
            String insertSQL = "INSERT INTO Accounts SELECT " + userSchemaMap.getColumnName("user_name") + ", " +
            		                                             userSchemaMap.getColumnName("password") + " FROM " + userSchemaMap.getTableName();
            Connection dbConnection = getConnection();
            Statement stmt = null;
            int rowsInserted = 0;
            try {
                SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(dbConnection);
                // The insert runs only into an empty Accounts table. If Accounts already has rows,
                // the insert is skipped and the step still reports success.
                if (sqlConnection.isTableEmpty("Accounts")) {
                    stmt = dbConnection.createStatement();
                    rowsInserted = stmt.executeUpdate(insertSQL);
                    LOG.info("[Conversion] UsersConversion.populateAccountsTable inserted " + rowsInserted + (rowsInserted > 1 ? " rows " : " row ") + "into the Accounts table.");
                }
                else {
                    LOG.warning("[Conversion] UsersConversion.populateAccountsTable table contained rows, bypassing insert into Accounts table");
                }
                isSuccessful = true;
            } catch (SQLException e) {
                LOG.error("[Conversion] UsersConversion.populateAccountsTable failed inserting into Accounts table.", e);
                isSuccessful = false;
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ignore) {}
                closeConnection(dbConnection);
            }
        }
        //If they're not using the same pool, we'll have to do a manual copy from one db/table to another.
        else {
            // Commits are made in chunks, so a failure partway through leaves the earlier chunks
            // committed. For example, 25,000 users are committed at 10,000 and 20,000, and the
            // last 5,000 are committed after the loop.
            final int CHUNK_SIZE = 10000;    
            String selectSQL = "SELECT " + userSchemaMap.getColumnName("user_name") + ", " + userSchemaMap.getColumnName("password") + " FROM " + userSchemaMap.getTableName();
            String insertSQL = "INSERT into Accounts (user_name, password) values(?, ?)";
            Connection sqlUserConnection = null;
            Statement sqlUserStmt = null;
            ResultSet sqlUserRs = null;
            Connection accountsConnection = null;
            PreparedStatement accountsStmt = null;
            try {
                sqlUserConnection = UpgradeUtils.getSpecificConnection("sqluser");
                accountsConnection = UpgradeUtils.getSpecificConnection("default");
                if (!SQLConnectionManager.getSQLConnection(accountsConnection).isTableEmpty("Accounts")) {
                    LOG.warning("[UsersConversion].[populateAccountsTable].Accounts table contained rows, bypassing insert into Accounts table");
                    return true;
                }
                // Autocommit is switched off so that only the chunk commits below end a
                // transaction.
                boolean autoCommit = accountsConnection.getAutoCommit();
                if (autoCommit) {
                    accountsConnection.setAutoCommit(false);
                }
                sqlUserStmt = sqlUserConnection.createStatement();
                accountsStmt = accountsConnection.prepareStatement(insertSQL);
                sqlUserRs = sqlUserStmt.executeQuery(selectSQL);
                int count =0;
                String userName = "";
                String password = "";
                while (sqlUserRs.next()) {
                    userName = sqlUserRs.getString(1);
                    password = sqlUserRs.getString(2);
                    // Skip users without a user_name
                    if (userName == null) continue; 
                    accountsStmt.setString(1, userName);
                    // A null password is written as an explicit VARCHAR NULL.
                    if (password == null) {
                        accountsStmt.setNull(2, Types.VARCHAR);
                    } else {
                        accountsStmt.setString(2, password);
                    }
                    accountsStmt.executeUpdate();
                    count++;
                    if (count >= CHUNK_SIZE) {
                        accountsConnection.commit();
                        LOG.debug("[UsersConversion].[populateAccountsTable].Populated "
                                        + CHUNK_SIZE
                                        + " users in AUTHENTICATION SYSTEM");
                        count =0;
                    }                  
                }
                // This commits the last partial chunk. When the total is an exact multiple of
                // CHUNK_SIZE, count is already zero and nothing more is committed.
                if (count > 0) {
                    accountsConnection.commit();
                    LOG.debug("[UsersConversion].[populateAccountsTable].Populated "
                                    + count
                                    + " users in AUTHENTICATION SYSTEM");
                    count =0;
                }
                isSuccessful = true;
            } catch (SQLException e) {
                LOG.error("[UsersConversion].[populateAccountsTable].Failed populating Accounts table.", e);
                isSuccessful = false;
            }
            finally {
               // This runs after both success and failure. Each side's result set, statement and
               // connection are closed, source side first.
               DBManagerUtils.closeResultSet(sqlUserRs);
               DBManagerUtils.closeStatement(sqlUserStmt);
               DBManagerUtils.closeDBConnection(sqlUserConnection);
               DBManagerUtils.closeStatement(accountsStmt);
               DBManagerUtils.closeDBConnection(accountsConnection);
            }
        }
        return isSuccessful;
    }

    /**
     * Opens one connection on first use and keeps it in the field. returnBadConnection closes it
     * and clears the field, so the next call opens a new one.
     */
    private SQLConnection getSQLConnection() throws SQLException {
        if (connection == null) {
            connection = getConnection();
        }
        return SQLConnectionManager.getSQLConnection(connection);
    }

    private void returnBadConnection() {
        DBManagerUtils.closeDBConnection(connection);
        connection = null;
    }

    /**
     * Each call gets a new connection from the sqluser pool, which the caller must close. On
     * SQLException the error is logged and null is returned.
     */
    private Connection getConnection() {
        // we need to get an sql connection from the sqluser pool
        try {
            return (UpgradeUtils.getSpecificConnection("sqluser"));
        } catch (SQLException e) {
            LOG.error("[Conversion] UsersConversion.getConnection " + e);
            return null;
        }
    }

    /**
     * A null connection is ignored.
     */
    public void closeConnection(Connection conn) {
        if (conn != null) {
            DBManagerUtils.closeDBConnection(conn);
        }
    }

    /**
     * setParameter()
     */
    public void setParameter(String name, String value) {
    }
}
