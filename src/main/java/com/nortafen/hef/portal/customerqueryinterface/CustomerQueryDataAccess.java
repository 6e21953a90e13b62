package com.nortafen.hef.portal.customerqueryinterface;

import com.nortafen.wso.profservices.utils.JDBCAbstractHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This DataAccess Object provides functionality for the Customer Query Interface Module to interact with the database.
 * It consists of logic to get the details from UtilLogRecord table and feed data to the CustomerQueryIntefaceModule class
 * so that JSP pages can display it. CustomerQueryIntefaceModule class accesses this class by calling its public methods
 * such as getDetails(), getDetailsCount(), getUsers(), getModules() etc
 */

public class CustomerQueryDataAccess extends JDBCAbstractHandler {

    /**
     * Handle to the instance of <code>java.util.logging.Logger</code>.
     */
	private Logger mLogger = Logger.getLogger(JDBCAbstractHandler.class.getName());

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     */
	private String jndiName = null;

    /**
     * Returns the JNDI (Java Naming and Directory Interface) name.
     * @return A string which is the JNDI name.
     */
	public String getJndiName() {
		return jndiName;
	}

    /**
     * Sets up the mutator for JNDI name. This method is used when setting up a new instance
     * of CustomerQueryDataAccess class. The parameter <code>java.lang.String</code> will be the
     * JNDI name.
     * @param mJndiName A string (parameter)
     */
	public CustomerQueryDataAccess(String mJndiName) {
		jndiName = mJndiName;
	}

    /*##################################################################################################################################
     *HELPER METHODS
    ++################################################################################################################################*/
    /**
     * Generic method that executes the query accepted as a string parameter and returns the result in a collection.
     * @param mQuery The sql query to execute
     * @return A collection of the results obtained.
     */
    private Collection getQueryResult(String mQuery) {
    	// Rows collect here. A SQLException leaves whatever was read so far, so the caller always
    	// gets a collection, possibly empty, and never null. Only column 1 of each row is kept,
    	// read as a String.
    	Vector returnResult  = new Vector();
		Connection conn = null;
		try {
			conn = this.getConnection();
			PreparedStatement stmt = conn.prepareStatement(mQuery);
			ResultSet resSet = stmt.executeQuery();
			while (resSet.next()) {
				returnResult.add(resSet.getString(1));
			}
			resSet.close();
			stmt.close();
		} catch (SQLException e) {
			mLogger.log(Level.SEVERE, "Error accessing results data from database."+e.getLocalizedMessage());
		} finally {
    		try {
    			// The connection is closed in finally so that it is released even when the query
    			// fails. Close errors are ignored so they cannot replace the result.
    			if (conn != null)
    				conn.close();
    		} catch (Exception ee) {}
		}
		return returnResult;

    }

    /**
     * This method executes a query and retrieves the list of modules from UtilLogRecord table.
     * @return A collection containing the list of modules
     */
    public Collection getModules() {
		// DISTINCT and ORDER BY list each module once, sorted for the dropdown. The 'ModulePerf'
		// filter is the same one the detail queries use.
		return getQueryResult("SELECT DISTINCT Module FROM UtilLogRecord WHERE Event = 'ModulePerf' ORDER BY Module");
    }

    /**
     * This method executes a query and retrieves the list of users from UtilLogRecord table.
     * @return A collection containing the list of users
     */
    public Collection getUsers() {
		// DISTINCT and ORDER BY list each user once, sorted for the dropdown. The 'ModulePerf'
		// filter is the same one the detail queries use.
    	return getQueryResult("SELECT DISTINCT UserID FROM UtilLogRecord WHERE Event = 'ModulePerf' ORDER BY UserID");
    }

