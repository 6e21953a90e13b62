/*
 * Reads and changes a database schema through one JDBC Connection, and serves as a base whose
 * overridable hooks (supportsCatalogs, supportsSchemas, getSchemaPath, getAutoIncrementColumnName,
 * getPortableIndexName and others) let subclasses adjust it for a given database. Table structure
 * is read from DatabaseMetaData. getTable normalizes the name, finds its schema on the search
 * path, and getTableBuilder gathers columns, indexes and the primary key. Foreign keys are read
 * from imported and exported key metadata into sorted KeyReference lists. Changes are turned into
 * SQL by the SQLScriptMaker and run one statement at a time through runSQLScript or exec. Nothing
 * may be called after done, because it releases the connection and clears the field.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.common.InputData;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLScriptMaker;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.KeyReferenceBuilder;
import com.ixrotia.sql.schema.SQLConfig;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.SchemaConfig;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.sql.schema.changes.TableAlteredChange;
import com.garderen.portal.log.LogWrapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public abstract class GenericConnection implements SQLConnection
{

    private static final LogWrapper LOG = new LogWrapper(GenericConnection.class, "com.ixrotia.sql.adapters");
    /**
     * Name of the staging table that alterTable builds when columns change; getAlterTableError
     * refuses that path while a table of this name exists.
     */
    protected static final String tempTableName = "temp_table";
    /**
     * Used by every method and owned by this object until done, which hands it back to the pool or
     * closes it and then sets it to null.
     */
    protected Connection connection;
    protected SQLScriptMaker scriptMaker;
    /**
     * Table whose auto-increment is marked off between disableAutoIncrement and
     * enableAutoIncrement; null means no table is marked, and only one table can be marked at a
     * time.
     */
    protected String autoIncrementDisabledTableName;
    /**
     * Null when the connection did not come from a pool; done uses this to choose between
     * returning the connection and closing it.
     */
    protected ConnectionPool pool;
    /**
     * Column-size multiplier cached for all instances, where 0 means not yet computed. It is
     * volatile so that the unlocked first check in getUTF8Multiplier sees a value written under
     * the lock.
     */
    private static volatile int utf8Multiplier = 0;
    private static Object utf8MultiplierMutex = new Object();

    protected GenericConnection(Connection connection)
    {
	// Without a pool, done closes the connection itself instead of returning it.
	this(connection, null);
    }

    protected GenericConnection(Connection connection, ConnectionPool pool)
    {
	this.autoIncrementDisabledTableName = null;

	this.connection = connection;
	// Every instance starts with the generic script maker; DDL text for tables, columns, indexes
	// and references comes from here.
	this.scriptMaker = new GenericScriptMaker();
	this.pool = pool;
    }

    /**
     * Builds display strings for server, driver, catalog and user from the connection metadata,
     * and stamps the current time using the default locale's date-time format.
     */
    public SQLConfig getSQLConfig() throws SQLException
    {
	DatabaseMetaData meta = this.connection.getMetaData();
	String server = meta.getDatabaseProductName() + " version: " + meta.getDatabaseProductVersion();
	String driver = meta.getDriverName() + " version: " + meta.getDriverVersion();
	String catalog = this.connection.getCatalog();
	String user = meta.getUserName();
	String date = DateFormat.getDateTimeInstance().format(new Date());
	return new SQLConfig(server, driver, catalog, user, date);
    }

    public boolean supportsUTF8() throws SQLException
    {
	boolean supportsUTF8 = false;
	// Only the exact strings "true" and "false" are recognized. A missing property, or any other
	// value such as "TRUE" or "yes", gives false.
	String property = System.getProperty("default.db.UTF8");
	if (property == null)
	    return false;
	if ("true".equals(property))
	    supportsUTF8 = true;
	else if ("false".equals(property))
	    supportsUTF8 = false;
	return supportsUTF8;
    }

    /**
     * With schemas, lists only the schema named after the connected user. Without them, the single
     * null entry means no schema filter, so every visible table is listed.
     */
    public String[] listMyTables() throws SQLException
    {
	String[] schemaPath;
	DatabaseMetaData meta = this.connection.getMetaData();
	if (supportsSchemas())
	{
	    String[] userSchema = { meta.getUserName() };
	    schemaPath = userSchema;
	}
	else
	{
	    String[] noSchema = { null };
	    schemaPath = noSchema;
	}
	return listTables(schemaPath);
    }

    public Schema getSchema() throws SQLException
    {
	return new Schema(this);
    }

    /**
     * Returns null when the table is in no schema on the search path or when the metadata reports
     * no columns for it. Otherwise the table comes with both its outgoing and incoming foreign
     * keys. Builder errors are rethrown as SQLException carrying only their text.
     */
    public Table getTable(String tableName) throws SQLException
    {
	// Must come first so the name matches what the metadata holds; for example, "users" becomes
	// "USERS" on a database that stores identifiers in upper case.
	tableName = getStoredTableName(tableName);
	String catalog = null;
	String schema = null;
	if (supportsCatalogs())
	    catalog = this.connection.getCatalog();
	if (supportsSchemas())
	{
	    // Picks the first schema on getSchemaPath that holds a table of this name; a table found
	    // only in other schemas counts as missing.
	    schema = getTableSchema(tableName);
	    if (schema == null)
	    {
		return null;
	    }
	}
	try
	{
	    TableBuilder builder = getTableBuilder(catalog, schema, tableName);
	    if (builder == null)
	    {
		return null;
	    }
	    builder.addKeyReferences(getTableSourceReferences(tableName));
	    builder.addExportedKeyReferences(getTableTargetReferences(tableName));
	    return builder.buildTable();
	}
	catch (SchemaBuilderException e)
	{
	    throw new SQLException(e.toString());
	}
    }

    /**
     * Same lookup as getTable, but without the two extra metadata queries for foreign keys, for
     * callers that need only columns and indexes.
     */
    public Table getTableNoRefs(String tableName) throws SQLException
    {
	tableName = getStoredTableName(tableName);
	String catalog = null;
	String schema = null;
	if (supportsCatalogs())
	    catalog = this.connection.getCatalog();
	if (supportsSchemas())
	{
	    schema = getTableSchema(tableName);
	    if (schema == null)
	    {
		return null;
	    }
	}
	try
	{
	    TableBuilder builder = getTableBuilder(catalog, schema, tableName);
	    if (builder == null)
	    {
		return null;
	    }
	    return builder.buildTable();
	}
	catch (SchemaBuilderException e)
	{
	    throw new SQLException(e.toString());
	}
    }

    /**
     * Adds columns in metadata order, then files each index either as the primary key or as an
     * ordinary index. The identity test (==) works because findPrimaryKey returns an element of
     * this same array. Returns null when there are no columns, and throws when primary key columns
     * exist but no index covers exactly those columns.
     */
    private TableBuilder getTableBuilder(String catalog, String schema, String tableName) throws SQLException, SchemaBuilderException
    {
	TableBuilder builder = new TableBuilder(false);
	builder.setName(tableName);
	ColumnBuilder[] builders = getTableColumns(catalog, schema, tableName);
	if (builders == null)
	    return null;
	for (int i = 0; i < builders.length; i++)
	{
	    builder.addColumn(builders[i].getColumn());
	}
	Index[] indexes = getTableIndexes(catalog, schema, tableName);
	Index primaryKey = findPrimaryKey(catalog, schema, tableName, indexes);
	for (int i = 0; i < indexes.length; i++)
	{
	    if (indexes[i] == primaryKey)
		builder.addPrimaryKey(indexes[i]);
	    else
		builder.addIndex(indexes[i]);
	}
	return builder;
    }

    /**
     * With schemas, existence is just a schema lookup. Without them it falls back to a full
     * getTable, which also reads columns, indexes and foreign keys. Calling getStoredTableName
     * again inside getTable is harmless, since upper-casing twice gives the same name.
     */
    public boolean tableExists(String tableName) throws SQLException
    {
	tableName = getStoredTableName(tableName);
	if (supportsSchemas())
	    return getTableSchema(tableName) != null;

	return getTable(tableName) != null;
    }

    /**
     * Throws instead of returning false when the table itself is missing. The column name is
     * case-converted the same way as table names.
     */
    public boolean columnExists(String tableName, String columnName) throws SQLException
    {
	Table t = getTable(getStoredTableName(tableName));
	if (t == null)
	    throw new SQLException("table not found: " + tableName);
	return t.getColumn(getStoredColumnName(columnName)) != null;
    }

    /**
     * Keeps the schema's table order and leaves out tables that are not present in the database.
     */
    public String[] listExistingTables(Schema schema) throws SQLException
    {
	Table[] tables = schema.getTables();
	List names = new ArrayList();
	for (int i = 0; i < tables.length; i++)
	{
	    String name = tables[i].getName();
	    if (tableExists(name))
		names.add(name);
	}
	return (String[]) names.toArray(new String[names.size()]);
    }

    public void createTable(Table table) throws SQLException
    {
	if (table == null)
	{
	    throw new IllegalArgumentException("createTable got null pointer");
	}
	// Passes true to the script maker, where createTableForCopy passes false; this flag is the
	// only difference between the two methods.
	String[] sql = this.scriptMaker.makeCreateTableStatements(table, true);
	runSQLScript(sql);
    }

    /**
     * Creates the copy target during alterTable and moveTableWithNoRefs; the new table is
     * described only by toTable.
     */
    protected void createTableForCopy(Table fromTable, Table toTable) throws SQLException
    {
	if (toTable == null)
	{
	    throw new IllegalArgumentException("createTableForCopy got null pointer");
	}
	String[] sql = this.scriptMaker.makeCreateTableStatements(toTable, false);
	runSQLScript(sql);
    }

    /**
     * Runs one generated ALTER statement. A failure while closing the statement is ignored so that
     * it cannot replace the outcome of the update.
     */
    public void addColumn(String tableName, Column column) throws SQLException
    {
	String sql = this.scriptMaker.makeAddColumnStatement(tableName, column);
	PreparedStatement s = null;
	try
	{
	    s = this.connection.prepareStatement(sql);
	    s.executeUpdate();
	}
	finally
	{
	    try
	    {
		if (s != null)
		    s.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
    }

    /**
     * Adds the primary key first, as a named constraint whose column list comes from the Index,
     * and then creates every other index through the script maker. The identity check skips an
     * entry that is the primary key object itself, so that key is not created twice. Failures are
     * rethrown as a new SQLException carrying only the message.
     */
    protected void addTableIndexes(Table newTable) throws SQLException
    {
	Index primaryKeyIndex = newTable.getPrimaryKey();
	Index[] arrayOfIndexes = newTable.getIndexes();
	if (primaryKeyIndex != null)
	{
	    String sqlString = "alter table " + newTable.getName() + " add constraint " + primaryKeyIndex.getName() + " primary key (" + primaryKeyIndex.getColumnNameList() + ")";
	    PreparedStatement s = null;
	    try
	    {
		s = this.connection.prepareStatement(sqlString);
		s.executeUpdate();
	    }
	    catch (SQLException e)
	    {
		throw new SQLException(e.getMessage());
	    }
	    finally
	    {
		try
		{
		    if (s != null)
			s.close();
		}
		catch (SQLException sqle)
		{
		}
	    }
	}
	for (int j = 0; j < arrayOfIndexes.length; j++)
	{
	    if ((primaryKeyIndex == null) || (arrayOfIndexes[j] != primaryKeyIndex))
	    {
		String sqlString = this.scriptMaker.makeCreateIndexStatement(newTable, arrayOfIndexes[j]);
		PreparedStatement s = null;
		try
		{
		    s = this.connection.prepareStatement(sqlString);
		    s.executeUpdate();
		}
		catch (SQLException e)
		{
		    throw new SQLException(e.getMessage());
		}
		finally
		{
		    try
		    {
			if (s != null)
			    s.close();
		    }
		    catch (SQLException sqle)
		    {
		    }
		}
	    }
	}
    }

    public final void dropTable(String tableName) throws SQLException
    {
	String[] tableNames = { tableName };
	dropTables(Arrays.asList(tableNames));
    }

    /**
     * Foreign keys to and from the tables are removed first, so that no constraint still names a
     * table when it is dropped. The names are normalized here separately, because
     * dropTableReferences works on its own converted copy.
     */
    public final void dropTables(Collection tableNames) throws SQLException
    {
	dropTableReferences(tableNames);
	tableNames = getStoredTableNames(tableNames);
	for (Iterator it = tableNames.iterator(); it.hasNext();)
	{
	    String name = (String) it.next();

	    dropTableWithNoRefs(name);
	}
    }

    /**
     * Returns whether any drop statement ran. When the requested names cover exactly every table
     * the user owns, all references are dropped in one pass. Otherwise it collects references from
     * and to the given tables; for example, dropping A where B points to A and A points to C finds
     * both. The script always receives every current reference plus the names to drop.
     */
    public final boolean dropTableReferences(Collection tableNames) throws SQLException
    {
	tableNames = getStoredTableNames(tableNames);
	List allTableNames = Arrays.asList(listMyTables());
	// Compared as sets, so duplicates and order do not matter: ["A","A"] equals ["A"].
	if (new HashSet(tableNames).equals(new HashSet(allTableNames)))
	{
	    Collection allRefs = getTableSourceReferences(allTableNames);
	    return dropReferences(allRefs, getEachReferenceName(allRefs));
	}
	Set tableRefs = new HashSet();
	tableRefs.addAll(getTableSourceReferences(tableNames));
	tableRefs.addAll(getTableTargetReferences(tableNames));
	if (tableRefs.size() == 0)
	    return false;
	Collection allRefs = getTableSourceReferences(allTableNames);
	return dropReferences(allRefs, getEachReferenceName(tableRefs));
    }

    /**
     * Keeps the input order and any duplicate names.
     */
    private List getEachReferenceName(Collection keyReferences)
    {
	List refNames = new ArrayList();
	for (Iterator it = keyReferences.iterator(); it.hasNext();)
	{
	    KeyReference reference = (KeyReference) it.next();

	    refNames.add(reference.getName());
	}
	return refNames;
    }

    private boolean dropReferences(Collection currentRefs, Collection dropRefNames) throws SQLException
    {
	String[] script = getScriptMaker().makeDropReferencesScript(currentRefs, dropRefNames);
	return runSQLScript(script);
    }

    /**
     * A plain DROP TABLE with no cascade, so any foreign key still naming this table must already
     * be gone.
     */
    protected void dropTableWithNoRefs(String name) throws SQLException
    {
	exec("drop table " + name);
    }

    /**
     * Matches indexes to the primary key by name, not identity, so this works with index arrays
     * that were read separately. The key is removed as a constraint through ALTER TABLE, and every
     * other index with DROP INDEX.
     */
    protected void dropIndexes(Table table) throws SQLException
    {
	Index[] allIndexes = table.getIndexes();
	Index primaryKey = table.getPrimaryKey();
	for (int i = 0; i < allIndexes.length; i++)
	{
	    if ((primaryKey != null) && (primaryKey.getName() != null) && (primaryKey.getName().equals(allIndexes[i].getName())))
	    {
		exec("Alter table " + table.getName() + " drop constraint " + primaryKey.getName());
	    }
	    else
	    {
		exec("drop index " + allIndexes[i].getName());
	    }
	}
    }

    /**
     * Table-name case counts only when the database keeps mixed-case identifiers. Index
     * differences and size changes on large-object columns are ignored when schemas are compared.
     */
    public ChangeTolerences getChangeTolerences() throws SQLException
    {
	boolean mixed = this.connection.getMetaData().supportsMixedCaseIdentifiers();
	ChangeTolerences t = new ChangeTolerences();
	t.setCaseSensitiveTableNames(mixed);
	t.setIgnoreIndexes(true);
	t.setIgnoreSizeChangeOnLOB(true);
	return t;
    }


    public SQLScriptMaker getScriptMaker()
    {
	return this.scriptMaker;
    }

    /**
     * SQL NULL gives an empty array rather than null, so a caller sees NULL and zero bytes alike.
     * A stream that InputData cannot read becomes an SQLException naming the column.
     */
    public byte[] getColumnBytes(ResultSet resultSet, String columnName) throws SQLException
    {
	InputStream is = resultSet.getBinaryStream(columnName);
	if (is == null)
	    return new byte[0];
	InputData data = InputData.getInputData(is, false);
	if (data == null)
	{
	    String msg = "failed to read InputData from column: " + columnName;
	    throw new SQLException(msg);
	}
	return data.getData();
    }


    /**
     * Reads one Java-serialized object from the column, and returns null for SQL NULL. Stream
     * format errors pass through unchanged, while other I/O errors become SQLException. The raw
     * stream is closed whether or not reading succeeds.
     */
    public Object getColumnObject(ResultSet resultSet, String columnName) throws SQLException, ObjectStreamException, ClassNotFoundException
    {
	InputStream is = resultSet.getBinaryStream(columnName);
	if (is == null)
	    return null;
	InputStream bufferedStream = new BufferedInputStream(is);
	try
	{
	    try
	    {
		ObjectInputStream objectInputStream = new ObjectInputStream(bufferedStream);
		return objectInputStream.readObject();
	    }
	    finally
	    {
		is.close();
	    }
	} catch (ObjectStreamException e) {
	    throw e;
	}
	catch (IOException e)
	{
	    String msg = e.toString();
	    throw new SQLException(msg)
	    {
	    };
	}
    }


    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
	return this.connection.prepareStatement(sql);
    }


    /**
     * Returns the driver's update count. The statement is closed in every case, and errors from
     * closing are ignored.
     */
    public int exec(String sql) throws SQLException
    {
	Statement s = this.connection.createStatement();
	try
	{
	    return s.executeUpdate(sql);
	}
	finally
	{
	    try
	    {
		s.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
    }


    public boolean isTableEmpty(String tableName) throws SQLException
    {
	// Goes through Number because drivers return count(*) as different numeric classes, for
	// example Integer, Long or BigDecimal.
	Number count = (Number) selectOneValue("select count(*) from " + tableName);
	return count.longValue() == 0L;
    }


    /**
     * Requires exactly one row with exactly one column; no rows, a second column or a second row
     * each throw. SQL NULL comes back as null. A CLOB is read fully into a String in
     * 4096-character chunks before the statement closes, so callers always get text. Closing the
     * statement also closes its result set.
     */
    public Object selectOneValue(String sql) throws SQLException
    {
	Object result = null;
	Statement s = this.connection.createStatement();
	try
	{
	    ResultSet rs = s.executeQuery(sql);
	    if (!rs.next())
		throw new SQLException("selectOneValue(): no rows returned");
	    int columnCount = rs.getMetaData().getColumnCount();
	    if (columnCount != 1)
		throw new SQLException("selectOneValue(): expected one column, got " + columnCount);
	    Object c = rs.getObject(1);
	    if (c instanceof Clob)
	    {
		Clob clob = (Clob) c;
		try
		{
		    Reader reader = clob.getCharacterStream();
		    StringBuffer outbuf = new StringBuffer();
		    char[] buf = new char[4096];
		    while (true)
		    {
			int status = reader.read(buf);
			if (status == -1)
			    break;
			outbuf.append(buf, 0, status);
		    }
		    c = outbuf.toString();
		}
		catch (IOException e)
		{
		    throw new SQLException("failed to convert clob to string: " + e);
		}
	    }
	    result = c;
	    if (rs.next())
		throw new SQLException("selectOneValue(): more than one row returned");
	    return result;
	}
	finally
	{
	    try
	    {
		s.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
    }


    /**
     * Only records the table name and sends nothing to the database. Calls must be paired: a
     * second disable before the matching enable throws.
     */
    public void disableAutoIncrement(String tableName) throws SQLException
    {
	if (this.autoIncrementDisabledTableName != null)
	{
	    String msg = "disableAutoIncrement already called";
	    throw new SQLException(msg);
	}
	this.autoIncrementDisabledTableName = tableName;
    }


    /**
     * The name must equal the marked one exactly, including case. A call when nothing is marked
     * throws, and a null name throws NullPointerException.
     */
    public void enableAutoIncrement(String tableName) throws SQLException
    {
	if (!tableName.equals(this.autoIncrementDisabledTableName))
	{
	    String msg = "enableAutoIncrement: tableName doesn't match";
	    throw new SQLException(msg);
	}
	this.autoIncrementDisabledTableName = null;
    }


    public SchemaConfig getSchemaConfig() throws SQLException
    {
	// The version table's name depends on the installation's product identifier; an unknown
	// product throws.
	String tableName = getDefaultVersionTableName();
	return getSchemaConfig(tableName);
    }


    public SchemaConfig getSchemaConfig(String tableName) throws SQLException
    {
	// A missing version table gives null rather than an error.
	if (!tableExists(tableName))
	    return null;
	// Picks the row with the latest last_update. An empty table, as in a database made ready for
	// ImportDB, gives null like a missing one. If several rows tie, the first one returned is used.
	String sql = "Select version_id, last_update  from " + tableName + "  where last_update = (Select MAX(last_update) from " + tableName + ")";
	Statement s = this.connection.createStatement();
	ResultSet rs = null;
	try
	{
	    rs = s.executeQuery(sql);
	    if (!rs.next())
		return null;
	    SchemaConfig result = new SchemaConfig();
	    result.setVersion(rs.getString("version_id"));
	    result.setDate(rs.getTimestamp("last_update"));
	    return result;
	}
	finally
	{
	    try
	    {
		if (rs != null)
		    rs.close();
	    }
	    catch (SQLException e)
	    {
	    }
	    try
	    {
		s.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
    }


    /**
     * Upserts one row: it updates last_update for an existing version_id, or inserts a new row. A
     * null date in the config means now. Duplicate rows for the version, and any other failure,
     * are rethrown with the "Unable to update" prefix.
     */
    public void setSchemaConfig(SchemaConfig config, String tableName) throws SQLException
    {
	if (!tableExists(tableName))
	    throw new SQLException("no version table");
	Timestamp lastUpdate;
	if (config.getDate() != null)
	    lastUpdate = new Timestamp(config.getDate().getTime());
	else
	    lastUpdate = new Timestamp(System.currentTimeMillis());
	PreparedStatement statement = null;
	try
	{
	    if (schemaVersionRowExists(tableName, config.getVersion()))
	    {
		String sql = "Update " + tableName + " SET last_update = ? where version_id = ?";
		statement = this.connection.prepareStatement(sql);
		statement.setTimestamp(1, lastUpdate);
		statement.setString(2, config.getVersion());
	    }
	    else
	    {
		String sql = "Insert into " + tableName + " (version_id , last_update ) values ( ?, ?)";
		statement = this.connection.prepareStatement(sql);
		statement.setString(1, config.getVersion());
		statement.setTimestamp(2, lastUpdate);
	    }
	    statement.executeUpdate();
	}
	catch (SQLException e)
	{
	    throw new SQLException("Unable to update the latest version in the database: " + e.getMessage());
	}
	finally
	{
	    try
	    {
		if (statement != null)
		    statement.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
    }


    /**
     * Guesses a version when no version record can be read. For one product the presence of a
     * Permission table separates 3.5 from 3.0, the other product is always 3.0, and an unknown
     * product throws.
     */
    public SchemaConfig deduceSchemaConfig() throws SQLException
    {
	String productIdentifier = Installation.getProductIdentifier();
	SchemaConfig result = new SchemaConfig();
	if ("VAP".equalsIgnoreCase(productIdentifier))
	{
	    if (tableExists("Permission"))
		result.setVersion("3.5");
	    else
		result.setVersion("3.0");
	}
	else if ("VAB".equalsIgnoreCase(productIdentifier))
	{
	    result.setVersion("3.0");
	}
	else
	{
	    throw new SQLException("cannot deduce schema version for unknown product");
	}
	return result;
    }


    /**
     * Gathers both outgoing and incoming references of every table. The set merges a reference
     * seen from both ends, such as a key from A to B that both A and B report.
     */
    public boolean createTableReferences(Collection tables) throws SQLException
    {
	Set refs = new HashSet();
	for (Iterator it = tables.iterator(); it.hasNext();)
	{
	    Table table = (Table) it.next();

	    refs.addAll(table.getReferences());
	    refs.addAll(table.getExportedReferences());
	}
	return createReferences(refs);
    }


    public boolean createTableReferences(Table table) throws SQLException
    {
	Table[] array = { table };
	return createTableReferences(Arrays.asList(array));
    }


    /**
     * Empty input returns false without querying. The whole batch is rejected if any new name
     * matches an existing reference, and only the first clash is named. The script maker gets the
     * current references as well as the new ones.
     */
    protected boolean createReferences(Collection newRefs) throws SQLException
    {
	if (newRefs.size() == 0)
	    return false;
	Collection currentRefs = getAllReferences();
	HashSet newRefNames = new HashSet(getEachReferenceName(newRefs));
	newRefNames.retainAll(getEachReferenceName(currentRefs));
	if (newRefNames.size() > 0)
	{
	    throw new SQLException("reference already exists: " + newRefNames.iterator().next());
	}
	String[] script = getScriptMaker().makeCreateReferencesScript(currentRefs, newRefs);
	return runSQLScript(script);
    }


    /**
     * Covers references whose source table is among the user's own tables, as listed by
     * listMyTables.
     */
    public final Collection getAllReferences() throws SQLException
    {
	return getTableSourceReferences(Arrays.asList(listMyTables()));
    }


    /**
     * Imported keys are the references held by each table. The schema is resolved per table, and
     * the set removes repeats before they are sorted into a stable order by KeyReference's natural
     * ordering.
     */
    protected List getTableSourceReferences(Collection tableNames) throws SQLException
    {
	String catalog = null;
	if (supportsCatalogs())
	    catalog = this.connection.getCatalog();
	Collection refs = new HashSet();
	for (Iterator it = tableNames.iterator(); it.hasNext();)
	{
	    String tableName = (String) it.next();

	    String schemaName = getTableSchema(catalog, tableName);
	    ResultSet rs = this.connection.getMetaData().getImportedKeys(catalog, schemaName, tableName);
	    refs.addAll(readRefConstraintMetaData(catalog, schemaName, rs));
	}
	ArrayList result = new ArrayList(refs);
	Collections.sort(result);
	return result;
    }


    /**
     * Exported keys are the references that point at each table. Unlike the source variant, a
     * table that is not on the schema path throws when schemas are supported.
     */
    protected List getTableTargetReferences(Collection tableNames) throws SQLException
    {
	String catalog = null;
	if (supportsCatalogs())
	    catalog = this.connection.getCatalog();
	Set targetRefs = new HashSet();
	for (Iterator it = tableNames.iterator(); it.hasNext();)
	{
	    String name = (String) it.next();

	    String schema = getTableSchema(name);
	    if ((supportsSchemas()) && (schema == null))
		throw new SQLException("table not found: " + name);
	    ResultSet rs = this.connection.getMetaData().getExportedKeys(catalog, schema, name);
	    targetRefs.addAll(readRefConstraintMetaData(catalog, schema, rs));
	}
	ArrayList result = new ArrayList(targetRefs);
	Collections.sort(result);
	return result;
    }


    /**
     * By default there is never anything to upgrade, and upgradeReferences does nothing.
     */
    public boolean referencesNeedUpgrade() throws SQLException
    {
	return false;
    }


    public void upgradeReferences() throws SQLException
    {
    }


    /**
     * Errors from closing are only printed. Afterwards both fields are null, so any further call
     * on this object fails with NullPointerException.
     */
    public void done()
    {
	if (this.pool != null)
	{
	    this.pool.returnConnection(this.connection);
	}
	else
	{
	    try
	    {
		this.connection.close();
	    }
	    catch (SQLException e)
	    {
		System.err.println("GenericConnection.done(): " + e);
	    }
	}
	this.connection = null;
	this.pool = null;
    }

    /**
     * Runs the statements in order, each on its own Statement. The first failure is logged with
     * its SQL text and rethrown, and the rest are skipped; statements that already ran are not
     * undone here. An empty script returns false so callers can tell that nothing ran.
     */
    protected boolean runSQLScript(String[] sql) throws SQLException
    {
	if (sql.length == 0)
	    return false;
	for (int i = 0; i < sql.length; i++)
	{
	    PreparedStatement s = null;
	    Statement stmt = null;
	    try
	    {
		stmt = this.connection.createStatement();
		stmt.executeUpdate(sql[i]);
	    }
	    catch (SQLException e)
	    {
		LOG.error("GenericConnection.runSQLScript: SQL failed: " + sql[i], e);
		throw e;
	    }
	    catch (RuntimeException e)
	    {
		LOG.error("GenericConnection.runSQLScript: SQL failed: " + sql[i], e);
		throw e;
	    }
	    finally
	    {
		try
		{
		    if (stmt != null)
			stmt.close();
		}
		catch (SQLException e)
		{
		}
	    }
	}
	return true;
    }


    public boolean runScript(List statements) throws SQLException
    {
	// Every element must be a String, or toArray throws ArrayStoreException.
	String[] script = new String[statements.size()];
	script = (String[]) statements.toArray(script);
	return runSQLScript(script);
    }

    /**
     * Merges the table names found in each schema of the path, removing duplicates, and sorts them
     * by String.compareTo, so upper-case names sort before lower-case ones. A null entry in the
     * path means no schema filter.
     */
    protected String[] listTables(String[] schemaPath) throws SQLException
    {
	DatabaseMetaData meta = this.connection.getMetaData();
	String catalog = null;
	if (supportsCatalogs())
	    catalog = this.connection.getCatalog();
	String[] types = { "TABLE" };
	SortedSet tableNames = new TreeSet(stringComparator);
	for (int i = 0; i < schemaPath.length; i++)
	{
	    ResultSet r = meta.getTables(catalog, schemaPath[i], null, types);
	    try
	    {
		while (r.next())
		{
		    String tableName = r.getString("TABLE_NAME");
		    tableNames.add(tableName);
		}
	    }
	    catch (SQLException e)
	    {
		throw new SQLException(e.getMessage());
	    }
	    finally
	    {
		try
		{
		    if (r != null)
			r.close();
		}
		catch (SQLException sqle)
		{
		}
	    }
	}
	return (String[]) tableNames.toArray(new String[tableNames.size()]);
    }


    /**
     * Supplies the connection's catalog only when catalogs are supported, and null otherwise.
     */
    protected final String getTableSchema(String tableName) throws SQLException
    {
	if (supportsCatalogs())
	{
	    return getTableSchema(this.connection.getCatalog(), tableName);
	}
	return getTableSchema(null, tableName);
    }


    /**
     * Collects every schema that holds a table of this name, then returns the first one that is
     * also on getSchemaPath. For example, with ORDERS in schemas APP and SCOTT and a path of
     * [SCOTT], it returns SCOTT. Gives null when none match, and always null when schemas are
     * unsupported.
     */
    protected String getTableSchema(String catalog, String tableName) throws SQLException
    {
	if (!supportsSchemas())
	{
	    return null;
	}
	DatabaseMetaData meta = this.connection.getMetaData();
	String[] types = { "TABLE" };
	ResultSet r = meta.getTables(catalog, null, tableName, types);
	Set schemas = new HashSet();
	try
	{
	    while (r.next())
	    {
		schemas.add(r.getString("TABLE_SCHEM"));
	    }
	}
	catch (SQLException e)
	{
	    throw new SQLException(e.getMessage());
	}
	finally
	{
	    try
	    {
		if (r != null)
		    r.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
	String[] path = getSchemaPath();
	for (int i = 0; i < path.length; i++)
	{
	    if (schemas.contains(path[i]))
		return path[i];
	}
	return null;
    }


    /**
     * Returns null when the metadata lists no columns, which getTableBuilder and getTable treat as
     * a missing table.
     */
    protected ColumnBuilder[] getTableColumns(String catalog, String schema, String tableName) throws SQLException
    {
	boolean supportsUTF8 = false;
	try
	{
	    // A failure is ignored and UTF-8 treated as unsupported, so the column read still goes
	    // ahead.
	    supportsUTF8 = supportsUTF8();
	}
	catch (SQLException se)
	{
	}
	String incColName = getAutoIncrementColumnName(catalog, schema, tableName);
	DatabaseMetaData meta = this.connection.getMetaData();
	List columns = new ArrayList();
	ResultSet r = meta.getColumns(catalog, schema, tableName, null);
	try
	{
	    while (r.next())
	    {
		ColumnBuilder builder = newColumnBuilder(r, incColName, supportsUTF8);
		columns.add(builder);
	    }
	}
	catch (SQLException e)
	{
	    throw new SQLException(e.getMessage());
	}
	finally
	{
	    try
	    {
		if (r != null)
		    r.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
	if (columns.size() == 0)
	    return null;
	ColumnBuilder[] result = new ColumnBuilder[columns.size()];
	return (ColumnBuilder[]) columns.toArray(result);
    }


    protected String getAutoIncrementColumnName(String catalog, String schema, String tableName) throws SQLException
    {
	return null;
    }


    /**
     * Turns one getColumns row into a builder. Decimal places are read only for types that allow
     * them, and NULLABLE 0 is JDBC's columnNoNulls. The no-nulls flag is set before the default is
     * read because getColumnDefault receives it. The auto-increment mark applies on an exact name
     * match.
     */
    protected ColumnBuilder newColumnBuilder(ResultSet resultSet, String autoIncrementColumnName, boolean supportsUTF8) throws SQLException
    {
	ColumnBuilder builder = new ColumnBuilder();
	builder.setName(resultSet.getString("COLUMN_NAME"));
	short typeID = resultSet.getShort("DATA_TYPE");
	String typeName = resultSet.getString("TYPE_NAME");
	ColumnType colType = getColumnType(typeID, typeName);
	builder.setType(colType);
	if (colType.canHaveDecimalPlaces())
	{
	    int decimalPlaces = resultSet.getInt("DECIMAL_DIGITS");
	    builder.setDecimalPlaces(decimalPlaces);
	}
	if (resultSet.getInt("NULLABLE") == 0)
	    builder.setNoNulls(true);
	builder.setDefault(getColumnDefault(colType, builder.noNulls(), resultSet));
	if (builder.getName().equals(autoIncrementColumnName))
	{
	    builder.setAutoIncrement(true);
	}
	return builder;
    }


    /**
     * Maps the java.sql.Types code, and throws on an unmapped code rather than guessing. The type
     * name is not used here.
     */
    protected ColumnType getColumnType(int typeID, String typeName) throws SQLException
    {
	ColumnType type = ColumnType.getColumnType(typeID);
	if (type == null)
	    throw new SQLException("unknown ColumnType: " + typeID);
	return type;
    }


    protected String getColumnDefault(ColumnType type, boolean noNulls, ResultSet resultSet) throws SQLException
    {
	return parseColumnDefault(resultSet.getString("COLUMN_DEF"));
    }


    /**
     * Examples: "  (0)  " gives "0"; "CREATE DEFAULT d AS 5" gives "5", the text after the last
     * space. Only one pair of parentheses is removed, so "((1))" gives "(1)". Null stays null.
     */
    protected String parseColumnDefault(String columnDefault)
    {
	if (columnDefault == null)
	    return null;
	String s = columnDefault.trim();
	if (s.startsWith("CREATE DEFAULT"))
	    return s.substring(s.lastIndexOf(" ") + 1);
	if ((s.startsWith("(")) && (s.endsWith(")")))
	    return s.substring(1, s.length() - 1);
	return s;
    }


    /**
     * Asks for all indexes, not only unique ones, and allows approximate statistics. A new builder
     * starts whenever INDEX_NAME changes, so grouping depends on the rows of one index arriving
     * together. Uniqueness comes from the first row of each index. Rows with a null index name are
     * skipped.
     */
    protected Index[] getTableIndexes(String catalog, String schema, String tableName) throws SQLException, SchemaBuilderException
    {
	DatabaseMetaData meta = this.connection.getMetaData();
	ResultSet r = meta.getIndexInfo(catalog, schema, tableName, false, true);
	List builders = new ArrayList();
	IndexBuilder currentBuilder = null;
	try
	{
	    while (r.next())
	    {
		String indexName = r.getString("INDEX_NAME");
		if (indexName == null)
		{
		    continue;
		}
		indexName = getPortableIndexName(tableName, indexName);
		if ((currentBuilder == null) || (!indexName.equals(currentBuilder.getIndexName())))
		{
		    currentBuilder = new IndexBuilder(indexName, !r.getBoolean("NON_UNIQUE"));
		    builders.add(currentBuilder);
		}
		currentBuilder.addColumn(r.getString("COLUMN_NAME"));
	    }
	}
	catch (SQLException e)
	{
	    throw new SQLException(e.getMessage());
	}
	finally
	{
	    try
	    {
		if (r != null)
		    r.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
	Index[] result = new Index[builders.size()];
	int i = 0;
	for (Iterator iter = builders.iterator(); iter.hasNext();)
	{
	    IndexBuilder builder = (IndexBuilder) iter.next();

	    result[(i++)] = builder.makeIndex();
	}
	return result;
    }


    protected String getPortableIndexName(String tableName, String nativeIndexName)
    {
	return nativeIndexName;
    }


    /**
     * Compares column lists in key order, so an index on (b, a) does not match a key on (a, b).
     * Returns null when the table has no primary key. Throws when two indexes match, for example a
     * unique index over the same columns, or when none match, listing the key columns.
     */
    protected Index findPrimaryKey(String catalog, String schema, String tableName, Index[] indexes) throws SQLException
    {
	String[] primaryCols = getTablePrimaryKeyColumnNames(catalog, schema, tableName);
	if (primaryCols == null)
	    return null;
	Index result = null;
	for (int i = 0; i < indexes.length; i++)
	{
	    if (Arrays.equals(primaryCols, indexes[i].getColumnNames()))
	    {
		if (result != null)
		{
		    throw new SQLException("more than one primary key");
		}
		result = indexes[i];
	    }
	}
	if (result == null)
	{
	    StringBuffer msg = new StringBuffer("can't find index for primary key columns: ");
	    for (int i = 0; i < primaryCols.length; i++)
	    {
		if (i > 0)
		    msg.append(", ");
		msg.append(primaryCols[i]);
	    }
	    throw new SQLException(msg.toString());
	}
	return result;
    }


    /**
     * KEY_SEQ is 1-based and rows may arrive in any order, so each name is placed at KEY_SEQ-1 and
     * the vector grows as needed. For example, rows (B,2) then (A,1) give [null, B] and then [A,
     * B]. Returns null when there is no key.
     */
    protected String[] getTablePrimaryKeyColumnNames(String catalog, String schema, String tableName) throws SQLException
    {
	DatabaseMetaData meta = this.connection.getMetaData();
	ResultSet r = meta.getPrimaryKeys(catalog, schema, tableName);
	Vector columns = new Vector();
	try
	{
	    while (r.next())
	    {
		String name = r.getString("COLUMN_NAME");
		short seq = r.getShort("KEY_SEQ");
		if (seq > columns.size())
		    columns.setSize(seq);
		columns.set(seq - 1, name);
	    }
	}
	catch (SQLException e)
	{
	    throw new SQLException(e.getMessage());
	}
	finally
	{
	    try
	    {
		if (r != null)
		    r.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
	if (columns.size() == 0)
	    return null;
	return (String[]) columns.toArray(new String[columns.size()]);
    }


    protected boolean supportsCatalogs()
    {
	return true;
    }


    protected boolean supportsSchemas()
    {
	return true;
    }


    /**
     * By default the schema search path holds only the connected user's name.
     */
    protected String[] getSchemaPath() throws SQLException
    {
	DatabaseMetaData meta = this.connection.getMetaData();
	String[] result = new String[1];
	result[0] = meta.getUserName();
	return result;
    }

    /**
     * Uses double-checked locking: the fast path reads the volatile field, and the locked block
     * checks again so only one thread computes the value. The default is 3. If the system property
     * is missing, properties.txt is loaded through Props and the property read again. A value that
     * is not a positive integer keeps 3: "2" gives 2, while "0" and "x" give 3.
     */
    public static int getUTF8Multiplier()
    {
	if (utf8Multiplier > 0)
	{
	    return utf8Multiplier;
	}
	synchronized (utf8MultiplierMutex)
	{
	    if (utf8Multiplier > 0)
	    {
		return utf8Multiplier;
	    }
	    int value = 3;
	    String property = System.getProperty("default.db.colsize.multiplier");
	    if (property == null)
	    {
		Props.justLoadProperties("properties.txt", false);
		property = System.getProperty("default.db.colsize.multiplier");
	    }
	    if (property != null)
	    {
		try
		{
		    int newmultiplier = Integer.parseInt(property);
		    if (newmultiplier > 0)
		    {
			value = newmultiplier;
		    }
		}
		catch (NumberFormatException nfe)
		{
		}
	    }
	    utf8Multiplier = value;
	}
	return utf8Multiplier;
    }


    /**
     * Replaces the cached value for all instances. Zero or less makes the next getUTF8Multiplier
     * recompute the value from properties.
     */
    public static void setUTF8Multiplier(int multiplier)
    {
	utf8Multiplier = multiplier;
    }


    public void modifyColumn(String tableName, ColumnAlteredChange columnChange) throws SQLException
    {
	// Runs the one ALTER statement the script maker produces, and rethrows failures with only
	// their message.
	String sql = this.scriptMaker.makeModifyColumnStatement(tableName, columnChange);
	PreparedStatement s = null;
	try
	{
	    s = this.connection.prepareStatement(sql);
	    s.executeUpdate();
	} catch (SQLException e) {
	    throw new SQLException(e.getMessage());
	}
	finally
	{
	    try
	    {
		if (s != null)
		    s.close();
	    }
	    catch (SQLException sqle)
	    {
	    }
	}
    }

    /**
     * Auto-increment is marked off only when the new table has an auto-increment column. The
     * finally block clears the mark even when the copy fails, so a later disableAutoIncrement is
     * not refused.
     */
    protected void copyAllRows(Table oldTable, Table newTable) throws SQLException
    {
	String sql = this.scriptMaker.makeCopyAllRowsStatement(oldTable, newTable);
	if (newTable.getAutoIncrementColumn() != null)
	{
	    disableAutoIncrement(newTable.getName());
	}
	try
	{
	    exec(sql);
	}
	finally
	{
	    if (newTable.getAutoIncrementColumn() != null)
		enableAutoIncrement(newTable.getName());
	}
    }

    public boolean canAlterTable(TableAlteredChange alteredChange) throws SQLException
    {
	return getAlterTableError(alteredChange) == null;
    }

    /**
     * Runs the checks in order and returns the first problem as a message, or null when the change
     * can go ahead. The temporary-table check applies only to column changes without a rename, the
     * one path that uses temp_table.
     */
    public String getAlterTableError(TableAlteredChange diffs) throws SQLException
    {

	if (!tableExists(diffs.getOldName()))
	{
	    return "table " + diffs.getOldName() + " doesn't exist";
	}
	if ((diffs.nameChanged()) && (tableExists(diffs.getNewName())))
	    return "cannot change table name to \"" + diffs.getNewName() + "\" because a table with that name already exists.";
	Column[] newColumns = diffs.getNewColumns();
	for (int i = 0; i < newColumns.length; i++)
	{
	    Column col = newColumns[i];
	    if ((col.noNulls()) && (col.getDefault() == null))
	    {
		return "new column " + col.getName() + " is non-null and has no default" + " (conversion utility needed)";
	    }
	}
	if ((diffs.anyColumnChanged()) && (!diffs.nameChanged()) && (tableExists("temp_table")))
	{
	    return "Temporary table exists, probably due to a failed upgrade. Manual intervention required.";
	}
	return null;
    }


    public void alterTable(TableAlteredChange tableDiffs) throws SQLException
    {
	String error = getAlterTableError(tableDiffs);
	if (error != null)
	    throw new SQLException("alterTable not possible for table " + tableDiffs.getOldName() + ": " + error);
	Table oldTable = tableDiffs.getOldTable();
	Table newTable = tableDiffs.getNewTable();
	// The structure is unchanged, so only references are dropped and indexes rebuilt when they
	// changed; this path does not re-create the dropped references.
	if ((!tableDiffs.nameChanged()) && (!tableDiffs.anyColumnChanged()))
	{
	    String[] names = { oldTable.getName() };
	    dropTableReferences(Arrays.asList(names));
	    if (tableDiffs.anyIndexChanged())
	    {
		dropIndexes(oldTable);
		addTableIndexes(newTable);
	    }
	}
	else if (tableDiffs.nameChanged())
	{
	    // Rename: copy into the new table and drop the old one. If copying fails, the partly
	    // filled new table is dropped and the old one stays intact.
	    createTableForCopy(oldTable, newTable);
	    try
	    {
		copyAllRows(oldTable, newTable);
		copyAutoIncrement(oldTable, newTable);
	    }
	    catch (SQLException e)
	    {
		dropTableWithNoRefs(newTable.getName());
		throw e;
	    }
	    dropTableWithNoRefs(oldTable.getName());
	}
	else
	{
	    Table tempTable;
	    try
	    {
		// Columns changed under the same name, so the data goes through temp_table, whose primary
		// key gets the name temp_table_pk and so differs from the key name on newTable, which is
		// created afterwards.
		TableBuilder tableBuilder = new TableBuilder(false);
		tableBuilder.setName("temp_table");
		tableBuilder.addColumns(newTable);
		if (newTable.getPrimaryKey() != null)
		{
		    IndexBuilder pkBuilder = new IndexBuilder(newTable.getPrimaryKey());
		    pkBuilder.setIndexName("temp_table_pk");
		    tableBuilder.addPrimaryKey(pkBuilder.makeIndex());
		}
		tempTable = tableBuilder.buildTable();
	    }
	    catch (SchemaBuilderException e)
	    {
		throw new SQLException("alterTable(): couldn't build definition for temporary table: " + oldTable.getName());
	    }
	    try
	    {
		createTable(tempTable);
		copyAllRows(oldTable, tempTable);
		copyAutoIncrement(oldTable, tempTable);
	    }
	    catch (SQLException e)
	    {
		// Cleanup errors are only printed, so the original copy failure is the one rethrown.
		try
		{
		    dropTableWithNoRefs(tempTable.getName());
		}
		catch (SQLException e2)
		{
		    e2.printStackTrace(System.err);
		}
		throw e;
	    }
	    // The old table, together with its references, is dropped only after the copy succeeded;
	    // its rows then live only in temp_table until the move completes.
	    dropTable(oldTable.getName());
	    moveTableWithNoRefs(tempTable, newTable);
	}
    }

    /**
     * Carries the larger of the two next values to the target. For example, source max 41 gives 42
     * and an empty target gives 1, so 42 is used. Does nothing unless both tables have an
     * auto-increment column.
     */
    protected void copyAutoIncrement(Table fromTable, Table toTable) throws SQLException
    {
	Column fromColumn = fromTable.getAutoIncrementColumn();
	Column toColumn = toTable.getAutoIncrementColumn();
	if ((fromColumn == null) || (toColumn == null))
	    return;
	long fromValue = getNextAutoIncrementValue(fromTable.getName(), fromColumn.getName());
	long currentValue = getNextAutoIncrementValue(toTable.getName(), toColumn.getName());
	long newValue = Math.max(fromValue, currentValue);
	updateAutoIncrementValue(toTable, newValue);
    }

    /**
     * An empty column gives 1, and otherwise the next value is max + 1; for example, max 41 gives
     * 42.
     */
    protected long getNextAutoIncrementValue(String tableName, String columnName) throws SQLException
    {
	long max = getColumnMaxValue(tableName, columnName);
	if (max == -9223372036854775808L)
	    return 1L;
	return max + 1L;
    }

    protected void updateAutoIncrementValue(Table table, long value) throws SQLException
    {
	Column autoCol = table.getAutoIncrementColumn();
	long maxVal = getColumnMaxValue(table.getName(), autoCol.getName());
	if ((maxVal != -9223372036854775808L) && (value > maxVal + 1L))
	    throw new RuntimeException("updateAutoIncrementValue: not implemented");
    }

    // Returns Long.MIN_VALUE when the column holds no values.
    protected long getColumnMaxValue(String tableName, String colName) throws SQLException
    {
	// Goes through Number so any numeric column type works; max over no rows is SQL NULL.
	String sql = "select max(" + colName + ") from " + tableName;
	Object valueObj = selectOneValue(sql);
	if (valueObj == null)
	    return -9223372036854775808L;
	return ((Number) valueObj).longValue();
    }

    /**
     * Creates newTable, copies the rows and the auto-increment counter, then drops oldTable
     * without touching references; alterTable uses this to move temp_table to the final name.
     */
    protected void moveTableWithNoRefs(Table oldTable, Table newTable) throws SQLException
    {
	createTableForCopy(oldTable, newTable);
	copyAllRows(oldTable, newTable);
	copyAutoIncrement(oldTable, newTable);
	dropTableWithNoRefs(oldTable.getName());
    }

    private String getDefaultVersionTableName() throws SQLException
    {
	// Each recognized product identifier maps to its own version table name, and an unknown one
	// throws.
	String productIdentifier = Installation.getProductIdentifier();
	if ("VAP".equalsIgnoreCase(productIdentifier))
	{
	    return "Version";
	}
	if ("VAB".equalsIgnoreCase(productIdentifier))
	{
	    return "Builder_Version";
	}
	throw new SQLException("cannot determine version table for unknown product");
    }

    private boolean schemaVersionRowExists(String tableName, String version) throws SQLException
    {
	// The version is bound as a parameter. Exactly one row gives true, none gives false, and more
	// than one throws. Closing the statement also closes its result set.
	String sql = "Select count(*) from " + tableName + " where version_id = ?";
	PreparedStatement statement = this.connection.prepareStatement(sql);
	long count;
	try
	{
	    statement.setString(1, version);
	    ResultSet rs = statement.executeQuery();
	    if (!rs.next())
		throw new SQLException("schemaVersionRowExists: no rows returned");
	    count = rs.getLong(1);
	}
	finally
	{
	    try
	    {
		statement.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
	if (count > 1L)
	    throw new SQLException("schemaVersionRowExists: more than one row for this version");
	return count == 1L;
    }

    protected final List getTableSourceReferences(String tableName) throws SQLException
    {
	String[] arg = { tableName };
	return getTableSourceReferences(Arrays.asList(arg));
    }

    protected final List getTableTargetReferences(String tableName) throws SQLException
    {
	String[] arg = { tableName };
	return getTableTargetReferences(Arrays.asList(arg));
    }

    /**
     * Builds one KeyReference per constraint name and sorts them. Builder errors are rethrown as
     * SQLException.
     */
    private List readRefConstraintMetaData(String catalog, String schema, ResultSet rs) throws SQLException
    {
	try
	{
	    Map buildersByName = readRefConstraintMetaDataBuilders(catalog, schema, rs);
	    List result = new ArrayList();
	    Iterator i = buildersByName.values().iterator();
	    while (i.hasNext())
	    {
		KeyReferenceBuilder builder = (KeyReferenceBuilder) i.next();

		result.add(builder.buildKeyReference());
	    }
	    Collections.sort(result);
	    return result;
	}
	catch (SchemaBuilderException e)
	{
	    throw new SQLException("error reading foreign key constraints: " + e);
	}
    }

    /**
     * Groups rows by FK_NAME and skips rows without a constraint name. The first row of a
     * constraint sets its tables and rule, and every row adds one column pair, so a two-column key
     * gets two pairs in row order. DELETE_RULE 0 is JDBC's importedKeyCascade; other rules are not
     * set. The result set is closed in every case, so callers need not close it.
     */
    protected Map readRefConstraintMetaDataBuilders(String catalog, String schema, ResultSet rs) throws SQLException
    {
	try
	{
	    Map buildersByName = new HashMap();
	    while (rs.next())
	    {
		String refName = rs.getString("FK_NAME");
		if (refName == null)
		    continue;
		KeyReferenceBuilder builder = (KeyReferenceBuilder) buildersByName.get(refName);
		if (builder == null)
		{
		    builder = new KeyReferenceBuilder(refName, rs.getString("FKTABLE_NAME"));
		    builder.setReferencedTableName(rs.getString("PKTABLE_NAME"));
		    if (rs.getShort("DELETE_RULE") == 0)
			builder.setRule("cascade");
		    buildersByName.put(refName, builder);
		}
		builder.addColumn(rs.getString("FKCOLUMN_NAME"));
		builder.addReferencedColumn(rs.getString("PKCOLUMN_NAME"));
	    }
	    return buildersByName;
	}
	finally
	{
	    try
	    {
		if (rs != null)
		    rs.close();
	    }
	    catch (SQLException e)
	    {
	    }
	}
    }

    /**
     * True when the metadata lists at least one procedure that matches in the connection's
     * catalog.
     */
    protected boolean procedureExists(String schemaName, String procName) throws SQLException
    {
	ResultSet rs = this.connection.getMetaData().getProcedures(this.connection.getCatalog(), schemaName, procName);
	try
	{
	    return rs.next();
	}
	finally
	{
	    rs.close();
	}
    }


    /**
     * Returns the name in the case the database stores it: upper-cased when the metadata says
     * identifiers are stored in upper case, and unchanged otherwise.
     */
    protected String getStoredTableName(String tableName) throws SQLException
    {
	if (this.connection.getMetaData().storesUpperCaseIdentifiers())
	    return tableName.toUpperCase();
	return tableName;
    }


    /**
     * Returns the same collection when no conversion is needed, and a new upper-cased list
     * otherwise.
     */
    protected Collection getStoredTableNames(Collection tableNames) throws SQLException
    {
	if (!this.connection.getMetaData().storesUpperCaseIdentifiers())
	    return tableNames;
	List upperNames = new ArrayList();
	for (Iterator it = tableNames.iterator(); it.hasNext();)
	{
	    String name = (String) it.next();
	    upperNames.add(name.toUpperCase());
	}
	return upperNames;
    }


    protected String getStoredColumnName(String columnName) throws SQLException
    {
	if (this.connection.getMetaData().storesUpperCaseIdentifiers())
	    return columnName.toUpperCase();
	return columnName;
    }


    /**
     * Natural case-sensitive String order, used by listTables to sort its TreeSet.
     */
    private static class StringComparator implements Comparator
    {
	public int compare(Object o1, Object o2)
	{
	    return ((String) o1).compareTo((String) o2);
	}
    }

    protected static final Comparator stringComparator = new StringComparator();

}
