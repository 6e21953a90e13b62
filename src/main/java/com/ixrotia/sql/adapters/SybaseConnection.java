/*
 * Adapts the Microsoft/Sybase connection to Sybase catalog details. Table listings hide "_seq"
 * companion tables, and those tables are dropped together with their base table. Column defaults
 * are filled in from syscomments, and the identity column is read from syscolumns. National
 * character types and an identity NUMERIC of size 8 are mapped to the portable ColumnType set, and
 * the auto-increment toggles also switch identity_insert.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SybaseConnection extends MicrosoftOrSybaseConnection {

public SybaseConnection(Connection connection) {
	this(connection, null);
}

public SybaseConnection(Connection connection, ConnectionPool pool) {
	super(connection, pool);
	
	// Replaces the script maker set by the superclass with a Sybase one that receives this
	// connection.
	this.scriptMaker = new SybaseScriptMaker(this);
	
	
}
    /**
     * If the logged-in user owns the current database, tables are listed across the whole schema
     * path; otherwise the superclass listing is used. getDBOwner throws if the catalog is not
     * found.
     */
    public String[] listMyTables() throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		String catalog = connection.getCatalog();
		String user = meta.getUserName();
		if (user.equals(getDBOwner(catalog))) {
			return listTables(getSchemaPath());
		}
		else {
			return super.listMyTables();
		}
    }


    /**
     * After the superclass drop, this also drops the table's "_seq" companion if it exists, and
     * closes the statement even when the drop fails.
     */
    protected void dropTableWithNoRefs(String tableName) throws SQLException {
	super.dropTableWithNoRefs(tableName);
	
	// delete sequence table
	if (tableExists(tableName + "_seq")) {
	    String dropSql = "drop table " + tableName + "_seq";
	    PreparedStatement dropStatement = this.connection.prepareStatement(dropSql);
	    try {
		dropStatement.executeUpdate();
	    }
	    finally { dropStatement.close(); }
	}
    }
    /**
     * The primary key is removed with "alter table ... drop constraint", and every other index
     * with "drop index table.index". The first failure stops the loop, so earlier drops remain
     * done, and the exception is rethrown keeping only its message.
     */
    public void dropIndexes(Table table) throws SQLException {
		Index[] allIndexes = table.getIndexes();
		Index primaryKey = table.getPrimaryKey();
		for (int i = 0; i < allIndexes.length; i++) {
			if (primaryKey != null && primaryKey.getName() != null && primaryKey.getName().equals(allIndexes[i].getName())) {
				Statement s = null;
				try {
					s = connection.createStatement();
					s.executeUpdate("Alter table " + table.getName() + " drop constraint " + primaryKey.getName());
				} catch (SQLException e) {
					throw new SQLException(e.getMessage());
				}
				finally { try { if(s != null) s.close(); } catch(SQLException _ignore){ } }
			} else {
				Statement s = null;
				try {
					s = connection.createStatement();
					String sql = "drop index " + table.getName() + "." + allIndexes[i].getName();
					s.executeUpdate(sql);
				} catch (SQLException e) {
					throw new SQLException(e.getMessage());
				}
				finally { try { if(s != null) s.close(); } catch(SQLException _ignore){ } }
			}
		}
    }
    /**
     * Removes each name ending in "_seq" whose base name is also listed, keeping the original
     * order. For example, [orders, orders_seq, audit_seq] gives [orders, audit_seq]. The
     * comparison is case-sensitive.
     */
    protected String[] listTables(String[] schemaPath) throws SQLException {
	String[] tableNameArray = super.listTables(schemaPath);
	Set      tableNameSet   = new HashSet();
	tableNameSet.addAll(Arrays.asList(tableNameArray));
	List     result         = new ArrayList();

	for (int i = 0; i < tableNameArray.length; i++) {
	    String tableName = tableNameArray[i];

	    if (tableName.endsWith("_seq")) {
		String baseName = tableName.substring(0, tableName.length() - 4);

		if (tableNameSet.contains(baseName)) {
		    continue;
		}
	    }

	    result.add(tableName);
	}

		return (String[]) result.toArray(new String[result.size()]);
    }
    
    /**
     * Returns the login name that owns the database named by catalog, by joining
     * master..sysdatabases to master..syslogins on suid; it throws if no row matches.
     */
    protected String getDBOwner(String catalog) throws SQLException {

	String sql = "select l.name from master..syslogins l, master..sysdatabases d  where l.suid = d.suid and d.name=?";

	PreparedStatement s = connection.prepareStatement(sql);
	try {
	    s.setString(1, catalog);
	    ResultSet r=s.executeQuery();
	    if(!r.next()){
		throw new SQLException("getDBOwner failed");
	    }
	    return r.getString(1);
	}
	finally { s.close(); }
    }
    /**
     * Works only for a null or current catalog; any other catalog throws RuntimeException. If the
     * superclass returns null, so does this. Otherwise each default text is matched to the builder
     * with exactly the same name and parsed into it.
     */
    protected ColumnBuilder[] getTableColumns(String catalog, String schema, String tableName) throws SQLException {
	if (catalog == null || catalog.equals(connection.getCatalog())) {
	    ColumnBuilder[] columns = super.getTableColumns(catalog, schema, tableName);
	    if (columns == null) return null;
	    
	    String sql = "select col.name, com.text from sysusers u, sysobjects o, syscolumns col, syscomments com where u.uid=o.uid and o.id=col.id and col.cdefault=com.id and u.name=? and o.name=?";

		PreparedStatement s = connection.prepareStatement(sql);
	    try {
			s.setString(1, schema);
			s.setString(2, tableName);
			ResultSet r=s.executeQuery();
			while (r.next()) {
			    String columnName = r.getString(1);
			    String columnDefault = parseColumnDefault(r.getString(2));
			    for (int i = 0; i < columns.length; i++) {
					if (columnName.equals(columns[i].getName())) {
					    if (columns[i].isAutoIncrement()) {
							// column is auto increment, so ignore any defaults
					    } else {
							columns[i].setDefault(columnDefault);
					    }
					    break;
					}
			    }
			}
			return columns;
	    }
	    finally { s.close(); }
	}
	else {
	    String msg = "getTableColumns(): only implemented for current catalog";
	    throw new RuntimeException(msg);
	}
    }

    /**
     * Strips a leading uppercase DEFAULT keyword and then trims, so "DEFAULT 'abc' " gives
     * "'abc'". A lowercase "default 0" is only trimmed.
     */
    protected String parseColumnDefault(String columnDefault) {
	if (columnDefault == null) return null;
	if (columnDefault.startsWith("DEFAULT")) columnDefault = columnDefault.substring("DEFAULT".length());
	return columnDefault.trim();
    }
    /**
     * Returns the name of a column of schema.tableName whose syscolumns type code is 63, or null
     * if there is none; when several rows match, the last one wins.
     */
    protected String getAutoIncrementColumnName(String catalog, String schema, String tableName) throws SQLException {
			String columnName = null;
			String sql = "select col.name from sysusers u, sysobjects o, syscolumns col where u.uid=o.uid and o.id=col.id and col.type =? and u.name=? " +
										"and o.name=? ";

			PreparedStatement s = connection.prepareStatement(sql);
			try {
				s.setInt(1, 63);
				s.setString(2, schema);
				s.setString(3, tableName);
				ResultSet resultSet = s.executeQuery();
				while (resultSet.next()) {
					columnName = resultSet.getString("name");
				}
				return columnName;
			}
			finally { s.close(); }
    }

    /**
     * Table name case sensitivity follows the driver's mixed-case support, and schema comparison
     * ignores index order, numeric type changes and key reference order.
     */
    public ChangeTolerences getChangeTolerences() throws SQLException{
	boolean mixed = connection.getMetaData().supportsMixedCaseIdentifiers();
	ChangeTolerences t = new ChangeTolerences(this);
	t.setCaseSensitiveTableNames(mixed);
	t.setIgnoreIndexOrder(true);
	t.setIgnoreNumberTypeChanges(true);
	t.setIgnoreKeyReferenceOrder(true);
	return t;

    }

    protected ColumnBuilder newColumnBuilder(ResultSet resultSet, String autoIncName, boolean supportsUTF8) throws SQLException {
	ColumnBuilder builder = super.newColumnBuilder(resultSet, autoIncName, supportsUTF8);
	String typeName = resultSet.getString("TYPE_NAME");

	// The remapping happens before the size check below, so nvarchar, nchar and ntext then follow
	// the size rule of the portable type they become.
	if ("nvarchar".equalsIgnoreCase(typeName))
	    builder.setType(ColumnType.VARCHAR);
	else if ("nchar".equalsIgnoreCase(typeName))
	    builder.setType(ColumnType.CHAR);
	else if ("ntext".equalsIgnoreCase(typeName))
	    builder.setType(ColumnType.LONGVARCHAR);

	ColumnType colType = builder.getType();
	if (colType.needSize()) {
	    int size = resultSet.getInt("COLUMN_SIZE");
	    builder.setSize(size);
	}

	// autoincrement columns reported as NUMERIC of length 8 are treated as INTEGER
	if (builder.isAutoIncrement() && builder.getType() == ColumnType.NUMERIC && builder.getSize() == 8) {
	    builder.setType(ColumnType.INTEGER);
	    builder.setSize(0);
	}

	return builder;
    }
    public void disableAutoIncrement(String tableName) throws SQLException {
	super.disableAutoIncrement(tableName);
	exec("set identity_insert " + tableName + " on");
    }
    public void enableAutoIncrement(String tableName) throws SQLException {
	super.enableAutoIncrement(tableName);
	exec("set identity_insert " + tableName + " off");
    }
}
