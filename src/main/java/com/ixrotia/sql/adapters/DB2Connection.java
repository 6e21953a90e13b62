/*
 * Adapts the generic connection to DB2: it corrects column metadata read from the database, hides
 * helper "_SEQ" tables in table listings, reads autoincrement columns from the system catalog, and
 * carries the autoincrement start value over when a table is copied. Both constructors create a
 * DB2ScriptMaker configured by supportsGeneratedDefaults, which reads the server version, so the
 * connection must already be usable during construction. The same version check decides whether
 * dropping a table also drops its sequence table. Most overrides call the superclass first and
 * then adjust its result.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class DB2Connection extends GenericConnection {
	public DB2Connection(Connection connection) throws SQLException {
		super(connection);
		scriptMaker = new DB2ScriptMaker( supportsGeneratedDefaults());
	}

	public DB2Connection(Connection connection, ConnectionPool cpool) throws SQLException {
		super(connection, cpool);
		scriptMaker = new DB2ScriptMaker( supportsGeneratedDefaults());
	}

	 /**
	  * A size is set only for types that need one. For a string column read as UTF-8, the reported
	  * size is divided by the UTF-8 multiplier. With a multiplier of 3, a reported 30 becomes 10,
	  * while a size below the multiplier, such as 2, is kept unchanged.
	  */
	 protected ColumnBuilder newColumnBuilder(ResultSet findColumn, String aString, boolean isUTF8) throws SQLException {
	  ColumnBuilder result = super.newColumnBuilder(findColumn, aString, isUTF8);
	  ColumnType type = result.getType();
	  if (type.needSize()) {
	   int size = findColumn.getInt("COLUMN_SIZE"); //$NON-NLS-1$
	   // UTF-8 string columns report a multiplied size
	   if (type.isStringType() && isUTF8) {
	    int multiplier = GenericConnection.getUTF8Multiplier();
	    if (size >= multiplier)
	     size /= multiplier;
	   }
	   result.setSize(size);
	  }
	  return result;
	 }

    protected void updateAutoIncrementValue( Table table,long value ) throws SQLException{}
	
    /**
     * The definition is rebuilt only when both tables have an autoincrement column. The target's
     * autoincrement column is then set to start at the next value the source table would hand out,
     * and the other columns and the indexes are copied unchanged. A schema build error is turned
     * into an SQLException.
     */
    protected void createTableForCopy( Table fromTable,Table toTable ) throws SQLException {
		if ((fromTable.getAutoIncrementColumn() != null) && (toTable.getAutoIncrementColumn() != null)) {
			long startValue = getNextAutoIncrementValue( fromTable.getName(), fromTable.getAutoIncrementColumn().getName());
			try {
				DB2TableBuilder builder = new DB2TableBuilder();
				builder.setName(toTable.getName());
				Column[] columns = toTable.getColumns();
				for (int i = 0; i < columns.length; i++) {
					Column column = columns[i];
					if (column.isAutoIncrement()) {
						ColumnBuilder columnBuilder = new ColumnBuilder(column);
						columnBuilder.setAutoIncrementStartValue(startValue);
						column = columnBuilder.getColumn();
					}
					builder.addColumn(column);
				}
				builder.addIndexes(toTable);
				toTable = builder.buildTable();
			} catch (SchemaBuilderException sbe) {
				throw new SQLException("can't build table definition for copy of: " + sbe);
			}
		}
		super.createTableForCopy(fromTable, toTable);
	}

	public String[] listMyTables() throws SQLException {
		DatabaseMetaData metadata = connection.getMetaData();
		String[] tablePath = new String[1];
		tablePath[0] = metadata.getUserName().toUpperCase();
		return listTables(tablePath);
	}

	protected String[] listTables(String[] path) throws SQLException {
		String[] allTables = super.listTables(path);
		// Hide the "_SEQ" sequence tables that belong to a listed table.
		Set preTableSet = new HashSet();
		for (int i = 0; i < allTables.length; i++) {
			String tableName = allTables[i];
			if (tableName.endsWith("_SEQ"))
				continue;
			// Names are cut to 14 characters, the same prefix that names sequence tables.
			// "CUSTOMERORDERSLIST" registers "CUSTOMERORDERS", so its "CUSTOMERORDERS_SEQ" table
			// is then hidden. A "_SEQ" table with no such base stays listed.
			if (tableName.length() > 14)
				preTableSet.add(tableName.substring(0, 14));
			else
				preTableSet.add(tableName);
		}
		List tables = new ArrayList();
		for (int i = 0; i < allTables.length; i++) {
			String tableName = allTables[i];
			if (tableName.endsWith("_SEQ")) {
				String baseName = tableName.substring(0, tableName.length() - 4);
				if (preTableSet.contains(baseName))
					continue;
			}
			tables.add(tableName);
		}
		return (String[])tables.toArray(new String[tables.size()]);
	}

	/**
	 * The first path element is upper-cased in place in the array the superclass returns, matching
	 * the upper-casing in listMyTables and getAutoIncrementColumnName.
	 */
	protected String[] getSchemaPath() throws SQLException {
		String[] result = super.getSchemaPath();
		result[0] = result[0].toUpperCase();
		return result;
	}

	protected boolean supportsCatalogs() {
		return false;
	}

	// Index names are returned as is.
	protected String getPortableIndexName(String name1, String name2) {
		return name2;
	}

	/**
	 * The server version is split on dots and only its first part is read. "08.02.0000" gives 8,
	 * so the result is true, and "06.01" gives 6, so it is false. A first part that is not a
	 * number is reported as an SQLException.
	 */
	protected boolean supportsGeneratedDefaults() throws SQLException {
		try {
			DatabaseMetaData metadata = connection.getMetaData();
			String dbVersionString = metadata.getDatabaseProductVersion();
			StringTokenizer st = new StringTokenizer(dbVersionString, "."); //$NON-NLS-1$
			int major = Integer.parseInt(st.nextToken());
			return (major >= 7);
		} catch (NumberFormatException e) {
			throw new SQLException("can't parse database version number");
		}
	}

    /**
     * A null result from the superclass is passed on unchanged. Otherwise the builders are changed
     * in place and the same array is returned.
     */
    protected ColumnBuilder[] getTableColumns( String catalog, String schema, String table ) throws SQLException {
    	ColumnBuilder[] result = super.getTableColumns(catalog, schema, table);
    	if (result == null)
    		return null;
    	for (int i = 0; i < result.length; i++) {
    		// Autoincrement columns get no default value.
    		if (result[i].isAutoIncrement())
    			result[i].setDefault(null);
    		// Long binary and long character types are treated as LOBs.
    		if (result[i].getType().equals(ColumnType.LONGVARBINARY))
    				result[i].setType(ColumnType.BLOB);
    		if (result[i].getType().equals(ColumnType.LONGVARCHAR))
    				result[i].setType(ColumnType.CLOB);
    	}
    	return result;
    }

    protected String getAutoIncrementColumnName( String catalog, String schema, String table ) throws SQLException {
    	// Autoincrement columns are marked in their remarks.
    	String sql = "select colname from syscat.columns where tabschema=? and tabname=? and remarks like '%[autoincrement]%'"; //$NON-NLS-1$
    	PreparedStatement statement = connection.prepareStatement(sql);
		try {
			// Schema and table are matched in upper case. Only the first marked column is
			// returned, or null when none is marked.
			statement.setString(1, schema.toUpperCase());
			statement.setString(2, table.toUpperCase());
			ResultSet result = statement.executeQuery();
			if (!result.next())
				return null;
			return result.getString("colname"); //$NON-NLS-1$
		} finally {
			// Closing the statement in finally also closes its result set, including on the early
			// return when no row is found.
			statement.close();
		}
    }

	public ChangeTolerences getChangeTolerences() throws SQLException {
		boolean mixedCaseIDs = connection.getMetaData().supportsMixedCaseIdentifiers();
		ChangeTolerences result = new ChangeTolerences(this);
		result.setCaseSensitiveTableNames(mixedCaseIDs);
		result.setCaseSensitiveTableNames(false);
		result.setCaseSensitiveColumnNames(false);
		result.setCaseSensitiveIndexNames(false);
		result.setIgnoreIndexOrder(true);
		result.setIgnoreIndexNameLength(false);
		result.setIgnoreKeyReferenceOrder(true);
		result.setIgnoreSizeChangeOnLOB(false);
		return result;
	}

	public void dropTableWithNoRefs(String tableName) throws SQLException{
		super.dropTableWithNoRefs(tableName);
		// Without generated defaults, the table may have a sequence table to drop as well.
		if(supportsGeneratedDefaults()) return;
		// The sequence table name is the table name cut to 14 characters plus "_seq", so
		// "CUSTOMERORDERSLIST" leads to "CUSTOMERORDERS_seq". It is dropped only if it exists, and
		// a failure is rethrown with the table name added.
		String seqTableName = tableName;
		if (seqTableName.length() > 14)
			seqTableName = seqTableName.substring(0, 14);	
		seqTableName = seqTableName + "_seq";
		if(tableExists(seqTableName)){
			try{			
				String sql = "drop table " + seqTableName;    		
				PreparedStatement pstmt = connection.prepareStatement(sql);    	
				try {
					pstmt.executeUpdate();
				} finally {
					pstmt.close();
				}
			}catch(SQLException sqle){
				throw new SQLException("EXCEPTION in dropping the sequence table: " + tableName + "\n " +sqle.getMessage());			 
			}
		}
		return;	
	}


}
