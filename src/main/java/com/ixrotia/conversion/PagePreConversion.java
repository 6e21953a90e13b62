/*
 * Upgrade step that adds a `portletUID` column to the PMS and UMS module entry tables and fills it
 * in. It gathers the distinct `moduleID` values from both tables and looks up each one's
 * `another_id` in `PortalBeans`. It turns that value into a portlet UID with
 * `DeterministicUIDMaker`, then runs one UPDATE per map entry against each table. Each step
 * returns false to stop the ones after it. Every database helper opens and closes its own "page"
 * connection rather than sharing one.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.SybaseConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.util.DeterministicUIDMaker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PagePreConversion  implements Upgradable {

	//tables
	private final String TABLE_PMS_MODULE_ENTRIES = "PMSModuleEntries";
	private final String TABLE_UMS_MODULE_ENTRIES = "UMSModuleEntries";
	
	//new column to add 
    private final String COLUMN_NAME = "portletUID";


	/**
	 * The logger is built from this class found by name, so a missing class fails class
	 * initialization.
	 */
	private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.conversion.PagePreConversion"), "com.ixrotia.conversion");

	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
	   boolean status = false;

       //add new column
	   status = updateTableSchema();
	   //populate it
	   if(status){
	   	  Map map = getPortalBeanIDPortletUIDMap();
          // A null map means an ID query failed, so no rows are updated. Both tables get the same
          // combined map, so an ID found in only one table matches zero rows in the other.
          status = map != null && populateUpdatedTables(TABLE_PMS_MODULE_ENTRIES, map);
          if(status){
 	         // UMS is updated only after PMS succeeded.
 	         status = populateUpdatedTables(TABLE_UMS_MODULE_ENTRIES, map);
          }     	  	   
	   }
	   
       return status;
	}
	
	
	private boolean updateTableSchema(){
		boolean status = false;
       //add a new column , if one does not exist
	   Column col = new Column(COLUMN_NAME, ColumnType.VARCHAR, 64," ", true, false);
	   Connection con = null;
	   try {
	     con = UpgradeUtils.getSpecificConnection("page");
	     SQLConnection sqlCon = SQLConnectionManager.getSQLConnection(con);
	     if(sqlCon instanceof SybaseConnection ){ 
	     	 col = new Column(COLUMN_NAME, ColumnType.VARCHAR, 64);
	     }

	     // The PMS column is added before the UMS one. A failure on the second leaves the first in
	     // place, and the method returns false.
	     DBManagerUtils.addColumn(con, TABLE_PMS_MODULE_ENTRIES, col);
		 DBManagerUtils.addColumn(con, TABLE_UMS_MODULE_ENTRIES, col);
	     status = true;
		}catch (SQLException e){
			LOG.error("EXCEPTION IN MODIFYING TABLE SCHEMA", e);
			status = false;
		}finally {
			// Closing happens on success and failure, and `closeConnection` tolerates a null
			// connection when obtaining it threw.
			closeConnection(con);
		}


		return status;
	}
	
	/**
	 * One prepared statement is reused for every map entry. Rows already updated before an
	 * `SQLException` are not undone by this method, and the result is then false.
	 */
	private boolean populateUpdatedTables(String tablename, Map map){
		boolean status = false;
		 Connection con = null;
		 PreparedStatement pstmt = null;

		try {
			con = UpgradeUtils.getSpecificConnection("page");			
			pstmt = con.prepareStatement(getSQLString(tablename));
			Iterator it = map.entrySet().iterator();
		    int totalCount = 0;
			while(it.hasNext()){
				Map.Entry  me = (Map.Entry)it.next();								
				//portletUID
                pstmt.setString(1, (String)me.getValue());	
				//moduleID
				int moduleID = ((Integer)me.getKey()).intValue();
				pstmt.setInt(2, moduleID);
				int count = pstmt.executeUpdate();	
				// The running total only feeds the summary log line. For example, counts 3, 0 and
				// 2 give "UPDATED 5 ROWS".
				totalCount += count;
				LOG.info("UPDATED " + count + " ROWS in " + tablename + " with moduleID " +moduleID);
			}
     	   status = true;
     	   LOG.info("FINISHED POPULATING " + tablename + ". UPDATED " + totalCount + " ROWS.");
		}catch (SQLException e){			
			status = false;
		    LOG.error("EXCEPTION IN POPULATING COLUMN " + COLUMN_NAME  + " in TABLE : " + tablename, e );
		}finally {
			 closeStatement(pstmt);
			 closeConnection(con);		
			 }		
		return status;
	}
	
	private String getSQLString(String tableName){
		// The table name is concatenated into the SQL, and callers pass only the two table
		// constants.
		return "UPDATE " + tableName + " SET " + COLUMN_NAME + " = ? WHERE moduleID = ?";
	}
		
	//strategy is to use unique set of PortalBeanIDs to calculate PortletUid once per BeanID and create a map
	private Map getPortalBeanIDPortletUIDMap(){
		// Keys are `Integer` module IDs and values are portlet UIDs. An ID present in both tables
		// is looked up again and its entry overwritten.
		Map map = new HashMap();
		//PMS
		Set ids = getAllDistinctPortalBeanIDs(TABLE_PMS_MODULE_ENTRIES);
		// A null set signals a failed query, which differs from an empty table that yields an
		// empty set and an empty map.
		if (ids == null) return null;
		Iterator it = ids.iterator();
		while (it.hasNext()){
			//keys
			Integer id = (Integer)it.next();			
			String portletUid = getPortletUID(id.intValue());
			map.put(id, portletUid);
			
		}
		
		//UMS
		ids = getAllDistinctPortalBeanIDs(TABLE_UMS_MODULE_ENTRIES);
		if (ids == null) return null;
		it = ids.iterator();
		while(it.hasNext()){
			Integer id = (Integer)it.next();
			String  portletUid = getPortletUID(id.intValue());
			map.put(id, portletUid);
		}
		return map; 
	}
	
	/**
	 * On SQLException this logs and returns null rather than throwing.
	 */
	private Set getAllDistinctPortalBeanIDs(String tableName){
		Set idSet = new HashSet();
	    Connection con = null;
	    PreparedStatement pstmt =  null;
	    ResultSet rs = null;
	    try {
	    	con = UpgradeUtils.getSpecificConnection("page");
	    	// DISTINCT returns each module ID once per table, so each UID lookup runs once per
	    	// table.
	    	pstmt = con.prepareStatement("SELECT DISTINCT(moduleID) from " + tableName);	    	
	    	rs = pstmt.executeQuery();
	    	int id = -1;
	   		while(rs.next()){
	   			id = rs.getInt(1);
	   			idSet.add(new Integer(id));
	   		}
	    	
	   	}catch (SQLException e) { 
	   		LOG.error("EXCEPTION IN GETTING ALL PORTALBEANIDs FROM TABLE :" +tableName , e);
	   		// Null replaces any IDs collected so far, so callers see failure rather than a partial
	   		// set.
	   		idSet = null;
	   	}finally{
	   		closeResultSet(rs);
	   		closeStatement(pstmt);
	   		closeConnection(con);
	   	}	
	   	return idSet;
	}
	
	private String getPortletUID(int beanID){
	   // "-1" is returned when the bean row is missing or its lookup failed.
	   String portletUid = "-1";
	   String portalBeanUID = getModuleUIDForModuleIDFromDatabase(beanID);
       if(portalBeanUID != null ){
             // The portlet UID is derived from the `another_id` value read from `PortalBeans`.
             portletUid = DeterministicUIDMaker.getInstance().makeUID(portalBeanUID);
       }		
          return portletUid;
	}
	
	private String getModuleUIDForModuleIDFromDatabase(int moduleID){
		String sql = "Select another_id from PortalBeans where id = ?";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String uid = null;
		try {
			conn = UpgradeUtils.getSpecificConnection("page");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, moduleID);
			rs = pstmt.executeQuery();
			// Only the first matching row is read.
			if(rs.next()){
               uid =rs.getString(1);
            }	
		}catch (SQLException e){
		 //log and ignore the problem.
		 LOG.error("EXCEPTION IN RETRIEVING PORTALBEANUID FOR moduleID: " + moduleID, e);		 
		}finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(conn);		
			}

		return uid;
	}

	
	/**
	 * Builds an `sp_dboption` call for the connection's catalog, with `turnOn` written as the text
	 * true or false. The statement is closed even when execution throws, and the `SQLException`
	 * still propagates.
	 */
	private void sp_option_Sybase(Connection conn, boolean turnOn) throws SQLException {
	    String sql = "sp_dboption '" +	conn.getCatalog()	+"','select into/bulkcopy','" + turnOn +"'";  
		PreparedStatement stmt = null;
	    try {
	         stmt = conn.prepareStatement(sql);
	         stmt.executeUpdate();
	    } finally {	       
    		closeStatement(stmt);
    	}
	}   
	
	  /**
	   * Each close helper accepts null and swallows `SQLException`, so cleanup in `finally` never
	   * replaces the outcome already computed.
	   */
	  private void closeConnection(Connection con) { 
  	    if (con != null) { try { con.close(); } catch (SQLException ignored) { } }
      }
		
	  private void closeStatement(Statement s) {
	        if (s != null) { try { s.close(); } catch (SQLException ignored) { } }
	   }
		
	  private void closeResultSet(ResultSet r) {
  		if (r != null) { try { r.close(); } catch (SQLException ignored) { } }
      }

	/**
	 * Parameters are accepted and ignored.
	 */
	public void setParameter(String name, String value)
	{
	}

	/**
	 * This wraps `Class.forName`, rethrowing a missing class as `NoClassDefFoundError`.
	 */
	static Class classForName(String s)
	{
	try
	{
	return Class.forName(s);
	}
	catch(ClassNotFoundException classnotfoundexception)
	{
	throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
	}
}
