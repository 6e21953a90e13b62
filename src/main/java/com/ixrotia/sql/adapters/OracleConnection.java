package com.ixrotia.sql.adapters;

import com.ixrotia.common.InputData;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.TableAlteredChange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Oracle adapter. Each auto-increment column is kept by a sequence named after the table plus
 * "_seq" and a trigger whose name ends in "_INIT". Every method here that creates, drops or
 * renames tables keeps that pair in step.
 */
public class OracleConnection extends GenericConnection {
	
	/**
	 * utf8Supported will be initialized in supportsUTF8()
	 */
	private Boolean utf8Supported = null;
	private Object utf8SupportedMutex = new Object();
	
	/**
	 * Holds the column of the last table passed to disableAutoIncrement. enableAutoIncrement uses
	 * it for whatever table it is given, so the two calls must be paired on the same table.
	 */
	private String autoIncColName = null;


	/**
	 * Constructs a new OracleConnection with the given connection parameters.
	 * 
	 * @param connection the connection parameters to use
	 */
	public OracleConnection(Connection connection) {		
		this(connection, null);
	}

	public OracleConnection(Connection connection, ConnectionPool pool) {
		super(connection, pool);
		scriptMaker = new OracleScriptMaker(this);	
	}
	
	protected ColumnBuilder newColumnBuilder(ResultSet colInfo, String autoIncName, boolean supportsUTF8) throws SQLException { 
		
		ColumnBuilder cb = super.newColumnBuilder(colInfo, autoIncName, supportsUTF8);
		
		ColumnType t = cb.getType();
		if (t.needSize()) {
				
			int size = colInfo.getInt("COLUMN_SIZE");
			
			if (t.isStringType()) {
				if (supportsUTF8) {
					// the reported size is in bytes, convert it to characters
					int columnSizeDivider = getUTF8Multiplier();
					// For example, with a multiplier of 3, 300 bytes becomes 100 characters, but a
					// reported size of 2 stays 2 rather than dropping to 0.
					if (size >= columnSizeDivider) { // never reduce a size below 1
						size = size / columnSizeDivider;						
					}
				}
			}
			
			cb.setSize(size); 
		}
		return cb;
	}
	
	public ChangeTolerences getChangeTolerences() throws SQLException {
		boolean supportsCaseSensitive = connection.getMetaData().supportsMixedCaseIdentifiers();;

		ChangeTolerences t = new ChangeTolerences(this);

		t.setCaseSensitiveTableNames(supportsCaseSensitive);

		t.setCaseSensitiveTableNames(supportsCaseSensitive);

		// column names and index names are compared case insensitively
		t.setCaseSensitiveColumnNames(false);
		t.setCaseSensitiveIndexNames(false);

		// prevents a false difference when indexes come back in a different order
		t.setIgnoreIndexOrder(true);
		t.setIgnoreNumberTypeChanges(true);
		
		// prevents a false difference when key references come back in a different order
		t.setIgnoreKeyReferenceOrder(true);
		
		return t;
	}

