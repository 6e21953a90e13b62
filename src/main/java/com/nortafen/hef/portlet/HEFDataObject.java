/*
 * Supplies JDBC connections to subclasses along two paths: pooled connections from a DataSource
 * found in JNDI under the name held in dataSourceName, and direct DriverManager connections built
 * from driver, URL, user and password system properties. Those properties are read into static
 * fields by the constructor, so every instance and the static getAllUsers share the values set by
 * the most recent construction. Around the connections sit small helpers for UTF-8 URL encoding,
 * null-to-empty conversion, de-duplicating string lists, closing statements and connections, and
 * checking table metadata for a column.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.PortalUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class HEFDataObject {

    /**
     * Filled on the first successful JNDI lookup and then reused by every instance and subclass
     * for the life of the class.
     */
    protected static DataSource dataSource = null;
    /**
     * Written by each constructor call; findColumn reads it to pick a schema and
     * getVendorConnection loads it as the driver class.
     */
    protected static String dbDriver;
    /**
     * Set only by the constructor, so getVendorConnection can connect only after an instance has
     * been created with all three properties present.
     */
    private static String dbURL = null, dbUser = null, dbPass = null;

    /**
     * Read once at class initialization and null if the property is unset; setDataSourceName
     * replaces it for all instances.
     */
    protected static String dataSourceName = System.getProperty("uma.datasourcename");
    /**
     * Read by the constructor, so a changed name only takes effect for instances created after
     * setDriverPropertyName is called.
     */
    protected static String defaultDriverPropertyName = "default.db.driver"; // may
                                                                             // overridden
                                                                             // by
                                                                             // subclass
    protected static String defaultDBURLPropertyName = "default.db.url"; // may
                                                                         // overridden
                                                                         // by
                                                                         // subclass
    protected static String defaultDBUserPropertyName = "default.db.user"; // may
                                                                           // overridden
                                                                           // by
                                                                           // subclass
    protected static String defaultDBPasswordPropertyName = "default.db.password"; // may
                                                                                   // overridden
                                                                                   // by
                                                                                   // subclass

    private static Logger mLogger = Logger.getLogger(HEFDataObject.class.getName());

    protected String class_name_column_found = null;

    /**
     * Every construction overwrites the shared static settings, and an unset property yields null
     * for that field.
     */
    public HEFDataObject()
    {
        dbDriver = System.getProperty(defaultDriverPropertyName);
        dbURL = System.getProperty(defaultDBURLPropertyName);
        dbUser = System.getProperty(defaultDBUserPropertyName);
        dbPass = System.getProperty(defaultDBPasswordPropertyName);
    }

    /**
     * Lazy lookup: any failure, such as no naming context, a null name or an object that is not a
     * DataSource, is logged and returns null, and because the field stays null the next call tries
     * again.
     */
    protected static DataSource getDataSource()
    {
        try
        {

            if (dataSource == null)
            {
                Context ctx = new InitialContext();
                dataSource = (DataSource) ctx.lookup(getDataSourceName());
            }
            return dataSource;
        }
        catch (Exception e)
        {
            mLogger.log(Level.SEVERE, "HEFDataObject getDataSource()" + e.getLocalizedMessage());

            return null;
        }
    }

    /**
     * Connections come back with auto-commit off, so changes are not committed until the caller
     * commits.
     */
    protected Connection getConnection()
    {
        return getConnection(false);
    }

    /**
     * Returns null when no DataSource is available, because calling getConnection on a null result
     * throws and is caught here. If setting auto-commit fails, the connection is still returned in
     * the driver's default mode. The caller owns the connection and must close it, for example
     * through finalStatement.
     */
    protected Connection getConnection(boolean autoCommit)
    {
        Connection conn = null;
        try
        {

            // create connection
            conn = getDataSource().getConnection();

            try
            {
                conn.setAutoCommit(autoCommit);
            }
            catch (Exception nac)
            {
                mLogger.log(Level.SEVERE, "HEFDataObject getConnection()" + nac.getLocalizedMessage());
            }
        }
        catch (Exception e)
        {
            mLogger.log(Level.SEVERE, "HEFDataObject getConnection()" + e.getLocalizedMessage());
        }
        return conn;
    }

    protected static void setDataSourceName(String s)
    {
        dataSourceName = s;
    }

    protected static String getDataSourceName()
    {
        return dataSourceName;
    }

    protected static void setDriverPropertyName(String s)
    {
        defaultDriverPropertyName = s;
    }

    protected static String getDriverPropertyName()
    {
        return defaultDriverPropertyName;
    }

    /**
     * Method to URL-encode a string using UTF-8
     * 
     * @param aRegularString
     *            the string to be encoded
     * @return a String thats been encoded
     */
    protected String encode(String aRegularString)
    {
        // Null passes through unchanged instead of making the encoder throw.
        if (aRegularString == null)
        {
            return aRegularString;
        }

        String temp = null;
        try
        {
            // For example, "a b&c" becomes "a+b%26c", since URLEncoder writes a space as "+" and
            // "&" as "%26".
            temp = URLEncoder.encode(aRegularString, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // should not happen
            mLogger.log(Level.WARNING, "HEFDataObject encode()" + ex.getLocalizedMessage());
        }
        return temp;

    }

    /**
     * Method to URL-decode a string using UTF-8
     * 
     * @param aStringForDecoding
     *            the string to be decoded
     * @return a regular String from the decoded String
     */
    protected String decode(String aStringForDecoding)
    {
        if (aStringForDecoding == null)
        {
            return aStringForDecoding;
        }

        String temp = null;
        try
        {
            // For example, "a+b%26c" becomes "a b&c". A malformed escape such as "%zz" makes
            // URLDecoder throw IllegalArgumentException, which is not caught here.
            temp = URLDecoder.decode(aStringForDecoding, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // should not happen
            mLogger.log(Level.WARNING, "HEFDataObject decode()" + ex.getLocalizedMessage());
        }
        return temp;

    }

    /**
     * Turns null into an empty string and anything else into its toString value, so results can go
     * straight into output.
     */
    protected String convertNullValue(Object nullValue)
    {
        if (nullValue == null)
        {
            return "";
        }
        else
        {
            return nullValue.toString();
        }
    }

    /**
     * Keeps the first occurrence of each string and preserves order, so [a, b, a, c] becomes [a,
     * b, c]. A non-String element throws ClassCastException, and a null element throws
     * NullPointerException because Hashtable rejects null keys.
     */
    protected ArrayList removeExtraString(ArrayList list)
    {
        ArrayList newList = new ArrayList();
        String str = null;
        Hashtable _HT = new Hashtable();

        for (int i = 0; i < list.size(); i++)
        {
            str = (String) list.get(i);
            if (!_HT.containsKey(str))
            {
                newList.add(str);
                _HT.put(str, "");
            }
        }
        _HT.clear();
        return newList;
    }

    /**
     * Method to close SQL connections
     * 
     * @param S_
     *            the statement object to be closed
     * @param connection
     *            the connection that need to be returned back to the pool
     */
    protected void finalStatement(Statement S_, Connection connection)
    {
        // Both closes share one try, so if closing the statement throws, the connection close is
        // skipped and only the exception is logged.
        try
        {
            if (S_ != null)
            {
                S_.close();
            }
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (Exception ex)
        {
            mLogger.log(Level.SEVERE, "Exception has been caught when close SQL connections in HPPDataObject finalStatement() " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns "YES" when the table has a column whose name matches colName ignoring case, and ""
     * when it has none or when a SQLException occurs. It borrows a pooled connection from
     * getConnection and always returns it.
     */
    protected String findColumn(String anyTableName, String colName)
    {
        boolean found = false;
        String columnFound = "";
        ResultSet rs = null;
        Connection conn = null;

        try
        {
            conn = getConnection();

            // read column metadata
            DatabaseMetaData DM = conn.getMetaData();

            // The schema is "portal_install" when the driver class name contains "oracle" in any
            // case, and "dbo" otherwise.
            String schema = "portal_install";
            if (dbDriver.toLowerCase().indexOf("oracle") < 0)
            {
                schema = "dbo";
            }
            // Schema and table are passed in upper case, so they match only names the database
            // reports in that case. A null catalog leaves the catalog out of the search, and a
            // null column pattern returns every column. Because JDBC treats the table name as a
            // pattern, "_" and "%" in it act as wildcards.
            rs = DM.getColumns(null, schema.toUpperCase(), anyTableName.toUpperCase(), null);

            while (rs.next() && !found)
            {
                String column = rs.getString("COLUMN_NAME");

                if (column != null && column.equalsIgnoreCase(colName))
                {
                    found = true;
                    columnFound = "YES";
                    break;
                }
            }

            // Close resultset
            rs.close();
            return columnFound;
        }
        catch (SQLException ex)
        {
            mLogger.log(Level.SEVERE, "SQLException has been caught in HEFDataObject findColumn() method: " + ex.getLocalizedMessage(), ex);
            return columnFound;
        }
        finally
        {
            // Runs on both the success path and the error path, so the connection is always
            // closed; the result set is closed only on success.
            finalStatement(null, conn);
        }
    }

    /**
     * Maps each user_name to a PortalUser for every row except the guest user, using a
     * DriverManager connection rather than the pooled DataSource. The table is empty when no
     * connection can be made. Because a Hashtable does not keep the last_name ordering, a
     * duplicate user_name keeps only the later row, and a null user_name throws and leaves the
     * rows read so far.
     */
    public static Hashtable getAllUsers()
    {
        Connection conn = getVendorConnection();
        Statement S_ = null;
        ResultSet rs = null;
        Hashtable ht = new Hashtable();
        if (conn != null)
            try
            {
                S_ = conn.createStatement();

                rs = S_.executeQuery("select user_name, first_name, middle_name, last_name from Users where " + "unique_id <> 'epi:user.guest' order by last_name");
                PortalUser user = null;
                String userId = null, fname = null, mname = null, lname = null;

                while (rs.next())
                {
                    userId = rs.getString("user_name");
                    fname = rs.getString("first_name");
                    mname = rs.getString("middle_name");
                    lname = rs.getString("last_name");

                    user = new PortalUser(userId, fname, mname, lname);
                    ht.put(userId, user);
                }
                rs.close();
            }
            catch (Exception ex)
            {
                mLogger.log(Level.SEVERE, "Exceptions have been caught in HPPDataObject getAllUsers() " + ex.getLocalizedMessage(), ex);
            }
            finally
            {
                // Close failures are ignored here, so they cannot replace the table being
                // returned.
                try
                {
                    if (S_ != null)
                        S_.close();
                    if (conn != null)
                        conn.close();

                }
                catch (Exception ex)
                {
                }
            }
        else
        {
            mLogger.log(Level.WARNING, "JDBC Connection for eps database is null!!");

        }
        return ht;
    }

    /**
     * Loads the driver class when one is named and connects only when the URL, user and password
     * are all non-null; otherwise, or on any failure, it returns null.
     */
    private static Connection getVendorConnection()
    {

        Connection conn = null;
        try
        {
            if (dbDriver != null)
            {
                Class.forName(dbDriver);
            }
            if (dbURL != null && dbUser != null && dbPass != null)
            {
                conn = DriverManager.getConnection(dbURL, dbUser, dbPass);
            }
        }
        catch (Exception ex)
        {
            mLogger.log(Level.SEVERE, "Exception has been caught in PageUtils getConnection() method: " + ex.getLocalizedMessage());

        }

        return conn;
    }
}
