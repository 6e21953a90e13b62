/*
 * Stores and checks account credentials in one SQL table for a realm. init must run before any
 * other call: it resolves the connection pool from properties, reads the table name and the
 * password-encoding setting, and builds five parameterized statements from the realm's logon and
 * password column mappings. Each public operation checks its input, lowers the logon when the
 * realm is not case sensitive, borrows a connection, runs one statement, and hands the connection
 * back in finally, flagged as bad only after a SQLException. Every stored or compared password
 * passes through encryptPassword, so rows only match while the encoding setting stays the same as
 * when they were written.
 */
package com.ixrotia.authentication;

import com.ixrotia.authentication.encryptor.PasswordEncryptor;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.Log;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SQLAuthenticator extends GenericAuthenticator {
    /**
     * Set by init and read by almost every method for the ID, logon case rule, account descriptor
     * and feature flags, so it must be set before anything else is called.
     */
    private Realm realm;
    /**
     * These five SQL strings are built once in init; values are bound through ? placeholders,
     * while the table and column names are pasted in from configuration.
     */
    private String selectAccountQuery;
    private String createAccountQuery;
    private String removeAccountQuery;
    private String changePasswordQuery;
    private String authenticateAccountQuery;
    private ConnectionPool pool;
    private String tablename;
    /**
     * One of "MD5", "SHA1", "NULL", a value starting with "RFC2617-", or a class name;
     * encryptPassword dispatches on it, and init sets "MD5" when the property is absent.
     */
    private String encryptionAlgorithm;
    
    /**
     * Returns the realm's ID, the same value as getID.
     */
    public String getName() {
        return getID();
    }
    
    /**
     * Authenticates a user with the associated realm and a given domain
     * 
     * @param logon the account's logon
     * @param password the account's password
     * @param domain the domain that the account belongs to
     * @throws InvalidAccountException if the account logon or password is invalid.
     * @throws AuthenticationException if authenticate did not execute correctly.
     */
    public void authenticate(String logon, String password, String domain)
                                            throws AuthenticationException {
        // The domain argument is ignored; the check is the same as the two-argument form.
        authenticate(logon, password);
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.ixrotia.authentication.Realm#getID()
     */
    public String getID() {
        // Delegates to the realm, so this needs init to have stored a realm first.
        return realm.getID();
    }
    
    /**
     * Checks run in a fixed order and the first missing setting throws, so a failed init may leave
     * some fields set and the query strings unset.
     */
    public void init(Realm r, Properties props) throws AuthenticationException {
        if (r == null) {
            String msg = "[Authentication] SQLAuthenticator.init() : SQLAuthenticator could not be initialized because Realm was null";
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("Realm was null");
        }
        realm = r;
        // The "connectionpool" property is required; the value "default", in any letter case,
        // selects the manager's default pool instead of a named one.
        String poolname = props.getProperty("connectionpool");
        if (poolname == null) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because connectionpool was not set for Realm "
                + getID();
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("connectionpool was not set for realm " + getID());
        }
        // get the pool from the poolmanager
        if (poolname.equalsIgnoreCase("default")) {
            pool = ConnectionPoolManager.getDefaultPool();
        } else {
            pool = ConnectionPoolManager.getPool(poolname);
        }
        // A null pool from either lookup is treated as an unknown pool name and stops init.
        if (pool == null) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because ConnectionPool "
                + poolname
                + " for Realm "
                + getID()
                + " could not be retrieved from the ConnectionPoolManager";
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("Can not retrieve Connectionpool " + poolname + " for realm " + getID()
                + " from the ConnectionPoolManager");
        }
        tablename = props.getProperty("tablename");
        if (tablename == null) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because tablename was not set for realm "
                + getID();
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("tablename was not set for realm " + getID());
        }
        // A missing "passwordencryptor" property is not an error; it only logs a warning and falls
        // back to MD5.
        encryptionAlgorithm = props.getProperty("passwordencryptor");
        if (encryptionAlgorithm == null) {
            String msg = "SQLAuthenticator.init() : Password encryption not specified.  Defaulting to MD5";
            Log.warning(getClass(), "com.ixrotia.authentication", msg);
            encryptionAlgorithm = "MD5";
        }
        AccountTypeDescriptor descriptor = realm.getAccountTypeDescriptor();
        if (descriptor == null) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because "
                + "AccountTypeDescriptor was not set for realm " + getID();
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("AccountTypeDescriptor was not set for realm " + getID());
        }

        // Both the "logon" and "password" properties must map to a non-empty data-source column,
        // because every query below is built from those two columns.
        AccountPropertyDescriptor logonProperty = descriptor.getPropertyByID("logon");
        if (StringUtils.isEmpty(logonProperty.getDataSourceField())) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because AccountType's property "
                + logonProperty.getID() + " was not set for realm " + getID();
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("AccountType's property " + logonProperty.getID()
                + " was not set for realm " + getID());
        }
        AccountPropertyDescriptor passwordProperty = descriptor.getPropertyByID("password");
        if (StringUtils.isEmpty(passwordProperty.getDataSourceField())) {
            String msg = "SQLAuthenticator.init() : SQLAuthenticator could not be initialized because AccountType's property password was not set for realm "
                + getID();
            Log.error(getClass(), "com.ixrotia.authentication", msg);
            throw new AuthenticationException("AccountType's property password was not set for realm " + getID());
        }

        // set up the common query strings
        StringBuffer sql = new StringBuffer();
        // For example, table "users" with logon column "login" and password column "pwd" gives
        // "SELECT pwd FROM users WHERE login = ?".
        sql.append("SELECT ");
        sql.append(passwordProperty.getDataSourceField());
        sql.append(" FROM ");
        sql.append(tablename);
        sql.append(" WHERE ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(" = ?");
        authenticateAccountQuery = sql.toString();
        // With the same example this gives "INSERT INTO users ( login,pwd ) VALUES ( ? , ?)", used
        // when createAccount receives no extra attributes.
        sql = new StringBuffer();
        sql.append("INSERT INTO ");
        sql.append(tablename);
        sql.append(" ( ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(",");
        sql.append(passwordProperty.getDataSourceField());
        sql.append(" ) VALUES ( ? , ?)");
        createAccountQuery = sql.toString();
        sql = new StringBuffer();
        sql.append("DELETE FROM ");
        sql.append(tablename);
        sql.append(" WHERE ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(" = ?");
        removeAccountQuery = sql.toString();
        // The password is placeholder 1 and the logon placeholder 2; changePassword binds them in
        // that order.
        sql = new StringBuffer();
        sql.append("UPDATE ");
        sql.append(tablename);
        sql.append(" SET ");
        sql.append(passwordProperty.getDataSourceField());
        sql.append(" = ?");
        sql.append(" WHERE ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(" = ?");
        changePasswordQuery = sql.toString();
        // Selects only the logon column, as doesAccountExist needs only to know whether a row
        // exists.
        sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(" FROM ");
        sql.append(tablename);
        sql.append(" WHERE ");
        sql.append(logonProperty.getDataSourceField());
        sql.append(" = ?");
        selectAccountQuery = sql.toString();
    }

    /**
     * fully qualified authentication -> throws InvalidAccountException if the
     * account logon or password is incorrect
     */
    public void authenticate(String logon, String password)
                                                           throws InvalidAccountException, AuthenticationException {

        // Empty input is rejected with AuthenticationException before any connection is taken, not
        // with InvalidAccountException.
        if (StringUtils.isEmpty(logon)) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (StringUtils.isEmpty(password)) {
            String msg = "Invalid account password length.";
            throw new AuthenticationException(msg);
        }
        // Every method applies the same lowering, so a logon typed as "Bob" finds the row that
        // createAccount stored as "bob" under the same realm setting.
        if (!realm.isLogonCaseSensitive()) {
            logon = logon.toLowerCase();
        }
        Connection connection = null;
        // Stays true on success and on InvalidAccountException, so the connection goes back as
        // good; only the SQLException handler clears it.
        boolean goodConnection = true;
        try {
            connection = getConnection(pool);
            PreparedStatement statement = connection.prepareStatement(authenticateAccountQuery);
            statement.setString(1, logon);
            ResultSet rs = statement.executeQuery();
            // An unknown logon throws the same message as a wrong password, so the caller gets
            // identical feedback in both cases.
            if (!rs.next()) {
                String msg = "SQLAuthenticator.authenticate(String,String): The Account logon "
                    + logon
                    + " is incorrect for Realm " + getID();
                Log.debug(getClass(), "com.ixrotia.security.authentication", msg);
                statement.close();
                throw new InvalidAccountException("The account logon or password is incorrect.  Please try again.");
            }
            // If several rows match the logon, only the first row's password column is read.
            String storedPassword = rs.getString(1);
            statement.close();

            // The typed password is encoded the same way as at creation and compared with
            // String.equals; with "RFC2617-MD5", logon "bob" and password "secret", the digest
            // input is "bob:SQL:secret", using the already lowered logon.
            if (!encryptPassword(logon, password).equals(storedPassword)) {
                String msg = "SQLAuthenticator.authenticate(String,String): The Account password for logon "
                    + logon
                    + " is incorrect for Realm " + getID();
                Log.debug(getClass(), "com.ixrotia.security.authentication", msg);
                throw new InvalidAccountException("The account logon or password is incorrect.  Please try again.");
            }

        } catch (java.sql.SQLException se) {
            // Marks the connection bad so returnConnection hands it to returnBadConnection.
            goodConnection = false;
            String msg = "SQLAuthenticator.authenticate(String,String): User could not be authenticated due to sql errors";
            Log.error(getClass(), "com.ixrotia.security.authentication", msg, se);
            throw new AuthenticationException("User could not be authenticated due to sql errors");
        } finally {
            // The connection is null only when getConnection threw, and then there is nothing to
            // hand back.
            if (connection != null) {
                returnConnection(pool, connection, goodConnection);
            }
        }
    }

    /**
     * Inserts the logon, the encoded password and, when given, one extra column per attribute;
     * attribute keys are account property IDs, not column names.
     */
    public void createAccount(String logon, String password, Map attributes)
        throws AccountExistsException, AuthenticationException {
        if (StringUtils.isEmpty(logon)) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (StringUtils.isEmpty(password)) {
            String msg = "Invalid account password length.";
            throw new AuthenticationException(msg);
        }
        if (!realm.isLogonCaseSensitive()) {
            logon = logon.toLowerCase();
        }
        Connection connection = null;
        boolean goodConnection = true;
        try {
            connection = getConnection(pool);
            PreparedStatement statement = null;
            // A null or empty attribute map uses the fixed insert built by init.
            if (attributes != null && !attributes.isEmpty()) {
                AccountTypeDescriptor accDescriptor = realm.getAccountTypeDescriptor();
    
                StringBuffer query = new StringBuffer();
                // The placeholder list is built alongside the column list so the number of ? marks
                // always equals the number of columns.
                StringBuffer query2 = new StringBuffer();
                query.append("INSERT INTO ");
                query.append(tablename);
                query.append(" ( ");
                query.append(accDescriptor.getPropertyByID("logon").getDataSourceField());
                query.append(",");
                query.append(accDescriptor.getPropertyByID("password").getDataSourceField());
                query2.append(") VALUES (?, ?");
    
                // For example, key "dept" mapped to column "department" with value "sales" yields
                // "INSERT INTO users ( login,pwd,department) VALUES (?, ?,?)", binding "sales" as
                // parameter 3.
                Iterator keys = attributes.keySet().iterator();
                // Values are gathered in the same iteration order as the columns, so the nth
                // collected value binds to the nth extra column.
                List values = new ArrayList(attributes.size());
                while (keys.hasNext()) {
                    Object key = keys.next();
                    AccountPropertyDescriptor propDescriptor = accDescriptor.getPropertyByID(key.toString());
                    // An unknown key aborts the insert before any SQL runs; since this is not a
                    // SQLException the catch block skips it and the connection is returned as
                    // good.
                    if (propDescriptor == null) {
                        String msg = "SQLAuthenticator:createAccount(): AccountPropertyDescriptor ID " + key
                            + " passed is not valid.";
                        Log.error(getClass(), "com.ixrotia.authentication", msg);
                        throw new AuthenticationException("The AccountPropertyDescriptor ID " 
                            + key + " passed is not valid.");
                    }
                    String datasourceField = propDescriptor.getDataSourceField();
                    if (StringUtils.isEmpty(datasourceField)) {
                        String msg = "SQLAuthenticator:createAccount(): AccountPropertyDescriptor ID " + key
                            + " passed does not have datasource field specified.";
                        Log.error(getClass(), "com.ixrotia.authentication", msg);
                        throw new AuthenticationException("AccountPropertyDescriptor ID " 
                            + key + " passed does not have datasource field specified.");
                    }
                    query.append(",");
                    query.append(datasourceField);
                    // Each attribute value is converted with toString and bound as a string
                    // whatever its type.
                    values.add(attributes.get(key).toString());
                    query2.append(",");
                    query2.append("?");
                }
                query.append(query2);
                query.append(")");
                // JDBC parameters start at 1: logon is 1, password 2, and attributes follow from
                // 3.
                int i = 1;
                statement = connection.prepareStatement(query.toString());
                statement.setString(i++, logon);
                statement.setString(i++, encryptPassword(logon, password));
                Iterator iter = values.iterator();
                while (iter.hasNext()) {
                    statement.setString(i++, iter.next().toString());
                }
            } else {
                statement = connection.prepareStatement(createAccountQuery);
                statement.setString(1, logon);
                statement.setString(2, encryptPassword(logon, password));
            }
            
            // The returned row count is not checked; success is assumed when no SQLException
            // occurs.
            statement.executeUpdate();
            statement.close();
    
        } catch (java.sql.SQLException se) {
            // A duplicate logon shows up as an integrity-constraint SQL state and becomes
            // AccountExistsException; goodConnection is not cleared on this branch, so the
            // connection is returned as good.
            if (DBManagerUtils.isIntegrityConstraintViolation(se.getSQLState())) {
                String msg = "SQLAuthenticator.createAccount(): The Account could not be created because one "
                    + "with this logon "
                    + logon
                    + " already exists on this Realm " + getID() + ".";
                Log.debug(getClass(), "com.ixrotia.security.authentication", msg);
                throw new AccountExistsException("An account with this logon already exists on this realm.");
            }
            // Any other SQL failure marks the connection bad and is reported as a generic
            // AuthenticationException.
            goodConnection = false;
            String msg = "SQLAuthenticator:createAccount(): The Account with logon " + logon
                + "could not be created due to sql errors.";
            Log.error(getClass(), "com.ixrotia.authentication", msg, se);
            throw new AuthenticationException("The Account could not be created due to sql errors.");
        } finally {
            if (connection != null) {
                returnConnection(pool, connection, goodConnection);
            }
        }
    }

    public void removeAccount(String logon) throws AccountDoesNotExistException, AuthenticationException {
        // Same empty check as StringUtils.isEmpty in the other methods, written inline.
        if (logon == null || logon.length() == 0) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (!realm.isLogonCaseSensitive()) {
            logon = logon.toLowerCase();
        }
        Connection connection = null;
        boolean goodConnection = true;
        try {
            connection = getConnection(pool);
            PreparedStatement statement = connection.prepareStatement(removeAccountQuery);
            statement.setString(1, logon);
            int rowsDeleted = statement.executeUpdate();
            statement.close();
            // Zero deleted rows means no such logon; this exception is thrown inside the try but
            // is not a SQLException, so the connection is still returned as good.
            if (rowsDeleted <= 0) {
                String msg = "SQLAuthenticator.removeAccount(): The Account with logon " + logon
                    + "could not be removed because it does not exist";
                Log.debug(getClass(), "com.ixrotia.security.authentication", msg);
                throw new AccountDoesNotExistException("The account does not exist");
            }
        } catch (java.sql.SQLException se) {
            goodConnection = false;
            String msg = "The Account with logon " + logon
                + "could not be removed due to sql errors.";
            Log.error(getClass(), "com.ixrotia.security.authentication", msg, se);
            throw new AuthenticationException("The account could not be removed due to sql errors.");
        } finally {
            if (connection != null) {
                returnConnection(pool, connection, goodConnection);
            }
        }
    }

    /**
     * Overwrites the stored password with the encoded new one without checking the old password.
     */
    public void changePassword(String logon, String password) throws AuthenticationException {
        if (StringUtils.isEmpty(logon)) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (StringUtils.isEmpty(password)) {
            String msg = "Invalid new account password length.";
            throw new AuthenticationException(msg);
        }
        if (!realm.isLogonCaseSensitive()) {
            logon = logon.toLowerCase();
        }
        Connection connection = null;
        boolean goodConnection = true;
        try {
            connection = getConnection(pool);
            PreparedStatement statement = connection.prepareStatement(changePasswordQuery);
            // Binding order follows the UPDATE from init: encoded password first, logon second.
            statement.setString(1, encryptPassword(logon, password));
            statement.setString(2, logon);
            int rowsUpdated = statement.executeUpdate();
            statement.close();
            // No updated row means the logon does not exist, reported as a plain
            // AuthenticationException rather than AccountDoesNotExistException.
            if (rowsUpdated <= 0) {
                String msg = "SQLAuthenticator:changePassword(): The Account with logon " + logon
                    + " on Realm " + getID() + " password could not be changed ";
                Log.debug(getClass(), "com.ixrotia.security.authentication", msg);
                throw new AuthenticationException("The account password could not be changed.");
            }
        } catch (java.sql.SQLException se) {
            goodConnection = false;
            String msg = "SQLAuthenticator:changePassword(): The Account with logon " + logon
                + "could not have its password changed due to sql errors.";
            Log.error(getClass(), "com.ixrotia.security.authentication", msg, se);
            throw new AuthenticationException("The account could not have its password changed due to sql errors.");
        } finally {
            if (connection != null) {
                returnConnection(pool, connection, goodConnection);
            }
        }
    }

    /**
     * Does not read the stored password; it generates a replacement, saves it through
     * changePassword and returns the plain new value to the caller.
     */
    public String retrieveForgottenPassword(String logon) throws AuthenticationException {
        if (StringUtils.isEmpty(logon)) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (realm == null) {
            throw new AuthenticationException("Realm can not be null");
        }
        // Refuses unless the realm declares the "change-password" feature.
        if (!realm.supportsFeature("change-password")) {
            throw new AuthenticationException(
                "A new password needs to be generated change password feature is not supported");
        }
        // The argument 10 is passed to DigestUtils.createRandomString; changePassword then checks
        // and lowers the logon itself, and if it throws the new password is never returned.
        String newPassword = DigestUtils.createRandomString(10);
        changePassword(logon, newPassword);
        return newPassword;
    }

    /**
     * Returns true when at least one row has the logon, false when none do; SQL errors throw
     * instead of returning false.
     */
    public boolean doesAccountExist(String logon) throws AuthenticationException {
        if (StringUtils.isEmpty(logon)) {
            String msg = "Invalid account logon length.";
            throw new AuthenticationException(msg);
        }
        if (!realm.isLogonCaseSensitive()) {
            logon = logon.toLowerCase();
        }
        Connection connection = null;
        boolean goodConnection = true;
        try {
            connection = getConnection(pool);
            PreparedStatement statement = connection.prepareStatement(selectAccountQuery);
            statement.setString(1, logon);
            boolean next = statement.executeQuery().next();
            statement.close();
            return next;
        } catch (java.sql.SQLException se) {
            // this is unsuccessful
            goodConnection = false;
            String msg = "SQLAuthenticator:doesAccountExist(): The check for whether an Account with logon " + logon
                + "exists failed due to sql errors.";
            Log.error(getClass(), "com.ixrotia.authentication", msg, se);
            throw new AuthenticationException("The check for whether the account exists failed due to sql errors.");
        } finally {
            if (connection != null) {
                returnConnection(pool, connection, goodConnection);
            }
        }
    }

    /**
     * Package-private; turns a typed password into the form stored in the table, and the logon
     * name only affects the "RFC2617-" and custom-class branches.
     */
    String encryptPassword(String name, String typedPassword) {
        // The level check avoids building the debug string when debug logging is off.
        if (Log.willLogAtLevel(LogWrapper.DEBUG, "com.ixrotia.authentication")) {
            Log.debug(getClass(), "com.ixrotia.authentication",
                "SQLAuthenticator.encryptPassword: Authenticating " + name + " with " + encryptionAlgorithm);
        }        
        if (encryptionAlgorithm.equals("MD5")) {
            return DigestUtils.getMD5(typedPassword);
        } else if (encryptionAlgorithm.equals("SHA1")) {
            return DigestUtils.getSHA1(typedPassword);
        } else if (encryptionAlgorithm.equals("NULL")) {
            // With "NULL" the stored value is the typed password itself, so comparison in
            // authenticate is plain string equality.
            return new String(typedPassword);
        } else if (encryptionAlgorithm.startsWith("RFC2617-")) {
            // substring(8) drops the eight characters of "RFC2617-", so "RFC2617-SHA1" leaves
            // "SHA1"; the digest input is name, the fixed realm text "SQL" and the password joined
            // by colons.
            String digestAlgorithm = encryptionAlgorithm.substring(8,encryptionAlgorithm.length());
            if (digestAlgorithm.equals("MD5")) {
                return DigestUtils.getMD5(new StringBuffer().append(name).append(":")
                                            .append("SQL").append(":")
                                            .append(typedPassword)
                                                                     .toString());
            } else if (digestAlgorithm.equals("SHA1")) {
                return DigestUtils.getSHA1(new StringBuffer().append(name).append(":")
                    .append("SQL").append(":")
                    .append(typedPassword)
                                                            .toString());
            } else {
                // An unrecognised RFC2617 suffix falls back to MD5 of the bare password, which is
                // also used on later checks, so creation and authentication still agree.
                String msg = "SQLAuthenticator.encryptPassword: Could not load password encryptor "
                    + encryptionAlgorithm + ".  Using MD5";
                Log.error(getClass(), "com.ixrotia.authentication", msg);
                return DigestUtils.getMD5(typedPassword);
            }
        } else {
            try {
                // Any other setting is treated as a class name, loaded and instantiated on every
                // call; it must implement PasswordEncryptor and have a public no-argument
                // constructor.
                Class clazz = Class.forName(encryptionAlgorithm);
                PasswordEncryptor encryptor = (PasswordEncryptor) clazz.newInstance();
                return encryptor.encryptPassword(name, "SQL", typedPassword);    
            } catch (Exception anyExc) {
                String msg = "SQLAuthenticator.encryptPassword: Could not load password encryptor "
                    + encryptionAlgorithm;
                Log.error(getClass(), "com.ixrotia.authentication", msg, anyExc);
                // Failure becomes an unchecked IllegalStateException, which passes the
                // SQLException handlers of the callers while their finally blocks still return the
                // connection.
                throw new IllegalStateException("Could not load password encryptor " + encryptionAlgorithm);
            }
        }
    }
    
    /**
     * Maps the pool's two failure kinds to AuthenticationException with different messages: a
     * timeout means the pool was busy, a SQLException means getting the connection failed.
     */
    private Connection getConnection(ConnectionPool pool)
    throws AuthenticationException {
        try {
            return pool.getConnection();
        } catch (TimeoutException te) {
            throw new AuthenticationException("System too busy for database connections");
        } catch (SQLException se) {
            throw new AuthenticationException("Error getting database connection");
        }
    }
    
    /**
     * Connections that saw a SQLException go to returnBadConnection instead of returnConnection.
     */
    private void returnConnection(ConnectionPool pool, Connection conn, boolean goodConnection) {
        if (goodConnection) {
            pool.returnConnection(conn);
        } else {
            pool.returnBadConnection(conn);
        }
    }
    
}
