package com.ixrotia.conversion.adapters;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.SQLScriptMaker;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * GenericConversion contains methods for altering tables that are common to all databases.
 * Note that many of the methods in this class are destructive; In other words, they
 * delete rows from the database if there are null values in a column that
 * will be made 'Not Null'.  If you want to keep those rows, then you will need to modify the database
 * in some other way.
 */

public class GenericConversion {
	static Class genericConversionClass;

	/**
	 * The Class used for the logger is loaded by name on first use and cached in
	 * genericConversionClass; a missing class surfaces as NoClassDefFoundError from loadClass.
	 */
	private static final LogWrapper LOG = new LogWrapper(genericConversionClass == null ? (genericConversionClass = loadClass("com.ixrotia.conversion.adapters.GenericConversion")) : genericConversionClass, "com.ixrotia.conversion.adapters");

	/**
	 * ps is shared by every modify method. Each one assigns it and closes it in its own finally
	 * block, so these calls must not overlap on one instance.
	 */
	Connection conn = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	/**
	 * Collects the message of every SQLException caught; it is never cleared, so it spans all
	 * calls made on this instance.
	 */
	List exceptions = new ArrayList();

	/**
	 * Constructor for GenericConversion.
	 * @param conn database connection
	 */
	public GenericConversion(Connection conn) {
		// conn is not closed by this class; the caller keeps ownership of it.
		this.conn = conn;
	}

	/**
	 * Calls methods to clean tables of the default connection.
	 * @return true if no errors have been recorded
	 */
	public boolean cleanDefaultTables() {
		// Each step catches and records its own SQLException, so a failing table does not stop the
		// later steps.
		try {
			//archive_action needs to be 80 characters
			modify_Varchar_ColumnSize("Boards", "archive_action", 80);
			//archives
			modify_Null_to_NotNull_Date_Column("TemplateArchives", "dateUpdated", 0);
			//templates
			modify_Null_to_NotNull_int_Column("Templates", "owner", 0);
			modify_Null_to_NotNull_Date_Column("Templates", "created_on", 0);
			//styles
			modify_Null_to_NotNull_Date_Column("StyleArchives", "dateUpdated", 0);
			modify_Null_to_NotNull_int_Column("Styles", "owner", 0);
			modify_Null_to_NotNull_Date_Column("Styles", "created_on", 0);
			//tasks
			modify_Null_to_NotNull_int_Column("Task", "launchStyle", 0);
			// These columns get no default; rows with nulls are removed.
			modify_Null_to_NotNull_removeNullValues("Task", "result");
			modify_Null_to_NotNull_removeNullValues("Task", "hasExpired");
			modify_Null_to_NotNull_removeNullValues("Task", "deleteWhenExpired");
			modify_Null_to_NotNull_removeNullValues("subtask", "abendContinue");
			LOG.info("[GeneralConversion].cleanDefaultTables: Cleaned tables for default connection");
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}

		// True only if no step on this instance has recorded an error, including steps from
		// earlier clean calls.
		return exceptions.isEmpty();
	}