	/**
	 * Gets true if new tables in this database should support UTF8 for string columns.
	 */
	public boolean supportsUTF8() throws SQLException {
		if (utf8Supported != null) {
			// cached
			return utf8Supported.booleanValue() && (System.getProperty("default.db.UTF8") == null || "true".equals(System.getProperty("default.db.UTF8"))); 
		}
		/** whether we really support UTF8 depends on DB capabilities and on default.db.UTF8 setting */
		boolean defaultUTF8 = false;
		// An absent property or "true" enables UTF8 and "false" disables it. Any other value
		// leaves it disabled.
		String property = System.getProperty("default.db.UTF8");
		if (property == null || "true".equals(property)) {
			defaultUTF8 = true;
		}
		else if ("false".equals(property)) {
			defaultUTF8 = false; // explicitly disabled
		}

		// Double-checked caching. Only the database character set is cached; the default.db.UTF8
		// property is read again on every call and combined at the end.
		synchronized (utf8SupportedMutex) {
			if (utf8Supported != null) {
				// cached
				return utf8Supported.booleanValue() && defaultUTF8; 
			}

			String sql = "select value from nls_database_parameters where parameter = 'NLS_CHARACTERSET'";

			PreparedStatement s = null;
			ResultSet rs = null;

			try {
				s = connection.prepareStatement(sql);
				rs = s.executeQuery();

				if (rs.next()) {
					// This is an exact match, so any other character set name, even another
					// Unicode one, counts as not UTF8.
					utf8Supported = rs.getString(1).equals("UTF8") ? new Boolean(true) : new Boolean(false);
				}
			} finally {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
		}

		return utf8Supported.booleanValue() && defaultUTF8;
	}
	
	/** Keeps only the table names that are entirely upper case. */
	public String[] listMyTables() throws SQLException {
		String[] tables = super.listMyTables();
		List result = new ArrayList();
		for (int i = 0; i < tables.length;i++) {
			if (tables[i].equals(tables[i].toUpperCase())) {
				result.add(tables[i]);
			}
		}
		return (String[])result.toArray(new String[result.size()]);
	}
	
	protected void dropTableWithNoRefs(String tableName) throws SQLException {		
		super.dropTableWithNoRefs(tableName);
		
		// drop sequence
		if (sequenceExists(tableName+"_SEQ")) {
			exec("drop sequence "+tableName+"_SEQ");
		}
	}
	
	public void disableAutoIncrement(String tableName) throws SQLException {
		super.disableAutoIncrement(tableName);
		autoIncColName = getAutoIncrementColumnName(tableName);
		// disable triggers for table
		exec("alter table "+tableName+" disable all triggers");
	}
	
	public void enableAutoIncrement(String tableName) throws SQLException {
		super.enableAutoIncrement(tableName);
		// enable triggers for table
		exec("alter table "+tableName+" enable all triggers");
		
		// see comments in fixSequence()
		if (autoIncColName != null) {
			fixSequence(tableName, autoIncColName);
		}
	}
	
	protected boolean supportsCatalogs() {
		return false;
	}
	
	protected void moveTableWithNoRefs(Table oldTable, Table newTable) throws SQLException {
		// Indexes are dropped before the rename and then recreated from newTable's definitions, so
		// the renamed table carries the new index names.
		dropIndexes(oldTable);
		   
		exec("alter table "+oldTable.getName()+" rename to "+newTable.getName());
		
		addIndexes(newTable);

		// The old trigger refers to the old sequence name, so it can't survive the rename.
		if (oldTable.getAutoIncrementColumn() != null) {
			// drop old trigger old trigger uses old sequence name
			exec("drop trigger "+oldTable.getName()+"_init");
		}
		
		String oldSeqName = oldTable.getName()+"_seq";
		String newSeqName = newTable.getName()+"_seq";

		if (newTable.getAutoIncrementColumn() != null) {
			if (oldTable.getAutoIncrementColumn() != null) {
				// we already have old sequence for this column
				long seqValue = getNextSequenceValue(oldSeqName);
				      
				createSequence(newSeqName, seqValue);
			} else {
				// we need to create new sequence for this column
				long maxValue = getColumnMaxValue(newTable.getName(), newTable.getAutoIncrementColumn().getName());
				// An empty table reports Long.MIN_VALUE. A max of 17 starts the sequence at 18,
				// and an empty table starts it at 1.
				if (maxValue == Long.MIN_VALUE) {
					// no rows
					maxValue = 0;					
				}				
				createSequence(newSeqName, maxValue+1);  
			}
			
			OracleScriptMaker osm = (OracleScriptMaker) scriptMaker;
			exec(osm.makeCreateAutoIncrementTriggerText(newTable));
		}
		
		// This must run after the new trigger exists. Before this block the old trigger is already
		// gone, so nothing uses this sequence.
		if (oldTable.getAutoIncrementColumn() != null) {
			// drop old sequence after new trigger is added.
			dropSequence(oldTable.getName()+"_seq");
		}
	}
	
	
	
	protected void copyAllRows(Table oldTable, Table newTable) throws SQLException {		
		// A "long" column cannot be used in the WHERE or ORDER BY 
		// clauses of a standard SQL statement, so the other columns are
		// copied with one statement and the long column is then copied
		// row by row using JDBC.
		if (getLongColumn(oldTable) != null && 
		    	getLongColumn(newTable) != null &&
				!longToLOBExists(oldTable,newTable))
			{

			// Preconditions
			// old table has unique key 
			// (old table is our real existing table)
			if (oldTable.getPrimaryKey() == null || newTable.getPrimaryKey() == null) {
				 String msg = "copyAllRows: can't copy a long column for tables with no primary key";				
				 throw new IllegalArgumentException(msg);
			}

			Column longColumn = getLongColumn(oldTable);
			// The bulk statement leaves the long column unfilled until copyLongColumn runs, so a
			// NOT NULL constraint is lifted here and restored afterwards.
			if (longColumn.noNulls()) {
				exec("Alter table "+newTable.getName()+" modify ( "+ longColumn.getName()+" NULL)");	
			}
			
      OracleScriptMaker osm = (OracleScriptMaker) scriptMaker;		
      String sql = osm.makeCopyAllRowsStatement(oldTable, newTable, longColumn);
      
	    try {
				// Triggers are off so the copied key values are kept as they are. Re-enabling them
				// in finally also realigns the sequence past the copied maximum.
				disableAutoIncrement(newTable.getName());
				exec(sql);
	    } finally {
	    	enableAutoIncrement(newTable.getName());
	    }

			copyLongColumn(oldTable, newTable);
		
			if (longColumn.noNulls()) {
				exec("Alter table "+newTable.getName()+" modify ( "+ longColumn.getName()+" NOT NULL)");	
			}
			
		} else {
			super.copyAllRows(oldTable, newTable);
		}
	}	
	
	protected void dropIndexes(Table table) throws SQLException {
	Index[] allIndexes = table.getIndexes();
	String pkName = null;
	if (table.getPrimaryKey() != null) {
		pkName = table.getPrimaryKey().getName();
	}

	for (int i = 0; i < allIndexes.length; i++) {
		// The primary key is removed as a constraint and every other index with drop index.
		dropIndex(
			table.getName(), 
			allIndexes[i], 
			allIndexes[i].getName().equals(pkName));
	}
	}
	
	private String getAutoIncrementColumnName(String tableName) throws SQLException {		
		// Returns null when no schema owns the table, so the caller then skips fixSequence.
		String schema = getTableSchema(tableName.toUpperCase());
		if (schema == null) {
			return null;
		}
		return getAutoIncrementColumnName(null, schema, tableName.toUpperCase());
	}
	
	protected String getAutoIncrementColumnName(String catalog, String schema, String tableName) throws SQLException {		

		// In LIKE, '_' matches any single character, so this finds any trigger name ending in INIT
		// with at least one character before it. Only the first row is used.
		String sql = "select column_name from all_trigger_cols where table_owner=? and table_name=? and trigger_owner=? and trigger_name like '%_INIT'";
		PreparedStatement s = connection.prepareStatement(sql);

		ResultSet r = null;

		try {
			s.setString(1, schema.toUpperCase());
			s.setString(2, tableName.toUpperCase());
			s.setString(3, schema.toUpperCase());
			r = s.executeQuery();		

			if (r.next()) {
				return r.getString(1);
			}

			return null;
		} finally {
			if (r != null) r.close();
			if (s != null) s.close();
		}
	}
	
	protected long getNextAutoIncrementValue(String tableName, String columnName) throws SQLException {
		// This draws nextval, so each call consumes one sequence value.
		return getNextSequenceValue(tableName+"_seq");
	}

	protected void updateAutoIncrementValue(Table table, long value) throws SQLException {
		// create sequence with new value
		
		String seqName =table.getName()+"_seq";
		// The sequence is dropped and recreated so it starts exactly at value.
		if (sequenceExists(seqName)) {
			dropSequence(seqName);
		}
		createSequence(seqName, value);
	}
	
	protected ColumnType getColumnType(int id, String name) throws SQLException {
		int typeID = id;

		// Oracle DATE also stores time of day, so it is read as TIMESTAMP. LOB columns reported as
		// OTHER are recognised by their type name.
		if (typeID == java.sql.Types.OTHER) {
			if ("BLOB".equals(name)) 
				typeID = java.sql.Types.BLOB;
			else if ("CLOB".equals(name)) 
				typeID = java.sql.Types.CLOB;					
		} else if (typeID == java.sql.Types.DATE && name.equalsIgnoreCase("date")) {
			typeID = java.sql.Types.TIMESTAMP;
		}

		return super.getColumnType(typeID, name);
	}
	
	

	
	//--- Private helper methods ---------------------------------------------------------------------------------------
	/**
	 * Adds the primary key and all other indexes of newTable to the database.
	 * 
	 * @param newTable the table in the new structure
	 */
	private void addIndexes(Table newTable) throws SQLException {
		Index primaryKeyIndex = newTable.getPrimaryKey();
		Index arrayOfIndexes[] = newTable.getIndexes();

		if (primaryKeyIndex != null) {
		 exec (
		  "alter table " + newTable.getName() + " add " +
		  "constraint " + primaryKeyIndex.getName() + " " +
		  "primary key " +
		  "(" + primaryKeyIndex.getColumnNameList() + ")");
		  
		}

		for(int j = 0; j < arrayOfIndexes.length; j++) {
			// This is an identity comparison. The primary key was already added as a constraint
			// above and must not be created again as a plain index.
			if(arrayOfIndexes[j] != primaryKeyIndex) {
				Index index = arrayOfIndexes[j];

				createIndex(newTable, index);
			}
		}
	}

	private void createIndex(Table newTable, Index index)
			throws SQLException {
		String sqlString = scriptMaker.makeCreateIndexStatement(newTable, index);
		PreparedStatement s = null;

		try {
			s = connection.prepareStatement(sqlString);
			s.executeUpdate();
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException sqle) {
			}
		}
	}
	
