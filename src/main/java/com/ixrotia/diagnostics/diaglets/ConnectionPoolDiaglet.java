package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
Diaglet to run diagnostics on connection pools on all systems
*/
public class ConnectionPoolDiaglet extends GenericDiaglet {

    /**
     * Stays empty if loading the properties throws, since the exception is ignored; no system IDs
     * are then offered.
     */
    Map propsBySystemID = new TreeMap();
    /**
     * The functionality diagnostic starts a new list on each run, appends to it and returns it.
     */
    List resultMessages = new ArrayList();
    /**
     * These are matched as substrings of each warning message. A warning containing any of them is
     * not reported.
     */
    Set skippedErrorCodes = new HashSet();

    public ConnectionPoolDiaglet() {
        super("Connection Pool");
        try {
            Props.load();
            Properties PoolProps = Props.filter(System.getProperties(), "connectionpool");
            propsBySystemID = Props.enrichDataStructure(PoolProps);
        } catch (Exception ex) {}
        // register the diagnostics
        addDiagnostic(new ConnectionPoolDiagnostic());
        addDiagnostic(new ConnectionPoolFunctionalityDiagnostic());
        skippedErrorCodes.add("Changed database context");
        skippedErrorCodes.add("Changed language setting to us_english");
        skippedErrorCodes.add("The statement has been terminated");
    }

    public Iterator getAvailableSystemIDs() {
        return propsBySystemID.keySet().iterator();
    }

    class ConnectionPoolDiagnostic extends GenericDiagnostic {

        ConnectionPoolDiagnostic() { super("Connection Pool Properties", 0); }
        