	/**
	 * Calls methods to clean tables in metastore.
	 * @return true if no errors have been recorded
	 */
	public boolean cleanMetastoreTables() {
		try {
			//documents
			modify_DocumentContents_Document_ID();
			// Null check_expiration values become false before the column is made NOT NULL.
			modify_Null_to_NotNull_BooleanValues("Documents", "check_expiration", false);
			LOG.info("[GeneralConversion].cleanMetastoreTables: Cleaned metastore tables");
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		return exceptions.isEmpty();
	}

	/**
	 * Calls methods to clean user tables.
	 * @return true if no errors have been recorded
	 */
	public boolean cleanUserTables() {

		try {
			// Null owners here become -1, while the template and style tables use 0.
			modify_Null_to_NotNull_int_Column("UserGroups", "owner", -1);
			// Every null created_date receives the same instant, taken when this call is made.
			modify_Null_to_NotNull_Date_Column("UserGroups", "created_date", System.currentTimeMillis());

			modify_Null_to_NotNull_removeNullValues("UserKeys", "unique_id");
			modify_Null_to_NotNull_removeNullValues("UserKeys", "user_id");
			modify_Null_to_NotNull_removeNullValues("UserKeys", "type");
			modify_Null_to_NotNull_removeNullValues("UserKeys", "expires");
			modify_Null_to_NotNull_removeNullValues("UserKeys", "check_expiration");
			LOG.info("[GeneralConversion].cleanUserTables: Cleaned User tables");
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}
		return exceptions.isEmpty();
	}

	/**
	 * modify_Varchar_ColumnSize modify size of varchar column on table passed in
	 * @param table name of table
	 * @param column column to resize
	 * @param columnLength new length of the column
	 * 
	 */
	protected void modify_Varchar_ColumnSize(String table, String column, int columnLength) {
		LOG.info("[GeneralConversion].modify_Varchar_ColumnSize: " + table + ": " + column + " starting");
		try {
			SQLConnection mySQLCon = SQLConnectionManager.getSQLConnection(conn);
			// The old column is described as VARCHAR(32), and the change is computed from that to
			// the requested length.
			Column oldColumn = new Column(column, ColumnType.VARCHAR, 32);
			Column newColumn = new Column(column, ColumnType.VARCHAR, columnLength);

			ColumnAlteredChange change = new ColumnAlteredChange(oldColumn, newColumn, new ChangeTolerences(mySQLCon));
			mySQLCon.modifyColumn(table, change);
			LOG.info("[GeneralConversion].modify_Varchar_ColumnSize: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
	}

	/**
	 * modify_Null_to_NotNull_Date_Column make null columns notNull and set default date
	 * @param table name of table
	 * @param column column to modify
	 * @param time number of ms since Jan 1, 1970
	 * 
	 */
	protected void modify_Null_to_NotNull_Date_Column(String table, String column, long time) {
		// Returns early both when the column already rejects nulls and when the table or column
		// cannot be found.
		if (columnIsNotNullable(table, column, conn)) { // column may not
												// exist or be
												// NotNullable
			return;
		}
		LOG.info("[GeneralConversion].modify_Null_to_NotNull_Date_Column: " + table + ": " + column + " starting");
		// Nulls are filled before the column is altered, because a NOT NULL change fails while
		// null rows remain. If this update fails, the alter below still runs, and its error is
		// recorded as well.
		String updateSQL = "UPDATE " + table + " SET " + column + " = ? where " + column + " IS NULL";
		try {
			ps = conn.prepareStatement(updateSQL);
			// A time of 0 stores the epoch instant, 1970-01-01 00:00:00 UTC.
			ps.setTimestamp(1, new Timestamp(time));
			ps.executeUpdate();
			LOG.info("[GeneralConversion].modify_Null_to_NotNull_Date_Column: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
		makeColumnNotNullable(table, column);
	}

	/**
	 * modify_Null_to_NotNull_int_Column make null columns notNull and set default int value
	 * @param table name of table
	 * @param column column to modify
	 * @param value value to set null columns to
	 * 
	 */
	protected void modify_Null_to_NotNull_int_Column(String table, String column, int value) {
		if (columnIsNotNullable(table, column, conn)) { // column may not
												// exist or be
												// NotNullable
			return;
		}
		LOG.info("[GeneralConversion].modify_Null_to_NotNull_int_Column: " + table + ": " + column + " starting");
		String updateSQL = "UPDATE " + table + " SET " + column + " = ? where " + column + " IS NULL";
		try {
			ps = conn.prepareStatement(updateSQL);
			ps.setInt(1, value);
			ps.executeUpdate();
			LOG.info("[GeneralConversion].modify_Null_to_NotNull_int_Column: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
		makeColumnNotNullable(table, column);
	}
	/**
	 * modify_Null_to_NotNull_removeNullValues column can't have null values, so remove rows
	 * which have column set to null
	 * @param table name of table
	 * @param column column to modify
	 * 
	 */
	protected void modify_Null_to_NotNull_removeNullValues(String table, String column) {
		if (columnIsNotNullable(table, column, conn)) { // column may not
												// exist or be
												// NotNullable
			return;
		}
		LOG.info("[GeneralConversion].modify_Null_to_NotNull_removeNullValues: " + table + ": " + column + " starting");
		// Destructive: every row whose column is null is deleted, not filled.
		String deleteSQL = "DELETE from " + table + " where " + column + " IS NULL";
		try {
			ps = conn.prepareStatement(deleteSQL);
			ps.executeUpdate();
			LOG.info("[GeneralConversion].modify_Null_to_NotNull_removeNullValues: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		}finally {
			closeStatement(ps);
		}
		makeColumnNotNullable(table, column);
	}


	/**
	 * modify_Null_to_NotNull_BooleanValues make null columns notNull and set default Boolean
	 * @param table name of table
	 * @param column column to modify
	 * @param bool boolean to set columns to
	 * 
	 */
	protected void modify_Null_to_NotNull_BooleanValues(String table, String column, boolean bool) {
		if (columnIsNotNullable(table, column, conn)) { // column may not
												// exist or be
												// NotNullable
			return;
		}
		LOG.info("[GeneralConversion].modify_Null_to_NotNull_BooleanValues: " + table + ": " + column + " starting");
		String updateSQL = "UPDATE " + table + " SET " + column + " = ? where " + column + " IS NULL";
		try {
			ps = conn.prepareStatement(updateSQL);
			ps.setBoolean(1, bool);
			ps.executeUpdate();
			LOG.info("[GeneralConversion].modify_Null_to_NotNull_BooleanValues: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
		makeColumnNotNullable(table, column);
	}
	
	/**
	 * modify_Null_to_NotNull make null columns notNull and set a default value
	 * of type Boolean, Timestamp or String; other types are ignored.
	 * This method is *not* called anywhere within GenericConversion.
	 * 
	 * @param table name of table
	 * @param column column to modify
	 * @param value the object to set the column to - should be the same type
	 * 
	 */
	protected void modify_Null_to_NotNull(String table, String column, Object value) {
		if (columnIsNotNullable(table, column, conn)) { // column may not
												// exist or be
												// NotNullable
			return;
		}
		LOG.info("[GeneralConversion].modify_Null_to_NotNull: " + table + ": " + column + " starting");
		String updateSQL = "UPDATE " + table + " SET " + column + " = ? where " + column + " IS NULL";
		try {
			ps = conn.prepareStatement(updateSQL);
			if (value instanceof Boolean) {
				boolean bool = ((Boolean)value).booleanValue();
				ps.setBoolean(1, bool);
			} else if (value instanceof Timestamp) {
				Timestamp time = (Timestamp)value;
				ps.setTimestamp(1, time);
			} else if (value instanceof String) {
				ps.setString(1, (String)value);
			} else { //don't know type
				// An unsupported or null value returns before any update and before the column is
				// altered; the finally block still closes ps.
				return;
			}
			ps.executeUpdate();
			LOG.info("[GeneralConversion].modify_Null_to_NotNull: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
		makeColumnNotNullable(table, column);
	}

	/**
	 * makeColumnNotNullable execute SQL statement to alter column w/o any 
	 * null values to notNull
	 * @param table name of table
	 * @param column column to make notNull
	 * 
	 */
	public void makeColumnNotNullable(String table, String column) {
		makeColumnNotNullable(table, column, conn);
	}

	/**
	 * makeColumnNotNullable execute SQL statement to alter column w/o any 
	 * null values to notNull
	 * @param table name of table
	 * @param column column to make notNull
	 * @param conn Connection
	 * 
	 */
	protected void makeColumnNotNullable(String table, String column, Connection conn) {
		LOG.info("[GeneralConversion].makeColumnNotNullable: " + table + ": " + column + " starting");

		// This uses the parenthesised MODIFY( ... NOT NULL) form. A database that rejects it
		// records the message in exceptions; no exception is thrown.
		String notNullSQL = "ALTER TABLE " + table + " MODIFY( " + column + " NOT NULL)";
		try {
			ps = conn.prepareStatement(notNullSQL);
			ps.execute();
			LOG.info("[GeneralConversion].makeColumnNotNullable: " + table + ": " + column + " done");
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			closeStatement(ps);
		}
	}

	/**
	 * columnIsNotNullable check to see if this columns is Nullable
	 * @param table name of table
	 * @param column column to check
	 * @param conn Connection 
	 * @return boolean - true if column is not nullable, or if the table or column is not found
	 * 
	 */
	protected boolean columnIsNotNullable(String table, String column, Connection conn) {
		SQLConnection mySQLCon = null;
		Table jukTable = null;
		try {
			jukTable = getTable(table, conn);
		} catch (SQLException sqlE) {
			// Any failure to read the table is treated as the table not being there, so callers
			// skip their work.
			return true; // If table not found, we not need to run statements
		}
		Column col = jukTable.getColumn(column);
		if (col == null) {
			return true; //column not found
		}
		// Returns true only when the column exists and rejects nulls.
		return col.noNulls();
	}

	/**
	 * getTable get the schema Table of the named table
	 * @param table name of table
	 * @param conn conn
	 * @return the table
	 * 
	 */
	protected Table getTable(String table, Connection conn) throws SQLException {
		SQLConnection mySQLCon = null;
		Table jukTable = null;
		
		try {
			mySQLCon = SQLConnectionManager.getSQLConnection(conn);
			jukTable = mySQLCon.getTable(table);
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			throw sqlE;
		}
		return jukTable;
	}

	/**
	 * dropIndex drops index listed
	 * @param tableName name of table
	 * @param indexName name of index
	 * @param dbConn database connection
	 * @return true if the drop statement ran without error; false on error
	 * 
	 */
	protected boolean dropIndex(String tableName, String indexName, Connection dbConn) {
		// Only the index name goes into the statement; tableName is used just for logging.
		String dropIndexStr = "DROP index " + indexName;
		Statement st = null;
		boolean success = false;
		try {
			st = dbConn.createStatement();
			// Statement.execute returns true only when the first result is a ResultSet, so its
			// value is ignored; reaching the next line means the index was dropped.
			st.execute(dropIndexStr);
			success = true;
		} catch (SQLException sqle) {
			// Drop and recreate errors are logged only and never added to exceptions, so they do
			// not change the result of the clean methods.
			LOG.error("[GenericConversion].dropIndex: " + tableName + ": " + indexName, sqle);
		} finally {
			closeStatement(st);
		}
		return success;
	}

	/**
	 * recreate specified indexes
	 * @param table table to add index to
	 * @param ind Index to be recreated
	 * @param dbConn database connection
	 * 
	 */
	protected void recreateIndex(Table table, Index ind, Connection dbConn) {
		Statement st = null;
		try {
			SQLConnection mySQLCon = SQLConnectionManager.getSQLConnection(dbConn);
			SQLScriptMaker sm = mySQLCon.getScriptMaker();
			String createIndexStr = sm.makeCreateIndexStatement(table, ind);

			st = dbConn.createStatement();
			st.execute(createIndexStr);
			LOG.info("Recreated Index");
		} catch (SQLException sqle) {
			LOG.error("[GenericConversion].recreateIndex", sqle);
		} finally {
			closeStatement(st);
		}
	}

	/**
	 * modify_DocumentContents_Document_ID gives every DocumentContents row
	 * whose document_id is null a new document_id that is not used by any
	 * other row, then makes the document_id column not nullable.
	 */

	protected void modify_DocumentContents_Document_ID() {
		boolean cursorUpdate = false;
		Statement stmt = null;
		Statement updateStmt = null;
		ResultSet rs = null;
		String selectSQL = null;
		String cursorName = "idcursor";
		String path = null;
		String uid = null;
		int uidHash = 0;
		int rowsUpdated = 0;
		Set oldDocumentIDSet = new HashSet();//stores the doc ids that are in the system

		//get the list of document ids
		Connection dbConnection = null;
		try{
			// DocumentContents is read through its own metastore connection. That connection is
			// closed after the existing ids are collected and a new one is opened for the update
			// pass.
			dbConnection = UpgradeUtils.getSpecificConnection("metastore");
			// A missing table or column also counts as not nullable here, so nothing runs.
			if(columnIsNotNullable("DocumentContents", "document_id", dbConnection )){
				return;
			}
			LOG.info("[GeneralConversion].modify_DocumentContents_Document_ID modifying DocumentContents table." );
			//find out what document id's already exist
			String selectDocumentIDSQL="Select document_id from DocumentContents";
			stmt = dbConnection.createStatement();
			rs = stmt.executeQuery(selectDocumentIDSQL);
			
			while(rs.next()){
				// getInt returns 0 for SQL NULL, so once any row still has a null document_id, 0
				// lands in the set and is never handed out as a new id.
				oldDocumentIDSet.add(new Integer(rs.getInt(1)));
			}
		}catch(SQLException sqle){
			LOG.error(sqle);
			exceptions.add(sqle.getMessage());
			return;
		}finally{
			//don't want to keep around record set
			closeConnection(dbConnection);
			closeResultSet(rs);
			closeStatement(stmt);
		}


		//connect again
		try{
			dbConnection = UpgradeUtils.getSpecificConnection("metastore");
		}catch(SQLException sqle){
			LOG.error(sqle);
			exceptions.add(sqle.getMessage());
			return;
		}

		try {
			//use a positioned update through a named cursor unless the driver
			//supports updatable forward-only result sets
			cursorUpdate = false;
			DatabaseMetaData dmd = dbConnection.getMetaData();
			// A driver that can update a forward-only result set uses updateRow; otherwise rows
			// are rewritten through a named cursor with WHERE CURRENT OF.
			cursorUpdate = !dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		} catch (Error err) {
			// AbstractMethodError means the driver lacks this metadata method, so the cursor path
			// is chosen; any other Error is swallowed and leaves cursorUpdate false.
			if (err instanceof AbstractMethodError) {
				cursorUpdate = true;
			}
		}catch (Exception e) {
			cursorUpdate = true;
		}

		// FOR UPDATE is added only on the cursor path, where the positioned UPDATE needs a locked
		// cursor row.
		selectSQL = "SELECT id, document_id FROM DocumentContents WHERE document_id IS NULL" + (cursorUpdate ? " FOR UPDATE" : "");

		try {
			if (cursorUpdate) {
				stmt = dbConnection.createStatement();
				// This name must match the cursorName used in the WHERE CURRENT OF statement
				// below.
				stmt.setCursorName(cursorName);
			} else {
				stmt = dbConnection.createStatement(
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
			}

			String updateSQL = null;
			// A second statement carries the positioned updates while the select statement keeps
			// its cursor open.
			updateStmt = dbConnection.createStatement();
			rs = stmt.executeQuery(selectSQL);
			while (rs.next()) {
				uid = UniqueIDFactory.makeUID();
				// The new document_id is the int hashCode of a fresh UID, so two UIDs can share a
				// value; uniqueness comes only from the set check below.
				uidHash = uid.hashCode();
				//now go through document id's till you find hash that hasn't been used before
				while(!oldDocumentIDSet.add(new Integer(uidHash))){

					//document id conflicts
					uid = UniqueIDFactory.makeUID();
					uidHash = uid.hashCode();
				}

				if(cursorUpdate){
					updateSQL = "UPDATE DocumentContents SET document_id = "+uidHash+" WHERE CURRENT OF "+cursorName;
					updateStmt.executeUpdate(updateSQL);
				}else{
					rs.updateInt("document_id", uidHash);
					rs.updateRow();
				}

				rowsUpdated++;

			}//resultset.next

			LOG.info("[GeneralConversion].modify_DocumentContents_Document_ID done: " + rowsUpdated);
			// Reached only when every null row was updated without an SQLException; it alters the
			// column on the metastore connection, not on conn.
			makeColumnNotNullable("DocumentContents", "document_id", dbConnection);
		} catch (SQLException sqlE) {
			LOG.error(sqlE);
			exceptions.add(sqlE.getMessage());
		} finally {
			if (updateStmt != null) {
				try { updateStmt.close(); } catch (Exception e) {} 
			}
			if (rs != null) {
				try { rs.close(); } catch (Exception e) {} 
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e) {} 
			}
			DBManagerUtils.closeDBConnection(dbConnection);
		}
	}//modify_DocumentContents_Document_ID



	/**
	 * removeAutoIncrementProperty Removes the autoincrement property from
	 * a column in a Table.  Does nothing in this generic implementation.
	 * @param tableName table
	 */
	public void removeAutoIncrementProperty(String tableName) {}

	/**
	 * Methods to close a connection, result set and statement,
	 * ignoring any SQLException.
	 * 
	 */
	protected void closeConnection(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException sqle) {
		}
	}
	protected void closeResultSet(ResultSet result) {
		try {
			if (result != null) {
				result.close();			
			}
		} catch (SQLException sqle) {
		}
	}

	protected void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Turns a checked ClassNotFoundException into an Error, so it can be used in the static field
	 * initialiser.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
