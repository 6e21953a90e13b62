/*
 * Reads portal bean records over the inherited getEPSConnection: getBeanId maps a string_id to its
 * id, and getModules lists every string_id. Neither method throws on SQL errors; each logs the
 * error and returns what it had gathered, often null. Both pass the statement and connection to
 * the inherited finalStatement in a finally block, so that call runs on success and on failure.
 */
package com.nortafen.hef.portal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserPreferencesInModules extends HPPDataObject {

    private static Logger mLogger = Logger.getLogger(UserPreferencesInModules.class.getName());

    public UserPreferencesInModules() {
        super();
    }

    public String getBeanId(String module)  {
        Connection conn = null;
        PreparedStatement statement = null;
        String beanId = null;
        String sqlStr = null;
        ResultSet resultSet = null;

        // A null or blank name returns null without opening a connection.
        if (null == module || module.trim().equals("")) {
            return beanId;
        }

        try {
            conn = getEPSConnection();
            
            sqlStr = "SELECT id FROM portalbeans WHERE string_id = ?";
            statement = conn.prepareStatement(sqlStr);
            // The name is bound as a parameter, not spliced into the SQL text.
            statement.setString(1, module);
            mLogger.log(Level.FINE, "SQL query of getting beanId is " + sqlStr);
            resultSet = statement.executeQuery();
            // With no matching row the result stays null; with several rows the last one read
            // wins.
            while (resultSet.next()) {
                beanId = resultSet.getString(1);         
            }

            resultSet.close();
        }
        catch (SQLException ex) {
            mLogger.log(Level.SEVERE,"Exception has been caught in getBeanId() of UserPreferencesInModules " + ex.getLocalizedMessage());
        }
        finally {
            finalStatement(statement, conn);
        }

        return beanId;
    }
    
    public String[] getModules() {
        Connection conn = null;
        Statement statement = null;
        String[] modules = null;
        String sqlStr = null;
        String sqlStrng = null;
        ResultSet resultSet = null;
        ResultSet resultSetCount = null;
        int modNum = 0;
        int count = 0;
        
        try {
            conn = getEPSConnection();
            statement = conn.createStatement();
            
            sqlStr = "SELECT string_id FROM portalbeans ";
            sqlStrng = "SELECT COUNT(*) FROM portalbeans ";
            mLogger.log(Level.FINE, "SQL query of getting Modules is " + sqlStr);
            mLogger.log(Level.FINE, "SQL query of getting No of Modules is" + sqlStrng);
            // The count query runs first to size the array, and its result set is read and closed
            // before the same Statement runs the second query.
            resultSetCount = statement.executeQuery(sqlStrng);
            
            if (resultSetCount.next()) {
                modNum = resultSetCount.getInt(1);         
            }
            resultSetCount.close();

            // An empty table gives a zero-length array, not null.
            modules = new String[modNum];
            
            resultSet = statement.executeQuery(sqlStr);
            // There is no ORDER BY, so the order of the names is whatever the database returns.
            while (resultSet.next()) {
                modules[count] = resultSet.getString(1);
                count = count + 1; 
            }

            resultSet.close();
        }
        catch (SQLException ex) {
            mLogger.log(Level.SEVERE,"Exception has been caught in getmodules() of UserPreferencesInModules " + ex.getLocalizedMessage());
        }
        finally {
            finalStatement(statement, conn);
        }

        return modules;
    }


}