    /**
     * This method executes a query and retrieves the details and returns it in a collection, after applying the search criteria about user,
     * module and the date range specified.
     * @param userId User whose details are being queried for.
     * @param selModule Module for which the results are being queried for.
     * @param startTm Start date criteria.
     * @param endTm End date criteria.
     * @return A collection containing user details like user id, event start and end timings
     */
    public Collection getDetails(String userId, String selModule, String startTm, String endTm) {
    	Vector returnResult  = new Vector();
		ResultSet resSet = null;
		Connection conn = null;
		Vector values = null;
		int iCnt = 0;
		try {
			conn = this.getConnection();
			String sql = "SELECT UserID, Module, EventStartDtTm, EventEndDtTm FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = ? " +
				"AND EventStartDtTm between ? AND ?" + " ORDER BY EventStartDtTm" ;
			/* the end date is increased by one day so that the whole end day is included */
			if (conn.getMetaData().getDatabaseProductName().startsWith("Microsoft")) {
				// Both sides are cast to datetime so rows are compared by time rather than as
				// text. The "+ 1" adds one day to the end bound.
				sql = "SELECT UserID, Module, EventStartDtTm, EventEndDtTm FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = ? " +
				"AND cast(EventStartDtTm as datetime)" + " between cast(? as datetime) AND cast(" + 
				"? as datetime) + 1 ORDER BY EventStartDtTm";
			} else {
				// SUBSTR drops the last four characters, which are the ":SSS" milliseconds of the
				// stored MM/dd/yy HH:mm:ss:SSS value. The rest then fits 'MM/DD/YY HH24:MI:SS'.
				// The bound dates carry only MM/DD/YY, so each one means midnight of that day.
				sql = "SELECT UserID, Module, EventStartDtTm, EventEndDtTm FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = ? " +
				"AND TO_DATE(SUBSTR(EventStartDtTm,0,LENGTH(EventStartDtTm)-4),'MM/DD/YY HH24:MI:SS')" + 
				" between TO_DATE(?, 'MM/DD/YY HH24:MI:SS')" + 
				" AND TO_DATE(?, 'MM/DD/YY HH24:MI:SS') + 1 ORDER BY EventStartDtTm";
			}
			mLogger.log(Level.FINE, "The sql query being executed is : "+sql);
			PreparedStatement stmt = conn.prepareStatement(sql);
			// The bind order of user, module, start and end must match the placeholders in every
			// branch.
			stmt.setString(1, userId);
			stmt.setString(2, selModule);
			stmt.setString(3, startTm);
			stmt.setString(4, endTm);
			resSet = stmt.executeQuery();
			while (resSet.next()) {
				values = new Vector();
				// JDBC columns are 1-based. Indexes 1 to 4 copy UserID, Module, EventStartDtTm and
				// EventEndDtTm in select order, and the module reads them back as indexes 0 to 3.
				for (iCnt = 1; iCnt < 5; iCnt++){
					values.add(resSet.getString(iCnt));
				}
				returnResult.add(values);
				values = null;
			}
			resSet.close();
			stmt.close();
		} catch (SQLException e) {
			mLogger.log(Level.SEVERE, "Error trying to get results data. " + e.getLocalizedMessage());
		} finally {
    		try {
    			if (conn != null)
    				conn.close();
    		} catch (Exception ee) {}
		}
		return returnResult;
    }

    /**
     * This method counts the number of rows in UtilLogRecord table, with the search criteria of
     * user, module, start and end timings
     * @param userId User whose details are being queried for.
     * @param selModule Module for which the results are being queried for.
     * @param startTm Start date criteria.
     * @param endTm End date criteria.
     * @return A count indicating the number of records returned from the UtilLogRecord table.
     */
    public int getDetailsCount(String userId, String selModule, String startTm, String endTm) {
    	int returnCount = 0;
		ResultSet resSet = null;
		Connection conn = null;
		try {
			conn = this.getConnection();
			String sql = "SELECT count(*) FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = " +
				"? AND EventStartDtTm between ? AND ?" ;
			/* the end date is increased by one day so that the whole end day is included */
			if (conn.getMetaData().getDatabaseProductName().startsWith("Microsoft")) {
				sql = "SELECT count(*) FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = ? " +
				"AND cast(EventStartDtTm as datetime) " + " between cast(? as datetime) AND cast(" + 
				"? as datetime) + 1";
			} else {
				// The WHERE clause must stay identical to the one in getDetails. The module relies
				// on this count to decide whether fetching the details stays within its 100-row
				// limit.
				sql = "SELECT count(*) FROM UtilLogRecord " +
				"WHERE Event = 'ModulePerf' AND UserId = ? AND Module = ? " +
				"AND TO_DATE(SUBSTR(EventStartDtTm,0,LENGTH(EventStartDtTm)-4),'MM/DD/YY HH24:MI:SS')" + 
				" between TO_DATE(?, 'MM/DD/YY HH24:MI:SS')" + 
				" AND TO_DATE(?, 'MM/DD/YY HH24:MI:SS') + 1";	
			}
			mLogger.log(Level.FINE, "The count results sql query being executed is : "+sql);
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, userId);
			stmt.setString(2, selModule);
			stmt.setString(3, startTm);
			stmt.setString(4, endTm);
			resSet = stmt.executeQuery();
			// count(*) yields exactly one row. On error the count stays 0, and the caller then
			// shows the no-results message.
			while (resSet.next()) {
				returnCount = resSet.getInt(1);
			}
			resSet.close();
			stmt.close();
		} catch (SQLException e) {
			mLogger.log(Level.SEVERE, "Error trying to get count(results) data. " + e.getLocalizedMessage());
		} finally {
    		try {
    			if (conn != null)
    				conn.close();
    		} catch (Exception ee) {}
		}
		return returnCount;
    }

}