        protected List runDiag0(String systemID) {
            // This local list shadows the field, so each call returns only the given system's
            // properties.
            List resultMessages = new ArrayList();
            Properties props = (Properties) propsBySystemID.get(systemID);
            Enumeration propNames = props.propertyNames();
            while (propNames.hasMoreElements()) {
                String propName = (String) propNames.nextElement();
                String value = props.getProperty(propName);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propName, value));
            } // end while
            return resultMessages;
        }

    }


    class ConnectionPoolFunctionalityDiagnostic extends GenericDiagnostic {
        ConnectionPoolFunctionalityDiagnostic() { super("Connection Pool Functionality", 0); }
        /**
         * The system ID is not used. The three pools named by these properties are tested in this
         * order, each against a fixed table.
         */
        protected List runDiag0(String systemID) {
            int x = 0;
            resultMessages = new ArrayList();
            testConnectionPool("sqluser.connectionpool", "Users");
            testConnectionPool("portalbeans.connectionpool", "Pages");
            testConnectionPool("broadcaster.default.connectionpool", "Broadcasts");
            return resultMessages;
        }

        private void testConnectionPool(String poolNameProperty, String tableName) {
            //  Load Connection Pool
            String poolName = System.getProperty(poolNameProperty);
            resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, poolNameProperty, poolName));
            ConnectionPool pool;
            // A missing or empty pool name, or "default" in any case, selects the default pool.
            if (!StringUtils.isEmpty(poolName) && poolName.equalsIgnoreCase("default") == false) {
                pool = ConnectionPoolManager.getPool(poolName);
            } else {
                pool = ConnectionPoolManager.getDefaultPool();
            } // end if else
            Connection c;
            //  Check out a connection
            try {
                c = pool.getConnection();
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, poolName, "exception while connecting to pool:" + e));
                // No connection was obtained, so nothing is handed back to the pool.
                return;
            }
            //  Run a test query
            try {
                testConnection(c, tableName);
            } catch (SQLException ex) {
                // 	In case of SQLException, return connection as a bad
                //      connection, print appropriate message
                pool.returnBadConnection(c);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, poolName, "SQL Exception: " + ex.getMessage()));
                return;
            }
            //  Return the connection
            try {
                pool.returnConnection(c);
            } catch (Exception e) {
                pool.returnBadConnection(c);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, poolName, "exception while returning connection:" + e));
                return;
            }
        }

        private void testConnection(Connection con, String tableName) throws SQLException {
           int x=0;
           // Check for any warnings
           checkForWarning( con.getWarnings() );
           //  Run a query
           String sql = "select count(*) as num from " + tableName;
           PreparedStatement statement = con.prepareStatement(sql);
           ResultSet rs = null;
           try {
               rs = statement.executeQuery();
               // count(*) returns a single row, read by its alias "num".
               if (rs.next()) {
                   resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, tableName, "(" + rs.getInt("num") + ")"));
                   statement.close();
                   return;
               }
               // There are no results in the result set!
               resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "warning!", "no results from query."));
               statement.close();
               return;
           } finally {
               if (rs != null) {
                   try { rs.close(); } catch (SQLException se) {}
               }
               try { statement.close(); } catch (SQLException se) {}
           }
       }

       private void checkForWarning(SQLWarning warn) {
          if ( warn != null ) {
             // Walks the whole chain through getNextWarning, testing each warning against every
             // skipped string.
             while (warn != null) {
                // we will skip certain errors.
                boolean skipped = false;
                // for each of the skipped error codes...
                Iterator skippedErrorCodeIterator = skippedErrorCodes.iterator();
                while (skippedErrorCodeIterator.hasNext()) {
                   String skippedErrorCode = (String) skippedErrorCodeIterator.next();
                   // if this warning contains that error code, we will skip it.
                   if (warn.getMessage().indexOf(skippedErrorCode) > -1) {
                      skipped = true;
                      break;
                   } // end if we want to ignore this error code
                } // end for each error code
                if (!skipped) {
                   // print the message.
                   resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "State:" + warn.getSQLState(), "Message: " + warn.getMessage() + " Vendor Error Code: " + warn.getErrorCode()));
                } // end if we didn't skip this error.
                warn = warn.getNextWarning();
             } //end while more errors
          } //end if there was an error
       } // end checkForWarnings


        /**
         * The property's value is the prefix of the database settings. When it is unset or empty,
         * the property name itself is used, e.g. an unset "x.db" reads "x.db.driver", "x.db.url",
         * "x.db.user" and "x.db.password".
         */
        private void testOldDatabase(String dbProperty, String tableName) {
            boolean statusOK = true;
            //  Resolve the database property prefix
            String db = System.getProperty(dbProperty);
            if (StringUtils.isEmpty(db)) {
                db = dbProperty;
            }
          
            String driver = Props.getProperty(db + ".driver");
            String url = Props.getProperty(db + ".url");
            String user = Props.getProperty(db + ".user");
            String pass = Props.getProperty(db + ".password");
            Connection con;
            // Check if driver was loaded
            try {
                Class.forName(driver);
                // Gives con a definite value for the finally block. It stays null if getConnection
                // throws, and the close there is then skipped.
                con = null;
            } catch (ClassNotFoundException e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, dbProperty, "driver class not found"));
                // problem loading the specified driver
                return;
            } catch (IllegalArgumentException e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, dbProperty, e.getMessage()));
                return;
            } catch (NullPointerException e) {
                // Class.forName throws NullPointerException when the driver property is absent.
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, dbProperty, "'.driver' property not found"));
                // in the case where the driver property is missing
                return;
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, dbProperty, e.getMessage()));
                return;
            }
            //  Check out a connection
            try {
                con = DriverManager.getConnection(url, user, pass);
                testConnection(con, tableName);
                con.close();
            } catch (SQLException e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, dbProperty, "SQL error: " + e.getMessage()));
                statusOK = false;
                return;
            } finally {
              // since the STATUS vs ERROR has to be the last message in our list,
              // let's close this connection before we do that.
                if (con != null) {
                    try { con.close(); } catch (SQLException se) {};
                }
                // if we don't have any error messages, print the OK status.
                if (statusOK) {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, dbProperty, "OK"));
                }
            }
        }

    }
}
