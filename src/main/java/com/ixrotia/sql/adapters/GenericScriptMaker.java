package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLScriptMaker;
import com.ixrotia.sql.UpgradeException;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.DefaultRow;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Generic script maker implementation that can be used a starting point for creating customized SQL script
 * generators for particular databases.
 */
public class GenericScriptMaker implements SQLScriptMaker {

  /**
   * The connection object we're using.
   */
  protected SQLConnection      sqlConn    = null;

  /**
   * The string we use to represent null values in default row values in a {@link Schema}.
   */
  private static final String  SQL_NULL_VALUE = "null";

  /**
   * Default constructor that does not set the connection member variable.
   */
  protected GenericScriptMaker() {}

  /**
   * Constructor with a {@link com.ixrotia.sql.SQLConnection}.
   * 
   * @param sqlConn
   *          the {@link com.ixrotia.sql.SQLConnection}
   */
  protected GenericScriptMaker(SQLConnection sqlConn) {
    this.sqlConn = sqlConn;
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeCreateAllScript(Schema)
   */
  public String makeCreateAllScript(Schema schema) {
    // Tables and their indexes come first and foreign keys last, so every referenced table already
    // exists when its constraint is added.
    List statements = new ArrayList();
    Table tables[] = schema.getTables();
    for (int i = 0; i < tables.length; i++) {
      String sql[] = makeCreateTableStatements(tables[i]);
      for (int j = 0; j < sql.length; j++)
        statements.add(sql[j]);
    }
    // An empty current set means the overlap check can never fail here; only the schema's own
    // references are emitted.
    statements.addAll(Arrays.asList(makeCreateReferencesScript(Collections.EMPTY_SET, schema.getReferences())));

    String statementsArray[] = (String[]) statements.toArray(new String[statements.size()]);
    return makeScript(statementsArray);
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeCreateTableStatements(Table)
   */
  public String[] makeCreateTableStatements(Table table) {
    return makeCreateTableStatements(table, true);
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeCreateTableStatements(Table, boolean)
   */
  public String[] makeCreateTableStatements(Table table, boolean insertDefaultRows) {
    Index indexes[] = table.getIndexes();
    ArrayList sql = new ArrayList(indexes.length);
    sql.add(makeCreateTableStatement(table));
    Set nativeIndexNames = new HashSet();
    Index primaryKey = table.getPrimaryKey();
    // The primary key is skipped because makeCreateTableStatement already puts it inline in the
    // create table statement.
    for (int i = 0; i < indexes.length; i++)
      if (indexes[i] != primaryKey) {
        // One name set is shared by all indexes of this table, so two indexes that map to the same
        // native name throw rather than produce a failing script.
        String indexSQL = makeCreateIndexStatement(table, indexes[i], nativeIndexNames);
        if (indexSQL != null)
          sql.add(indexSQL);
      }

    // Order matters: the table, then indexes, then default rows, then any auto-increment
    // statements.
    if (insertDefaultRows)
      addDefaultRowStatements(table, sql);

    if (supportsAutoIncrement())
      addAutoIncrementStatements(table, sql);

    sql.trimToSize();
    return (String[]) sql.toArray(new String[sql.size()]);
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeCreateReferencesScript(Collection, Collection)
   */
  public String[] makeCreateReferencesScript(Collection currentReferences, Collection newReferences) {
    // Throws IllegalArgumentException before any SQL is built if a new reference reuses a current
    // reference's name.
    assertNoOverlappingRefNames(currentReferences, newReferences);

    List refs = new ArrayList(newReferences);
    // Sorting makes the output order stable; KeyReference must be Comparable or the sort throws
    // ClassCastException.
    Collections.sort(refs);

    List statements = new ArrayList();
    for (Iterator i = refs.iterator(); i.hasNext();) {
      KeyReference ref = (KeyReference) i.next();
      statements.add(makeAddReferenceStatement(ref));
    }

    String result[] = new String[statements.size()];
    return (String[]) statements.toArray((Object[]) result);
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeDropReferencesScript(Collection, Collection)
   */
  public String[] makeDropReferencesScript(Collection currentReferences, Collection droppedReferenceNames) {
    // Throws IllegalArgumentException if any requested name matches no reference, so nothing is
    // dropped unless every name is found.
    List droppedRefs = findRefsByName(currentReferences, droppedReferenceNames);

    List statements = new ArrayList();
    for (Iterator i = droppedRefs.iterator(); i.hasNext();) {
      KeyReference ref = (KeyReference) i.next();
      statements.add(makeDropKeyReferenceStatement(ref));
    }

    String result[] = new String[statements.size()];
    return (String[]) statements.toArray((Object[]) result);
  }

  /**
   * Returns a List of KeyReference objects that are in the given Collection and which has names
   * in the given Collection.
   * @param refs a Collection of KeyReferences
   * @param refNames a Collection of String names
   * @return a List of KeyReferences matching the given Collection of names.
   * @throws IllegalArgumentException if any of the refNames could not be found
   */
  protected List findRefsByName(Collection refs, Collection refNames) {
    List foundRefs = new ArrayList();
    for (Iterator it = refs.iterator(); it.hasNext();) {
      KeyReference reference = (KeyReference) it.next();
      if (refNames.contains(reference.getName())) {
        foundRefs.add(reference);
      }
    }
    // Matching is checked by count only: duplicate names in refNames, or two references sharing a
    // name, also make the counts differ and throw. The result follows the order of refs, not of
    // refNames.
    if (foundRefs.size() != refNames.size())
      throw new IllegalArgumentException("reference not found");

    return foundRefs;
  }

  /**
   * @see com.ixrotia.sql.SQLScriptMaker#makeAddColumnStatement(String,
   *      com.ixrotia.sql.schema.Column)
   */
  public String makeAddColumnStatement(String tableName, Column column) {
    ColumnType type = column.getType();
    if (!supportsType(type))
      throw new RuntimeException("unsupported SQL Type: " + type);

    // A NOT NULL column added to an existing table needs a default to fill the rows already there.
    if (column.noNulls() && column.getDefault() == null) {
      String msg = "makeAlterTableStatement: column must allow null or should have a default value";
      throw new RuntimeException(msg);
    }
    if (column.isAutoIncrement()) {
      String msg = "makeAlterTableStatement: autoincrement not supported";
      throw new RuntimeException(msg);
    }
    // Example for a nullable VARCHAR of size 20 with no default: "alter table T\n add NAME
    // VARCHAR(20) NULL", using the name from getSQLType.
    StringBuffer sql = new StringBuffer();
    boolean sizeRequired = column.getType().needSize();
    sql.append("alter table " + tableName + newline());
    sql.append(" add " + column.getName() + " " + getSQLType(column));

    if (sizeRequired && !type.isLOBType()) {
      // Decimal places are written only when nonzero, e.g. "(10, 2)"; with zero places only "(10)"
      // is written.
      if (type.canHaveDecimalPlaces() && column.getDecimalPlaces() != 0)
        sql.append("(" + getColumnSize(column) + ", " + column.getDecimalPlaces() + ")");
      else
        sql.append("(" + getColumnSize(column) + ")");
    }
    // Three cases: NOT NULL with its required default, nullable with a default, or nullable with
    // no default.
    if (column.noNulls()) {
      if (type.isQuoted())
        sql.append(" default(" + quote(column.getDefault().toString()) + ") NOT NULL ");
      else
        sql.append(" default(" + column.getDefault() + ") NOT NULL ");
    }
    else if (column.getDefault() != null) {
      if (type.isQuoted())
        sql.append(" default(" + quote(column.getDefault().toString()) + ") NULL ");
      else
        sql.append(" default(" + column.getDefault() + ") NULL ");
    }
    else
      sql.append(" NULL");
    return sql.toString();
  }

  /**
   * Returns true if the given ColumnType is supported by this script maker.
   * @param type the type
   * @return true if the given ColumnType is supported by this script maker.
   */
  public boolean supportsType(ColumnType type) {
    return type == ColumnType.CHAR
        || type == ColumnType.INTEGER
        || type == ColumnType.VARCHAR;
  }

  /**
   * Returns true if autoincrement is supported.  Default implementation returns false.
   * @return true if autoincrement is supported.
   */
  public boolean supportsAutoIncrement() {
    return false;
  }

  /**
   * Returns a {@link com.ixrotia.sql.schema.SchemaBuilder} for this adpater.
   * @return a {@link com.ixrotia.sql.schema.SchemaBuilder} for this adpater
   */
  public SchemaBuilder makeSchemaBuilder() {
    return new SchemaBuilder();
  }

  /**
   * Returns a 'create table' SQL statement for the given {@link com.ixrotia.sql.schema.Table}.
   * 
   * @param table
   *          the table for which an SQL statement should be generated.
   * @return an SQL statement
   * @throws IllegalArgumentException
   *           if the table has autoincrement columns and this adapter does not support autoincrement
   *           (e.g. supportsAutoIncrement() returns false).
   */
  protected String makeCreateTableStatement(Table table) {
    // Rejected here, because the base class has no auto-increment syntax and would silently emit a
    // plain column.
    if (table.getAutoIncrementColumn() != null && !supportsAutoIncrement())
      throw new IllegalArgumentException("auto-increment not supported");

    StringBuffer sql = new StringBuffer();
    sql.append("create table " + table.getName() + " (" + newline());

    Column columns[] = table.getColumns();
    Index primaryKey = table.getPrimaryKey();

    for (int i = 0; i < columns.length; i++) {
      sql.append(" ");
      sql.append(makeCreateTableColumnSQL(columns[i]));
      // The last column gets no trailing comma only when no primary key clause follows. Example
      // with two columns and a key: "create table T (\n A INTEGER not null,\n B VARCHAR(10)
      // null,\n primary key(A)\n)\n".
      if (i == columns.length - 1 && primaryKey == null)
        sql.append(newline());
      else
        sql.append("," + newline());
    }

    if (primaryKey != null) {
      sql.append(" " + makePrimaryKeySQL(table) + newline());
    }

    sql.append(")" + newline());
    return sql.toString();
  }

  /**
   * Returns a statement to create the given {@link com.ixrotia.sql.schema.Column}. Includes only
   * the column name, type, size, and non-null constraint. makeCreateTableColumnEnding(Column) should included
   * the column's auto-increment clause. Primary key constraints are handled by makePrimaryKeySQL(Table).
   * @see #makePrimaryKeySQL(Table)
   * @see #makeCreateTableColumnEnding(Column)
   * 
   * @param c the column to create.
   * @return the SQL statement to create the column
   */
  protected String makeCreateTableColumnSQL(Column c) {
    ColumnType type = c.getType();
    if (!supportsType(type))
      throw new IllegalArgumentException("unsupported type: " + type);

    boolean sizeRequired = type.needSize();
    StringBuffer sql = new StringBuffer();

    sql.append(c.getName() + " " + getSQLType(c));

    // LOB types get no size suffix even if their type reports needing a size.
    if (sizeRequired && !type.isLOBType()) {
      if (type.canHaveDecimalPlaces() && c.getDecimalPlaces() != 0)
        sql.append("(" + getColumnSize(c) + ", " + c.getDecimalPlaces() + ")");
      else
        sql.append("(" + getColumnSize(c) + ")");
    }

    sql.append(makeCreateTableColumnEnding(c));
    return sql.toString();
  }

  /**
   * Returns the ending part of a CREATE TABLE column clause, including any auto-increment clause.
   * This method is typically overridden by subclasses to handle DBMS-specific syntax.
   * @param c the Column for which the ending part of the SQL statement should be returned.
   * @return the ending part of a CREATE TABLE column clause.
   */
  protected String makeCreateTableColumnEnding(Column c) {
    StringBuffer sql = new StringBuffer();

    // The default passes through makeLiteral, so quoted types get single quotes and doubled inner
    // quotes.
    if (c.getDefault() != null)
      sql.append(" default " + makeLiteral(c.getDefault(), c.getType()));

    if (c.noNulls())
      sql.append(" not null");
    else
      sql.append(" null");

    return sql.toString();
  }

  /**
   * Creates the primary key definition for the table. The table must have a primary key.
   * @param t the table
   * @return a primary key definition
   */
  protected String makePrimaryKeySQL(Table t) {
    // Throws NullPointerException if the table has no primary key; callers check for one first.
    return "primary key(" + t.getPrimaryKey().getColumnNameList() + ")";
  }

  /**
   * Returns a 'create index' for a particular {@link com.ixrotia.sql.schema.Table} and
   * {@link com.ixrotia.sql.schema.Index}.
   * 
   * @param table
   *          table that owns index
   * @param index
   *          index to create SQL for
   * @return SQL statement
   */
  public String makeCreateIndexStatement(Table table, Index index) {
    // A fresh name set means this overload detects no clash with other indexes.
    return makeCreateIndexStatement(table, index, new HashSet());
  }

  /**
   * Returns a 'create index' for a particular {@link com.ixrotia.sql.schema.Table} and
   * {@link com.ixrotia.sql.schema.Index}.
   * 
   * @param table
   *          table that owns the index
   * @param index
   *          index to create SQL for
   * @param nativeIndexNames
   *          a set of native index names that have already been used. This set will be modified
   *          to add the native index name for this index. This is used to create new native index names
   *          if the default index name is already taken. This method will throw a RuntimeException 
   *          if the new native index name created is already in the set of native index names. 
   *          This way, subclasses don't have to keep track of native index names.
   * @return SQL statement
   * @throws RuntimeException
   *          if an the native index name is already in the set of native index names.
   * @see #getNativeIndexName(String tableName, String indexName)
   */
  protected String makeCreateIndexStatement(Table table, Index index, Set nativeIndexNames) {
    String nativeIndexName = getNativeIndexName(table.getName(), index.getName());
    // The name is recorded only after the statement is built, so a clash leaves the set unchanged.
    if (nativeIndexNames.contains(nativeIndexName))
      throw new RuntimeException("index name already taken: " + nativeIndexName);

    StringBuffer sql = new StringBuffer();
    if (index.isUnique())
      sql.append("create unique index ");
    else
      sql.append("create index ");
    sql.append(nativeIndexName);
    sql.append(" on " + table.getName() + "(");
    sql.append(index.getColumnNameList());
    sql.append(")");

    nativeIndexNames.add(nativeIndexName);
    return sql.toString();
  }

  /**
   * Returns the native index name for the given table name and index name.  This method
   * is implemented to return the portable index name as the native index name.  It may be 
   * overridden by subclasses if the native DBMS requires it.
   * @param tableName the table name
   * @param portableIndexName the portable index name
   * @return the native index name
   */
  protected String getNativeIndexName(String tableName, String portableIndexName) {
    return portableIndexName;
  }

  /**
   * Adds auto-increment statements to given statement list, if needed. Default implementation
   * does nothing.
   * 
   * @param table
   *          the {@link com.ixrotia.sql.schema.Table} to add statements for
   * @param sql
   *          the current statement list
   */
  protected void addAutoIncrementStatements(Table table, List sql) {
  }

  /**
   * Adds default row statements to the given statement list.
   * 
   * @param table
   *          the {@link com.ixrotia.sql.schema.Table} to add statements for
   * @param sql
   *          the current statement list
   */
  protected void addDefaultRowStatements(Table table, List sql) {
    DefaultRow rows[] = table.getDefaultRows();
    for (int i = 0; i < rows.length; i++) {
      sql.add(makeDefaultRowStatement(table, rows[i]));
    }
  }

  /**
   * Produces an SQL statement to insert a particular set of default values into a
   * table.
   * 
   * @param table
   *          the table for which the default values are being added
   * @param row
   *          a set of default values
   * @return an SQL statement
   */
  protected String makeDefaultRowStatement(Table table, DefaultRow row) {
    Column columns[] = table.getColumns();
    // values is read in parallel with columns: it needs at least columns.length entries, none of
    // them null.
    String values[] = row.getValues();

    StringBuffer sql = new StringBuffer();
    sql.append("insert into " + table.getName() + " (");
    boolean firstColumn = true;
    for (int i = 0; i < columns.length; i++) {
      // A value of "null", in any letter case, leaves the column out of both lists, so the
      // database fills in its default or NULL.
      if (values[i].equalsIgnoreCase(SQL_NULL_VALUE))
        continue;

      if (!firstColumn)
        sql.append(",");
      firstColumn = false;
      sql.append(columns[i].getName());
    }

    sql.append(") values (");

    boolean firstValue = true;
    // This loop must skip exactly the same columns as the one above to keep names and values
    // aligned. Example: columns (ID, NAME, NOTE) with values ("1", "bob", "NULL") give "insert
    // into T (ID,NAME) values (1,'bob')" when NAME is a quoted type and ID is not.
    for (int i = 0; i < columns.length; i++) {
      if (values[i].equalsIgnoreCase(SQL_NULL_VALUE))
        continue;

      if (!firstValue)
        sql.append(",");
      firstValue = false;
      sql.append(makeLiteral(values[i], columns[i].getType()));
    }

    sql.append(")");
    return sql.toString();
  }

  /**
   * Returns an SQL script text from a list of individual SQL statements. Each statement
   * is followed by a new line (if it doesn't already end with one) and the statement terminator.
   * 
   * @param sql
   *          a list of SQL statements
   * @return a single SQL script text
   */
  protected String makeScript(String[] sql) {
    StringBuffer buf = new StringBuffer();
    String end = getScriptStatementTerminator();
    for (int i = 0; i < sql.length; i++) {
      buf.append(sql[i]);
      // This avoids a blank line before the terminator; "x\n" becomes "x\n;\n\n", not
      // "x\n\n;\n\n".
      if (!sql[i].endsWith(newline()))
        buf.append(newline());
      buf.append(end);
    }
    return buf.toString();
  }

  /**
   * Creates a literal with the given value and column type.  If the columnType is a Quoted Type, Call {@link #quote(String s)}.
   * @param value a String value
   * @param type the ColumnType for the value
   * @return a literal, either quoted or not, depending on the value for {@link ColumnType#isQuoted()} for the
   * given type.
   * @see {@link ColumnType#isQuoted()}.
   * @see {@link #quote(String s)}.
   */
  protected String makeLiteral(String value, ColumnType type) {
    // Unquoted types pass the value through verbatim, so it must already be valid SQL.
    if (type.isQuoted()) {
      return quote(value);
    }
    
    return value;
  }


  /**
   * Encloses the given string in single quotes, doubling any embedded single quotes.  Subclasses can
   * override this method to provide alternative quoting techniques.
   * @param s a String
   * @return a quoted representation of the given string.
   */
  protected String quote(String s) {
    StringBuffer buf = new StringBuffer();
    buf.append('\'');
    // Example: O'Brien becomes 'O''Brien'.
    char chars[] = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      if (c == '\'')
        buf.append("''");
      else
        buf.append(c);
    }
    buf.append('\'');
    return buf.toString();
  }

  /**
   * Returns the text appended after each statement of a script.
   * 
   * @return ";" followed by two new lines
   */
  protected String getScriptStatementTerminator() {
    return ";" + newline() + newline();
  }

  /**
   * Returns the new line character to use.
   * 
   * @return usually "\n"
   */
  protected String newline() {
    return "\n";
  }

  /**
   * Retrieves the SQL type to use, as text, for the given JDBC column.  Subclasses should override this
   * method to provide DBMS-specific SQL types.
   * 
   * @param column
   *          the column
   * @return the SQL type string
   */
  protected String getSQLType(Column column) {
    ColumnType colType = column.getType();
    return colType.getSQLName();
  }

  /**
   * Returns the size for the given column
   * 
   * @param column
   *          the column to get the size for
   * @return the size
   */
  public int getColumnSize(Column column) {
    ColumnType colType = column.getType();
    // -1 marks a type without a size; in size comparisons it counts as smaller than any real size.
    if (colType.needSize())
      return column.getSize();
    return -1;
  }

  /**
   * Returns 'alter table' SQL statements for a modified column in an existing table. Implementations
   * may return one or more statements depending on their required syntax. The following table description
   * changes are handled by modifyColumn:
   * <ul>
   *   <li>column type</li>
   *   <li>column size</li>
   * </ul>
   * Note that the following table description changes are handled by other methods of this class:
   * <ul>
   *   <li>column non-null constraint (cannot change from non-null to null)</li>
   *   <li>primary key (cannot be changed)</li>
   * </ul>
   * If there is a column name change, it is handled by the SQLConnection.
   * 
   * @param tableName
   *          table that column belongs to     
   * @param columnChange
   *          the change to the column
   * @return SQL to change a column
   */
  public String makeModifyColumnStatement(String tableName, ColumnAlteredChange columnChange) {
    StringBuffer sqlStatement = new StringBuffer();
    
    Column oldColumn = columnChange.getOldColumn();
    Column newColumn = columnChange.getNewColumn();
    // Throws when the type changes across families; keeping the type, or changing within numbers
    // or within strings, passes.
    if (!
        (((oldColumn.getType().isNumberType() && newColumn.getType().isNumberType())    //check for consistent type changes
        || (oldColumn.getType().isStringType() && newColumn.getType().isStringType()))  // i.e. can change from integer to decimal but not from number type to string type
        || !columnChange.typeChanged()))
    {
      String msg = "Column type can not be altered";
      throw new RuntimeException(msg);
    }
    
    // Throws only for a switch from nullable to NOT NULL; going from NOT NULL to nullable is
    // allowed.
    if ((columnChange.noNullsChanged())) 
    if(oldColumn.noNulls()==false) 
    {
      String msg = "Can not make a column from NULL to NOT NULL";
      throw new RuntimeException(msg);
    }
    // Only shrinking throws; growing or keeping the size passes.
    if(columnChange.sizeChanged())
    if(getColumnSize(oldColumn)>getColumnSize(newColumn)) 
    {
      String msg = "Can not reduce the size of a column";
      throw new RuntimeException(msg);
    }
    
    if (newColumn.isAutoIncrement()) {
      String msg = "autoincrement not supported";
      throw new RuntimeException(msg);
    }
    sqlStatement.append("ALTER TABLE " + tableName + newline());
    return sqlStatement.toString();
  }

  /**
   * Creates an SQL statement that will copy the contents of a table from an old table to a new table.
   * 
   * The parameters newTable and oldTable are used to identify which columns need to be transferred. This
   * might be a smaller subset of the columns in either table, e.g. they might have been renamed or dropped.
   * 
   * As such this method may be overridden to provide more DBMS-specific implementations.  The default implementation 
   * returns the following statement :
   * 
   * <pre>
   * insert into newTable (newTablePK, newTableColumn1, ...)
   * select oldTablePK, oldTableColumn1 from oldTable
   * </pre>
   * 
   * @param oldTable
   *          the old table
   * @param newTable
   *          the new table
   * @return an SQL statement to copy data from one table to another
   * @throws UpgradeException
   */
  public String makeCopyAllRowsStatement(Table oldTable, Table newTable) throws UpgradeException {

    StringBuffer sql = new StringBuffer();

    sql.append("insert into " + newTable.getName() + " (" + newline());

    // The old table's columns that keep their name in the new table, in the new table's order;
    // dropped or renamed columns are not copied.
    Column[] columns = getExistingColumns(oldTable, newTable);


    for (int i = 0; i < columns.length; i++) {
      sql.append(" " + columns[i].getName());
      if (i == columns.length - 1)
        sql.append(newline() + ")");
      else
        sql.append("," + newline());

    }

    sql.append(" select ");
    // The select list uses the same columns in the same order as the insert list, so values land
    // in the matching columns.
    for (int i = 0; i < columns.length; i++) {
      // A column that becomes NOT NULL gets its nulls replaced by the new column's default, so the
      // insert does not hit the new constraint.
      if (isNullableChanged(oldTable.getColumn(columns[i].getName()), newTable.getColumn(columns[i].getName())))
        sql.append(" NVL(" + columns[i].getName() + ", '" + newTable.getColumn(columns[i].getName()).getDefault() + "')");
      else
        sql.append(" " + columns[i].getName());
      if (i == columns.length - 1)
        sql.append(newline() + " from " + oldTable.getName());
      else
        sql.append("," + newline());

    }

    return sql.toString();

  }  
      

  /**
   * Returns an array of the Columns of oldTable whose names also exist in newTable, in the
   * column order of newTable.
   * @param oldTable the old Table
   * @param newTable the new Table
   * @return an array of Columns
   */
  protected Column[] getExistingColumns(Table oldTable, Table newTable) {
    // The Column objects come from oldTable, so their types and nullability are the old ones.
    ArrayList listOfColumns = new ArrayList();
    Column newColumn[] = newTable.getColumns();
    int i;
    for (i = 0; i < newColumn.length; i++) {
      Column tempColumn = oldTable.getColumn(newColumn[i].getName());
      if (tempColumn != null) {
        listOfColumns.add(tempColumn);
      }
    }

    return (Column[]) listOfColumns.toArray(new Column[listOfColumns.size()]);
  }

  /**
   * Assumes that the column has changed already and determines whether or not NVL should be used.
   * @param oldColumn the old column
   * @param newColumn the new column
   * @return true if NVL should be used
   */
  protected boolean isNullableChanged(Column oldColumn, Column newColumn) {
    boolean oldNull = oldColumn.noNulls();
    boolean newNull = newColumn.noNulls();
    // True only for a change from nullable to NOT NULL; every other combination is false.
    if(!oldNull && newNull) return true;
    else return false;
  }  

  /**
   * Returns an SQL statement to add the given reference. Default implementation
   * returns something like this:
   * <pre>
   * alter table <referringTS> add constraint <constraintName>
   *   foreign key (<referringColumnList>) references <referredTS> (<referredColumnList)
   * </pre>
   * 
   * @param reference
   * @return a String as described in the method description.
   */
  protected String makeAddReferenceStatement(KeyReference reference) {
    String rule = reference.getRule();

    StringBuffer buff = new StringBuffer();
    buff.append("alter table " + reference.getTableName() + newline());
    buff.append("  add constraint " + reference.getName() + newline());
    buff.append("    foreign key (" + reference.getColumnNames() + ")" + newline());
    buff.append("    references " + reference.getReferencedTableName());
    buff.append(" (" + reference.getReferencedColumnNames() + ")" + newline());
    // The rule is compared case-sensitively; only the exact string "cascade" adds the clause.
    if ("cascade".equals(rule))
      buff.append("    on delete cascade");
    // we don't support any other kind of rule...

    return buff.toString();
  }  
  
  /**
   * Returns an SQL statement to drop the given reference. Default implementation
   * returns a SQL string like this:
   * <pre>alter table <table> drop constraint <constraint></pre>
   * 
   * @param ref
   * @return an SQL string as described in the method description.
   */
  protected String makeDropKeyReferenceStatement(KeyReference ref) {
    return "alter table " + ref.getTableName() + " drop constraint " + ref.getName();
  }  

  /**
   * Throws IllegalArgumentException if any name appears in both collections. The name reported
   * comes from a HashSet, so with several clashes which one is named is not fixed.
   */
  protected void assertNoOverlappingRefNames(Collection currentReferences, Collection newReferences) {
    Set commonRefNames = new HashSet(getRefNames(currentReferences));
    commonRefNames.retainAll(getRefNames(newReferences));
    if (commonRefNames.size() > 0) {
      throw new IllegalArgumentException("reference already exists: " + commonRefNames.iterator().next());
    }
  }

  /**
   * Names are kept in iteration order, duplicates included.
   */
  protected List getRefNames(Collection keyReferences) {
    List result = new ArrayList();
    for (Iterator refit = keyReferences.iterator(); refit.hasNext();) {
      KeyReference ref = (KeyReference) refit.next();
      result.add(ref.getName());
    }
    return result;
  }
}
