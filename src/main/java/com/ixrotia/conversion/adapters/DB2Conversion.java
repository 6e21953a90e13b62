/*
 * Adapts GenericConversion to DB2, working through the connection conn inherited from the parent.
 * The two clean methods run the parent's cleanup first, then mark certain columns by setting their
 * column comment to '[autoincrement]'. The not-nullable hooks do nothing.
 * removeAutoIncrementProperty drops a table's companion "_seq" table, but only when the server's
 * major version is below 7.
 */
package com.ixrotia.conversion.adapters;

import com.ixrotia.common.DBManagerUtils;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class DB2Conversion extends GenericConversion {
    
    private static final LogWrapper LOG = new LogWrapper(DB2Conversion.class, "com.ixrotia.conversion.adapters");
    
    public DB2Conversion(Connection conn) {
        super(conn);
    }

	/**
	 * Returns false if the parent cleanup failed or if any tagging call threw. The three calls run
	 * in order, so the first one that throws skips the remaining tags and the info log.
	 */
	public boolean cleanDefaultTables() {
        boolean success = super.cleanDefaultTables();
        try{
    	    	makeColumnAutoIncrement("Boards", "board_id");
    	        makeColumnAutoIncrement("Messages", "message_id");
    	        makeColumnAutoIncrement("Broadcasts", "id");
    	        
    	    	LOG.info("[DB2Conversion].cleanDefaultTables: Cleaned tables for default connection");
    	    
        }catch(SQLException e){
        		success = false;
        }
        return success;
	}

	/**
	 * Follows the same pattern as cleanDefaultTables, for the single column UserKeys.id.
	 */
	public boolean cleanUserTables() {
        boolean success = super.cleanUserTables();
        try{
		    	makeColumnAutoIncrement("UserKeys", "id");
		    	
		    	LOG.info("[DB2Conversion].cleanUserTables: Cleaned User tables");
		    
        }catch(SQLException e){
        		success = false;
        }
        return success;
	}

	/**
	 * Both overloads are empty, so no column is altered by them on DB2.
	 */
	public void makeColumnNotNullable(String tableName, String columnName) {
		// no-op for DB2
	}

    protected void makeColumnNotNullable(String tableName, String columnName, Connection conn) {
    }

	/**
	 * If the server supports generated defaults, nothing is dropped. Otherwise the sequence-table
	 * drop is attempted, and any failure is logged at info level and swallowed.
	 */
	public void removeAutoIncrementProperty(String tableName){
		if (supportsGeneratedDefaults())
			return;
		
		String tName = tableName;
		// The base name is cut to 14 characters before "_seq" is added. "Broadcasts" becomes
		// "Broadcasts_seq", while the 23-character "WsrpPortletApplications" becomes
		// "WsrpPortletApp_seq".
		if (tName.length() > 14)
			tName = tName.substring(0, 14);
		
		String sequenceTableName = new StringBuffer().append(tName).append("_seq").toString();
		PreparedStatement pstmt = null;
				
		try{
			String sqlCommand = new StringBuffer().append("drop table ").append(sequenceTableName).toString();
			
			pstmt = conn.prepareStatement(sqlCommand);
			pstmt.executeUpdate();
				
		}catch(SQLException sqls){
			LOG.info(new StringBuffer().append("[DB2Conversion].removeAutoIncrementProperty: ").append("EXCEPTION in dropping the sequence table: ").append(tableName).append("\n ").append(sqls.getMessage()).toString());
		}
		finally{
			closeStatement(pstmt);
		}
	}
	
	/**
	 * Parses only the text before the first '.' of the product version: "7.2" gives 7 and true,
	 * "6.1" gives 6 and false. If the version can't be read or parsed, it returns true, so
	 * removeAutoIncrementProperty skips the drop.
	 */
	private boolean supportsGeneratedDefaults(){
		try{
			DatabaseMetaData meta = conn.getMetaData(); 
			String dbVersion = meta.getDatabaseProductVersion();
			
			StringTokenizer tokens = new StringTokenizer(dbVersion, ".");
			int major = Integer.parseInt(tokens.nextToken());
			
			return (major >= 7);
		}catch(NumberFormatException nfe){
			LOG.info(new StringBuffer().append("[DB2Conversion].supportsGeneratedDefaults: ").append("Can't parse database version number").toString());
			return true;
		}catch(SQLException e){
			LOG.info(new StringBuffer().append("[DB2Conversion].supportsGeneratedDefaults: ").append("Exception in finding version for the database.").toString());
			return true;			
		}
	}
	
	/**
	 * An SQLException whose state DBManagerUtils classes as no-data-found is ignored, and the
	 * method returns normally. Any other is logged and rethrown, which makes the calling clean
	 * method return false.
	 */
	private void makeColumnAutoIncrement(String tableName, String columnName) throws SQLException{
		Statement stmt = null;
		try{
			String queryString = new StringBuffer().append("comment on column ").append(tableName).append(".").append(columnName).append(" is '[autoincrement]'").toString();		

			stmt = conn.createStatement();
			stmt.executeUpdate(queryString);
			
			LOG.info(new StringBuffer().append("[DB2Conversion].makeColumnAutoIncrement: ").append("Made column autoIncrement: ").append(tableName).append(".").append(columnName).toString());        
		}catch(SQLException se){
			if (DBManagerUtils.isNoDataFoundException(se.getSQLState())){
				// ignore this
				return;
			}else{
				LOG.info(new StringBuffer().append("[DB2Conversion].makeColumnAutoIncrement: ").append("Can't make column autoIncrement: ").append(tableName).append(".").append(columnName).toString());        			
				throw se;
			}
		}
		finally{
			closeStatement(stmt);
		}
	}
}
