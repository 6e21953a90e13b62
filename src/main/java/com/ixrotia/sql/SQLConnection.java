/*
 * Contract for a database-specific adapter over a JDBC connection, as returned by
 * SQLConnectionManager.getSQLConnection. It covers reading the schema and table definitions,
 * creating, altering and dropping tables, columns and key references, running SQL, reading column
 * values, and managing a schema config. Schema-changing operations are paired with queries such as
 * canAlterTable, getAlterTableError and referencesNeedUpgrade, so callers can check before they
 * act.
 */
package com.ixrotia.sql;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.SQLConfig;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaConfig;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.sql.schema.changes.TableAlteredChange;

import java.io.ObjectStreamException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface SQLConnection {
    public Schema getSchema() throws SQLException;

    public SQLConfig getSQLConfig() throws SQLException;
	
	/**
	 * The DB2 adapter lists the tables in the schema named after the connection's user name,
	 * upper-cased.
	 */
	public String[] listMyTables() throws SQLException;
	
	public Table getTable( String tableName ) throws SQLException;

	public Table getTableNoRefs(String tableName) throws SQLException;

	public Collection getAllReferences() throws SQLException;
	
	public boolean tableExists( String tableName ) throws SQLException;
	
	public String[] listExistingTables( Schema schema ) throws SQLException;
	
	public void createTable( Table table ) throws SQLException;
	
	public void addColumn( String table, Column column ) throws SQLException;
	
	public boolean columnExists( String table, String columnName ) throws SQLException;
	
	public boolean supportsUTF8() throws SQLException;

	public void dropTable( String tableName ) throws SQLException;
	
	/**
	 * Takes table names in a raw Collection, matching the single-name dropTable.
	 */
	public void dropTables( Collection tableNames ) throws SQLException;

	public ChangeTolerences getChangeTolerences() throws SQLException;
	
	/**
	 * The only accessor here that declares no SQLException; the DB2 adapter builds its script
	 * maker in its constructor.
	 */
	public SQLScriptMaker getScriptMaker();

	public byte[] getColumnBytes(ResultSet rs, String attributeName) throws SQLException;

	/**
	 * Besides SQLException, callers must handle the declared stream and class-loading failures.
	 */
	public Object getColumnObject(ResultSet rs, String attributeName) throws SQLException, ObjectStreamException,
            ClassNotFoundException;

	public PreparedStatement prepareStatement(String sql) throws SQLException;
	
	public int exec( String sql ) throws SQLException;
	
	public boolean runScript( List sqlStatements ) throws SQLException;
	
	public boolean isTableEmpty(String tableName) throws SQLException;

	public Object selectOneValue(String sql) throws SQLException;
	
	public void disableAutoIncrement(String tableName) throws SQLException;

	public void enableAutoIncrement(String tableName) throws SQLException;
	
	public void modifyColumn(String tableName, ColumnAlteredChange columnChange) throws SQLException;

	public boolean canAlterTable(TableAlteredChange tableChange) throws SQLException;

	public String getAlterTableError(TableAlteredChange tableChange) throws SQLException;

	public void alterTable(TableAlteredChange tableChange) throws SQLException;

	public SchemaConfig getSchemaConfig() throws SQLException;
	
    public SchemaConfig getSchemaConfig(String tableNamePattern) throws SQLException;

	/**
	 * The pattern argument selects which tables the config applies to, as in the one-argument
	 * getSchemaConfig overload.
	 */
	public void setSchemaConfig(SchemaConfig config, String tableNamePattern) throws SQLException;

	public SchemaConfig deduceSchemaConfig() throws SQLException;

	public boolean createTableReferences(Collection tables) throws SQLException;

	public boolean createTableReferences(Table table) throws SQLException;

	public boolean dropTableReferences(Collection tables) throws SQLException;

	public boolean referencesNeedUpgrade() throws SQLException;

	public void upgradeReferences() throws SQLException;

	/**
	 * Declares no exception, so callers can make it the last call without catching anything.
	 */
	public void done();
}
