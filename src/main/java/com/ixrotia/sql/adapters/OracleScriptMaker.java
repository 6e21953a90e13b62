/*
 * Generates Oracle DDL and DML text from the schema model. It maps column types and sizes to
 * Oracle types and emulates auto-increment with a sequence and a before-insert trigger. It also
 * builds the insert-select statement that copies rows from an old table layout into a new one. For
 * string types, the size written to DDL depends on whether sqlConn reports UTF-8 support. When
 * rows are copied, a long or long raw column is converted with TO_LOB, and any column whose
 * nullability changed is wrapped in NVL with a fallback value.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.garderen.portal.log.LogWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OracleScriptMaker extends GenericScriptMaker {

    /**
     * ownClass has no initializer and is still null while this runs, so the initializer fills it
     * through classForName and the logger gets this class.
     */
    private static final LogWrapper LOG = new LogWrapper(
            OracleScriptMaker.ownClass == null
                    ? (OracleScriptMaker.ownClass = classForName("com.ixrotia.sql.adapters.OracleScriptMaker"))
                    : OracleScriptMaker.ownClass, "com.ixrotia.sql.adapters");
    static Class ownClass;

    public OracleScriptMaker() {
	}

    public OracleScriptMaker(SQLConnection sqlConn) {
		super(sqlConn);
	}

    /**
     * makeCreateTableColumnSQL accepts only the nine types listed here and rejects every other
     * type with IllegalArgumentException.
     */
    public boolean supportsType(ColumnType type) {
		return type == ColumnType.CHAR ||
			   type == ColumnType.INTEGER ||
			   type == ColumnType.VARCHAR ||
			   type == ColumnType.DECIMAL ||
			   type == ColumnType.TIMESTAMP ||
			   type == ColumnType.LONGVARCHAR ||
			   type == ColumnType.LONGVARBINARY ||
			   type == ColumnType.BLOB ||
			   type == ColumnType.CLOB;
	}

    /**
     * Auto-increment is emulated by the sequence and trigger that addAutoIncrementStatements adds,
     * not by a column attribute.
     */
    public boolean supportsAutoIncrement() {
		return true;
	}

    public SchemaBuilder makeSchemaBuilder() {
		return new OracleSchemaBuilder();
	}

    protected String makePrimaryKeySQL(Table t) {
		Index pkey = t.getPrimaryKey();
		// The primary key index's name becomes the constraint name, and the index's column name
		// list goes inside the parentheses.
		return "constraint " + pkey.getName() + " primary key(" + pkey.getColumnNameList() + ")";
	}
	
    /**
     * Tables without an auto-increment column get no extra statements; otherwise the sequence is
     * added before the trigger that reads from it.
     */
    protected void addAutoIncrementStatements(Table table, List sql) {
		if (table.getAutoIncrementColumn() == null) return;
		sql.add("create sequence " + getSequenceName(table.getName()));
		sql.add(makeCreateAutoIncrementTriggerText(table));
	}
	
    /**
     * For table ORDERS with auto-increment column ID, this yields trigger ORDERS_init. Before each
     * inserted row it selects ORDERS_seq.nextval from dual into :new.ID, replacing any value the
     * insert supplied.
     */
    String makeCreateAutoIncrementTriggerText(Table table) {
		String tableName = table.getName();
		String triggerName = tableName + "_init";
		String columnName = table.getAutoIncrementColumn().getName();
		String seqName = getSequenceName(tableName);
		return "create trigger " + triggerName + " before insert on " + tableName + "\n" +
				"  for each row\n" +
				"    begin\n" + 
				"      select " + seqName + ".nextval into :new." + columnName + " from dual;\n" +
				"    end;";
	}
	
    /**
     * Both the create-sequence statement and the trigger body call this, so they always agree;
     * e.g. ORDERS gives ORDERS_seq.
     */
    String getSequenceName(String tableName) {
		return tableName + "_seq";
	}

    /**
     * Each script statement ends with a slash line plus a blank line; the slash on its own line is
     * what ends a PL/SQL block such as the trigger body.
     */
    protected String getScriptStatementTerminator() {
		return "/\n\n";
	}
	
    /**
     * TIMESTAMP and TIME both become date, and BINARY and VARBINARY both become raw; any other
     * type gets the superclass's name.
     */
    public String getSQLType(Column column) {
		ColumnType type = column.getType();
		if (type == ColumnType.LONGVARCHAR) return "long";
		else if (type == ColumnType.VARCHAR) return "varchar2";
		else if (type == ColumnType.VARBINARY || type == ColumnType.BINARY) return "raw";
		else if (type == ColumnType.LONGVARBINARY) return "long raw";
		else if (type == ColumnType.TIMESTAMP || type == ColumnType.TIME) return "date";
		else return super.getSQLType(column);
	}
	
    /**
     * INTEGER and SMALLINT are fixed at 22 and BIT at 1, and these checks come before needSize.
     * Other sized types use the declared size, which for string types is scaled by the UTF-8
     * multiplier. A type that needs no size returns -1. For example, VARCHAR(40) with a multiplier
     * of 3 gives 120.
     */
    public int getColumnSize(Column column) {
		int size;
		ColumnType type = column.getType();
		if (type == ColumnType.INTEGER) size = 22;
		else if (type == ColumnType.BIT) size = 1;
		else if (type == ColumnType.SMALLINT) size = 22;
		else if (type.needSize()) {
			size = column.getSize(); 
			if (type.isStringType()) {
				int columnSizeMultiplier = 1;
				try {
					// A null sqlConn, as left by the no-argument constructor, or an SQLException
					// while asking about UTF-8, leaves the multiplier at 1; the exception is only
					// logged.
					if (sqlConn!=null && sqlConn.supportsUTF8()) {
						columnSizeMultiplier = GenericConnection.getUTF8Multiplier();
					}
				} catch (SQLException se) {
					LOG.error("SQLException raised while getting supportsUTF8 for Oracle", se);
				}	
				size *= columnSizeMultiplier;
			}
		}
		else size = -1;
		return size; 
	}
	
    /**
     * Builds one column clause in this order: name, Oracle type, an optional size, then the
     * superclass ending. LOB types get no size even when needSize is true. A decimal-capable
     * column of size 10 with 2 places gets "(10, 2)"; with 0 places it gets "(10)".
     */
    protected String makeCreateTableColumnSQL(Column c) {
      ColumnType type = c.getType();
      if (!supportsType(type)) {
        throw new IllegalArgumentException("unsupported type: " + type);
      }      
	
	  boolean sizeRequired = c.getType().needSize();
	  StringBuffer sql = new StringBuffer();
	  sql.append(c.getName() + " " + getSQLType(c));
	  if (sizeRequired && !type.isLOBType()) {
	    if (type.canHaveDecimalPlaces() && (c.getDecimalPlaces() != 0)) {
	      sql.append("(" + getColumnSize(c) + ", " + c.getDecimalPlaces() + ")");
	    } else {
	      sql.append("(" + getColumnSize(c) + ")");
	    }
	  }  
		sql.append(makeCreateTableColumnEnding(c));
	  return sql.toString();
  }
	
  /**
   * Builds "insert into new (...) select ... from old" over the columns both tables share, in
   * newTable's column order. The closing parenthesis and the from clause are added on the last
   * pass of each loop. The select list converts the long column with TO_LOB, wraps columns whose
   * nullability changed in NVL, and copies the rest as they are.
   */
  public String makeCopyAllRowsStatement(Table oldTable, Table newTable) throws OracleUpgradeException {
		StringBuffer sql = new StringBuffer();
		// Only the first long or long raw column of the old table is found, so only that one is
		// converted.
		Column longColumn = getLongDataTypeColumn(oldTable);		
		Column[] columns;
		sql.append( "insert into " + newTable.getName() + " (" + newline());
		columns = getExistingColumns(oldTable,newTable);
		for (int i=0; i < columns.length ; i++) {
			sql.append(" " + columns[i].getName());
			if(i == columns.length - 1) {
				sql.append(newline() + ")");
			} else {
				sql.append("," + newline());
			}
		}
		sql.append(" select ");
		for (int i=0; i< columns.length ; i++) {
			if ( longColumn != null && longColumn.getName().equalsIgnoreCase(columns[i].getName()) ){
				sql.append("TO_LOB(");
				sql.append( " " + columns[i].getName());
				sql.append(" )");
			} 
			else if (isNullableChanged(oldTable.getColumn(columns[i].getName()), newTable.getColumn(columns[i].getName()))){
				sql.append( " NVL(" + columns[i].getName() + ", " + insertSafeValueInColumn(newTable,columns[i]) + " )");
			}
			else
				sql.append( " " + columns[i].getName());
			if (i == columns.length - 1) {
				sql.append(newline() + " from " + oldTable.getName());
			} else {
				sql.append("," + newline()); 
				
			}
		}
		return sql.toString();
	}

    /**
     * Rebuilds newTable as a fresh table with the same name and columns and then delegates to the
     * two-table form. A SchemaBuilderException is rethrown as OracleUpgradeException naming the
     * old table.
     */
    String makeCopyAllRowsStatement(Table oldTable, Table newTable, Column longColumn) throws OracleUpgradeException {
		TableBuilder tableBuilder = new TableBuilder(false);
		Column[] allColumns = newTable.getColumns();
		try{
			tableBuilder.setName(newTable.getName()); 
			for(int i = 0; i < allColumns.length; i++){
				tableBuilder.addColumn(allColumns[i]);
			}
		}catch(SchemaBuilderException sbe){
			throw new OracleUpgradeException("EXCEPTION in changing the schema of the altered table: " + oldTable.getName());
	}
		Table _tempTable = tableBuilder.buildTable();
		return makeCopyAllRowsStatement(oldTable, _tempTable);
	}
	
    /**
     * Names match ignoring case and surrounding whitespace, and the oldTable's Column objects are
     * returned. For example, new [ID, Name] and old [name, id, extra] give old's id, then name.
     */
    protected Column[] getExistingColumns(Table oldTable, Table newTable){
		ArrayList listOfColumns = new ArrayList();
		Column[] newColumn = newTable.getColumns();
		Column[] oldColumn = oldTable.getColumns();
		
		for(int i = 0; i < newColumn.length; i++){
			for(int j = 0; j < oldColumn.length; j++){
				if( newColumn[i].getName().toUpperCase().trim().equals(oldColumn[j].getName().toUpperCase().trim()) ){
					listOfColumns.add(oldColumn[j]);
				}
			}
		}
		return (Column [])listOfColumns.toArray(new Column[listOfColumns.size()]);

	}
	
    /**
     * The column's default in this table is wrapped in single quotes, so default 0 becomes '0'. A
     * null or empty default falls back to RAWTOHEX(SYS_GUID()), which gives a hex string of a new
     * GUID for each row.
     */
    protected String insertSafeValueInColumn(Table table,Column column){
		String defaultValue = table.getColumn(column.getName()).getDefault();
		if(defaultValue != null && !"".equals(defaultValue))
			defaultValue = "'" + defaultValue + "'";
		else
			defaultValue = "RAWTOHEX(SYS_GUID())";
		return defaultValue;
	}
	
	
    /**
     * Adds to the superclass text a modify clause: the old column name, the new type and size
     * (same rules as column creation), the default if it changed (quoted for string types), and
     * then NOT NULL or NULL if nullability changed. For example, a VARCHAR(100) that became
     * not-null, with multiplier 1, gives " modify (title varchar2 (100)" then a newline and " NOT
     * NULL )".
     */
    public String makeModifyColumnStatement(String table, ColumnAlteredChange columnChange) {
		String sql = super.makeModifyColumnStatement(table, columnChange);
		Column newColumn = columnChange.getNewColumn();
		columnChange.getOldColumn();
			sql += " modify (" + columnChange.getOldName() + " " + getSQLType(newColumn);
			if (newColumn.getType().needSize() && !newColumn.getType().isLOBType()) {
				if (newColumn.getType().canHaveDecimalPlaces() && (newColumn.getDecimalPlaces() != 0)) {
					sql += " (" + getColumnSize(newColumn) + ", " + newColumn.getDecimalPlaces() + ")";
				} else {
					sql += " (" + getColumnSize(newColumn) + ")";
				}
			}
			sql += newline();
			if (columnChange.defaultChanged()){
				if (newColumn.getType().isStringType()){
					sql += " default(" + quote(newColumn.getDefault()) + ")";
				} else {
					sql += " default(" + newColumn.getDefault() + ")";
				}
				sql += newline();
			}
			if (columnChange.noNullsChanged()) {
				if (newColumn.noNulls()) {
					sql += " NOT NULL";
				} else {
					sql += " NULL";
				}
			}
		sql += " )";
		return sql;
	}
    /**
     * Every text, blank or not, is quoted by the superclass.
     */
    protected String quote(String s) {
		return super.quote(s);
	}

    /**
     * The table must have a primary key. Key ORDERS_PK over ID with column NOTE gives "Select ID,
     * NOTE from ORDERS ", followed by a trailing space so more clauses can be appended.
     */
    public String makeSelectPrimaryKeyAndColumnStatement(Table table,Column column){
		Index primaryKey = table.getPrimaryKey();
		return "Select " + primaryKey.getColumnNameList() + ", " + column.getName() + " from " + table.getName() + " ";
	}
	
    /**
     * Matches on the lowercase string form of ColumnType and returns the first long or long raw
     * column, or null if there is none.
     */
    private Column getLongDataTypeColumn (Table table){
		Column[] arrayOfColumns = table.getColumns();
		Column longDataTypeColumn = null;
		for(int i = 0; i < arrayOfColumns.length; i++){
			String type = arrayOfColumns[i].getType().toString();
			if("longvarbinary".equals(type) || "longvarchar".equals(type)){
				longDataTypeColumn = arrayOfColumns[i];
				break;
			}
		}
		return longDataTypeColumn;
	}
	
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the method can be
     * called from the LOG static initializer.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