	/**
	 * Drops the index <code>index</code>.
	 *
	 * @param tableName the table in which <code>index</code> can be found
	 * @param index the index to drop.
	 */
	private void dropIndex(String tableName, Index index, boolean isPrimaryKey) throws SQLException {
		if (index != null) {
			/* Oracle specific  way to drop PK*/
			
			if (isPrimaryKey) {
				exec("alter table " + tableName + " drop constraint " + index.getName());
			} else {
				exec("drop index " + index.getName());
			}
		}
	}
	
	
	private void createSequence(String seqName, long startValue) throws SQLException {	
		exec ("create sequence "+seqName+" start with "+startValue);
	}
	
	private void dropSequence(String seqName) throws SQLException {
		String sql = "drop sequence "+seqName;
		PreparedStatement s = null;
		
		try {
			s = connection.prepareStatement(sql);
			
			s.executeUpdate();			
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				if (s != null) s.close();
			} catch (SQLException sqle) {}
		}
	}
	
	private boolean sequenceExists(String sequenceName) throws SQLException {
		sequenceName = sequenceName.toUpperCase();
		// Unquoted Oracle names are stored in upper case, hence the conversion. More than one
		// match is treated as an error.
		Object countObj = selectOneValue("select count(*) from user_sequences where sequence_name='"+sequenceName+"'");
		int count = ((Number) countObj).intValue();
		if (count > 1) {
			throw new SQLException("sequenceExists: unexpected result: "+count);
		}
		return (count == 1);
	}
	
	private long getNextSequenceValue(String seqName) throws SQLException {
		Object valueObj = selectOneValue("select "+seqName+".nextval from dual");
		return ((Number) valueObj).longValue();
	}
	
	private void fixSequence(String tableName, String colName) throws SQLException {
		long maxValue = getColumnMaxValue(tableName, colName); 
		long nextValue = getNextSequenceValue(tableName+"_seq");
 
		// For example, a max of 120 with next value 100 recreates the sequence at 121. On an empty
		// table the max is Long.MIN_VALUE, so nothing changes. When no recreate is needed, one
		// value is still used up by the check.
		if (nextValue <= maxValue) {
		 // recreate the sequence so that it continues past the highest existing value
		 dropSequence(tableName+"_seq");
		 createSequence(tableName+"_seq", maxValue+1);
		}
	}
	
	/**
	 * Only the first LONG or LONG RAW column is returned, since Oracle allows one per table.
	 */
	private Column getLongColumn(Table table) {
		Column[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			ColumnType type = columns[i].getType();
	
			if (type == ColumnType.LONGVARBINARY || type == ColumnType.LONGVARCHAR) {
				return columns[i];
			}
		}

		return null;
	}
	
	private void copyLongColumn(Table oldTable, Table newTable) throws SQLException  {	
		if (newTable.getPrimaryKey() == null) {
			// tables with long columns must have unique key
			throw new IllegalArgumentException("copyLongColumn: new table has no primary key");
		}
		
		// 1.Create PK if new table has no PK
		Table actualNewTable = getTable(newTable.getName());
		
		Index pk = null;
		if (actualNewTable.getPrimaryKey() == null) {
			// Unable to use index of new table - it doesn't exist
			pk = newTable.getPrimaryKey();
			// use a temporary name for the primary key
			try {
				IndexBuilder indexBuilder = new IndexBuilder(pk);
				
				indexBuilder.setIndexName("temp_table_pk");
				
				pk = indexBuilder.makeIndex();
			} catch (SchemaBuilderException e) {
				throw new SQLException("can't create temporary index: "+e);
			}		
			createIndex(newTable, pk);
		}
			
		// 2.Initialization select statement
		  
		Column longColumn = getLongColumn(oldTable);

    OracleScriptMaker osm = (OracleScriptMaker) scriptMaker;
    String sql = osm.makeSelectPrimaryKeyAndColumnStatement(oldTable, longColumn);
    
    PreparedStatement s = connection.prepareStatement(sql);
		
		try {
			// Closing the statement in finally also closes this result set.
			ResultSet resultSet = s.executeQuery();
		
			// 3. populate table with select statement
			populateTable(oldTable, newTable, longColumn, resultSet);
		
			// 4.Delete new PK if new table hadn't one.
			if (pk != null) {
				dropIndex(newTable.getName(), pk, true);
			}
			
		} finally {
			try {
				s.close();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	* Updates the long column of <code>newTable</code> from the given result set, matching rows
	* by the primary key columns shared with <code>oldTable</code>.
	*
	* @param oldTable the table the rows were read from.
	* @param newTable the table to populate.
	* @param column the Long(binary) column to populate
	* @param result the resultset to use
	* @exception SQLException 
	**/
	
	private void populateTable(Table oldTable, Table newTable, Column column, ResultSet result) throws SQLException {
		OracleScriptMaker osm = (OracleScriptMaker) scriptMaker;
		Column [] commonPrimaryKey = getOldPrimaryKeyColumns(oldTable, newTable);
		// With no shared key columns no row can be matched, so the long column stays null in every
		// row.
		if (commonPrimaryKey.length == 0) {
			// if there are no keys we can't do an UPDATE so we just do nothing 
			return;
		}  
		
		boolean isBinary = false;
		// Any SQL type other than "long raw" is copied as text.
		if ("long".equals(osm.getSQLType(column).toString())) {
			isBinary = false;
		}
		else if ("long raw".equals(osm.getSQLType(column).toString())) {
			isBinary = true;
		}
		
		String sql = "Update " + newTable.getName() + " SET " + column.getName() + " = ? where ";
		PreparedStatement s = null;
		try { 

			// For key columns ID and NAME this appends "ID = ?  AND NAME = ? ". Only string and
			// number key columns add a placeholder.
			for (int i = 0; i < commonPrimaryKey.length; i++) {
				if (commonPrimaryKey[i].getType().isStringType()) {
					sql = sql + commonPrimaryKey[i].getName() + " = ? ";
				}
				else if (commonPrimaryKey[i].getType().isNumberType()) {
					sql = sql + commonPrimaryKey[i].getName() + " = ? ";
				}        	

				if (i == commonPrimaryKey.length-1) {
					// the last one
					continue;
				}
				sql = sql + " AND ";
			}

			// fill long column
			while (result.next()) {
				// retrieve long column data
				byte[] bytes = new byte[1];
				String folderPath = "";
				
				if (isBinary) {
					bytes	= getColumnBytesOrNull(result, column.getName());
				}
				else {
					folderPath	= result.getString(column.getName().toLowerCase());
				}
				
				// retrieve many-cols primary key for current row 
				if (s == null) {
					// The statement is prepared on the first row only, so an empty result set
					// prepares nothing.
					s = connection.prepareStatement(sql);
				}
				
				for (int i = 0; i < commonPrimaryKey.length; i++) {
					if (commonPrimaryKey[i].getType().isStringType()) {
						// The offset is 2 because parameter 1 is the long value. Result columns
						// are looked up by lower-cased name.
						s.setString(i + 2, result.getString(commonPrimaryKey[i].getName().toLowerCase()));
					}
					else if (commonPrimaryKey[i].getType().isNumberType()) {
						s.setInt(i + 2, result.getInt(commonPrimaryKey[i].getName().toLowerCase()));
					}
				}
				if (isBinary) {
					// A null stream from getColumnBytesOrNull is written as SQL NULL rather than
					// as an empty value.
					if(bytes != null){
						s.setBinaryStream(1, new java.io.ByteArrayInputStream(bytes), bytes.length);
					}else {
						s.setNull(1, java.sql.Types.LONGVARBINARY);
					}
				}
				else {
					s.setString(1, folderPath);
				}
				s.executeUpdate();
			} 
		} catch (SQLException e) {
			throw new SQLException(e.getMessage());
		}
		finally {
			try {
				if (s != null) s.close();
			} catch (SQLException sqle) {}
		}
	 }
	
	private byte[] getColumnBytesOrNull(ResultSet resultSet, String columnName) throws SQLException {
		byte[] result = null;
		InputStream is = resultSet.getBinaryStream(columnName);
		if (is != null) {
			InputData data = InputData.getInputData(is, false);
			if (data == null) {
				throw new SQLException("failed to read InputData from column: "+columnName);
			}
			result = data.getData();	
		}
		return result;
	}
	
	/**
	 * Returns columns taken from oldTable, in old primary key order, whose names also exist in
	 * newTable when compared case-insensitively. Their types are therefore the old ones.
	 */
	private Column[] getOldPrimaryKeyColumns(Table oldTable, Table newTable) {
		Index oldPrimaryKey = oldTable.getPrimaryKey();
		Column[] newColumns = newTable.getColumns();
		ArrayList columns = new ArrayList();

		String[] oldColumnNames = oldPrimaryKey.getColumnNames();
		String[] newColumnNames = new String[newColumns.length];
		for (int i = 0; i < newColumnNames.length; i++) {
			newColumnNames[i] = newColumns[i].getName();
		}


		for (int i = 0; i < oldColumnNames.length; i++) {
			for (int j = 0; j < newColumnNames.length; j++) {
				if (oldColumnNames[i].toUpperCase().equals(newColumnNames[j].toUpperCase())) {

					Column newColumn = oldTable.getColumn(oldColumnNames[i]);					
					
					if (newColumn != null) {
						columns.add(newColumn);
					} 
				}
			}
		}

		return (Column[]) columns.toArray(new Column[columns.size()]);
	}
	
	/**
	 * True when any old LONG column becomes a BLOB or CLOB. copyAllRows then falls back to the
	 * generic copy instead of the row-by-row long copy.
	 */
	private boolean longToLOBExists(Table oldTable, Table newTable) {
		Column[] arrayOfOldColumns = oldTable.getColumns();
		boolean isLongToLOB = false;
		
		for (int i = 0; i < arrayOfOldColumns.length; i++) {
			String oldType = arrayOfOldColumns[i].getType().toString();

			if ("longvarbinary".equals(oldType.trim()) ||
				"longvarchar".equals(oldType.trim())) {

				Column column = newTable.getColumn((arrayOfOldColumns[i].getName()).toUpperCase());
				
				if (column != null) {
					int sqlType = column.getType().getID();
					
					if (java.sql.Types.BLOB == sqlType ||
							java.sql.Types.CLOB == sqlType) {
						isLongToLOB = true;
						break;
					}
				}
			}
		}
		
		return isLongToLOB;
	}
	
	public String getAlterTableError(TableAlteredChange diffs) throws SQLException {
		String error = super.getAlterTableError(diffs);
		 
		if (error != null) {
			return error;
		}
		
		// The long-column copy matches rows by the old primary key, so a table with a long column
		// can only be altered if that key exists and all of its columns survive.
		if (!diffs.anyColumnChanged() ||
		    diffs.getOldTable().getLongColumn() == null ||
				diffs.getNewTable().getLongColumn() == null) {
			// no way to have an error here
			return null;
		}
		
		Index oldPK = diffs.getOldTable().getPrimaryKey();
		if (diffs.getOldTable().getPrimaryKey() == null) {
			return "can't alter table with a long column and no primary key" ;
		}
		
		String [] oldColumnNames = oldPK.getColumnNames();
		Table newTable = diffs.getNewTable();
		
		for (int i = 0; i < oldColumnNames.length; i++) {
			String colName = oldColumnNames[i];
			if (newTable.getColumn(colName) == null) {
				return "can't alter table with a long column and dropped primary key columns" ;
			}
		}
		
		return null;
	}
}
