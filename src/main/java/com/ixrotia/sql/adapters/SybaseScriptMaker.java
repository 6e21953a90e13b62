/*
 * Generates Sybase-dialect SQL for the schema tooling, replacing the shared Microsoft/Sybase
 * script maker's behaviour where Sybase differs. Type mapping, column endings and primary-key
 * clauses feed table creation, and each script statement ends with the "go" terminator.
 * makeCopyAllRowsStatement builds one insert…select that moves rows from an old table layout into
 * a new one. It wraps a column in CONVERT when its type family changes and in isnull when its
 * nullability changes. getSQLType reads sqlConn for CHAR, VARCHAR and LONGVARCHAR columns to
 * choose between single-byte and national character types.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.garderen.portal.log.LogWrapper;

import java.sql.SQLException;

public class SybaseScriptMaker
  extends MicrosoftOrSybaseScriptMaker
{
  public SybaseScriptMaker() {}
  
  public SybaseScriptMaker(SQLConnection sqlConn)
  {
    super(sqlConn);
  }
  
  public boolean supportsType(ColumnType type)
  {
    // Exactly nine types are accepted; makeConvertFunctionCall rejects any other type with
    // IllegalArgumentException.
    return (type == ColumnType.CHAR) || (type == ColumnType.VARCHAR) || (type == ColumnType.BIT) || (type == ColumnType.SMALLINT) || (type == ColumnType.INTEGER) || (type == ColumnType.TIMESTAMP) || (type == ColumnType.LONGVARCHAR) || (type == ColumnType.DECIMAL) || (type == ColumnType.LONGVARBINARY);
  }
  

  int getMaxIdentifierLength()
  {
    // Identifier names are limited to 30 characters for this dialect.
    return 30;
  }
  
  public boolean supportsAutoIncrement()
  {
    return true;
  }
  
  public SchemaBuilder makeSchemaBuilder()
  {
    return new SybaseSchemaBuilder();
  }
  
  protected String makeCreateTableColumnEnding(Column c)
  {
    StringBuffer sql = new StringBuffer();
    
    // An auto-increment column ends with " identity" alone, with no default and no null clause,
    // and declaring a default on it throws.
    if (c.isAutoIncrement()) {
      if (c.getDefault() != null) {
        String msg = "autoincrement column cannot have a default";
        throw new IllegalArgumentException(msg);
      }
      sql.append(" identity");
      return sql.toString();
    }
    if (c.getDefault() != null) {
      sql.append(new StringBuffer().append(" default ").append(makeLiteral(c.getDefault(), c.getType())).toString());
    }
    // BIT columns always get "not null" whatever noNulls says; for example, a nullable BIT with
    // default "1" ends with " default " plus makeLiteral's output, then " not null".
    if ((c.noNulls() == true) || (c.getType() == ColumnType.BIT)) {
      sql.append(" not null");
    } else {
      sql.append(" null");
    }
    return sql.toString();
  }
  
  protected String makePrimaryKeySQL(Table t)
  {
    Index pkey = t.getPrimaryKey();
    return 
      new StringBuffer().append("constraint ").append(pkey.getName()).append(" primary key(").append(pkey.getColumnNameList()).append(")").toString();
  }
  

  protected String getScriptStatementTerminator()
  {
    // Each generated statement is followed by "go" and a blank line.
    return "go\n\n";
  }
  
  public int getColumnSize(Column column)
  {
    ColumnType type = column.getType();
    // INTEGER, BIT and SMALLINT have fixed byte sizes of 4, 1 and 2; every other type uses the
    // parent's size.
    if (type == ColumnType.INTEGER)
      return 4;
    if (type == ColumnType.BIT)
      return 1;
    if (type == ColumnType.SMALLINT) {
      return 2;
    }
    return super.getColumnSize(column);
  }
  

  /**
   * The logger's class is resolved by name through classForName and cached in
   * sybaseScriptMakerClass.
   */
  private static final LogWrapper LOG = new LogWrapper(SybaseScriptMaker.sybaseScriptMakerClass == null ? (SybaseScriptMaker.sybaseScriptMakerClass = classForName("com.ixrotia.sql.adapters.SybaseScriptMaker")) : SybaseScriptMaker.sybaseScriptMakerClass, "com.ixrotia.sql.adapters");
  static Class sybaseScriptMakerClass;
  
  protected String getSQLType(Column column)
  {
    ColumnType type = column.getType();
    if (type == ColumnType.LONGVARCHAR) {
      try {
        // LONGVARCHAR maps to ntext only when the connection supports UTF-8 and the column is
        // multibyte, otherwise to text. If the UTF-8 check throws, the error is logged and control
        // falls through to the checks below, ending at type.getSQLName().
        if ((!this.sqlConn.supportsUTF8()) || (column.isMultibyte() != true)) {
          return "text";
        }
        return "ntext";

      }
      catch (SQLException sqlExp)
      {

        LOG.error("SQLException raised while getting supportsUTF8() for Sybase", sqlExp);

      }
      
    }
    else if (type == ColumnType.VARCHAR) {
      try {
        // VARCHAR becomes nvarchar only under the same UTF-8 and multibyte condition; otherwise it
        // falls through to type.getSQLName().
        if ((this.sqlConn.supportsUTF8() == true) && (column.isMultibyte() == true)) {
          return "nvarchar";
        }
      }
      catch (SQLException sqlExp)
      {
        LOG.error("SQLException raised while getting supportsUTF8() for Sybase", sqlExp);

      }
      
    }
    else if (type == ColumnType.CHAR) {
      try {
        if ((this.sqlConn.supportsUTF8() == true) && (column.isMultibyte() == true)) {
          return "nchar";
        }
      }
      catch (SQLException sqlExp)
      {
        LOG.error("SQLException raised while getting supportsUTF8() for Sybase", sqlExp);
        
      }
      
    } else if (column.isAutoIncrement()) {
      if (type == ColumnType.INTEGER) {
        return "numeric (8,0)";
      }
      throw new IllegalArgumentException("autoincrement only supported for INTEGER datatype");
    }
    
    if (type == ColumnType.LONGVARBINARY) {
      return "image";
    }
    
    if (type == ColumnType.TIMESTAMP) {
      return "datetime";
    }
    return type.getSQLName();
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // A missing class is rethrown as NoClassDefFoundError, an Error rather than a checked
      // exception.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  






  /**
   * For old table "o", new table "n" and columns a and b that need no conversion, the result is
   * "insert into n ( a,  b)  select  a,  b from o".
   */
  public String makeCopyAllRowsStatement(Table oldTable, Table newTable)
    throws SybaseUpgradeException
  {
    StringBuffer sql = new StringBuffer();
    sql.append(new StringBuffer().append("insert into ").append(newTable.getName()).append(" (").toString());
    






    // The column list comes from getExistingColumns, and each column is then looked up by name in
    // both tables.
    Column[] columns = getExistingColumns(oldTable, newTable);
    for (int i = 0; i < columns.length; i++) {
      Column newColumn = newTable.getColumn(columns[i].getName());
      if (newColumn != null) {
        sql.append(new StringBuffer().append(" ").append(newColumn.getName()).toString());
      }
      if (i == columns.length - 1) {
        sql.append(") ");
      } else {
        sql.append(", ");
      }
    }
    sql.append(" select ");
    for (int i = 0; i < columns.length; i++) {
      String columnNameStr = columns[i].getName();
      
      // If the column moves between type families, the select reads it through CONVERT to the new
      // column's type.
      if (isDataTypeChanged(oldTable.getColumn(columns[i].getName()), newTable.getColumn(columns[i].getName()))) {
        columnNameStr = makeConvertFunctionCall(newTable.getColumn(columns[i].getName()));
      }
      // If nullability changed, the value goes through isnull. Number and string columns use
      // insertSafeValueInColumn as the substitute, and all other types use getDate().
      if (isNullableChanged(oldTable.getColumn(columns[i].getName()), newTable.getColumn(columns[i].getName())))
        if ((newTable.getColumn(columns[i].getName()).getType().isNumberType()) || (newTable.getColumn(columns[i].getName()).getType().isStringType())) {
          sql.append(new StringBuffer().append(" isnull(").append(columnNameStr).append(", ").append(insertSafeValueInColumn(newTable, newTable.getColumn(columns[i].getName()))).append(")").toString());
        }
        else {
          sql.append(new StringBuffer().append(" isnull(").append(columnNameStr).append(", getDate())").toString());
        }
      else {
        sql.append(new StringBuffer().append(" ").append(columnNameStr).toString());
      }
      
      if (i == columns.length - 1) {
        // Only the last column appends the from clause naming the old table.
        sql.append(new StringBuffer().append(" from ").append(oldTable.getName()).toString());
      } else {
        sql.append(", ");
      }
    }
    return sql.toString();
  }
  
  /**
   * Returns true only when the old type is in one family (string, number, binary or other) that
   * the new type is not in, so a change within one family returns false.
   */
  private boolean isDataTypeChanged(Column oldColumn, Column newColumn) {
    ColumnType oldType = oldColumn.getType();
    ColumnType newType = newColumn.getType();
    if ((oldType.isStringType()) && (!newType.isStringType())) {
      return true;
    }
    if ((oldType.isNumberType()) && (!newType.isNumberType())) {
      return true;
    }
    if ((oldType.isBinaryType()) && (!newType.isBinaryType())) {
      return true;
    }
    if ((oldType.isOtherType()) && (!newType.isOtherType())) {
      return true;
    }
    return false;
  }
  
  private String makeConvertFunctionCall(Column c) {
    ColumnType type = c.getType();
    if (!supportsType(type)) {
      throw new IllegalArgumentException(new StringBuffer().append("unsupported type: ").append(type).toString());
    }
    boolean sizeRequired = type.needSize();
    
    StringBuffer sql = new StringBuffer();
    sql.append(new StringBuffer().append(" CONVERT( ").append(getSQLType(c)).toString());
    // Types whose needSize is true get getColumnSize in parentheses, giving for example " CONVERT(
    // <type>(40), title ) " for a 40-sized column named title.
    if (sizeRequired) {
      sql.append(new StringBuffer().append("(").append(getColumnSize(c)).append(")").toString());
    }
    sql.append(new StringBuffer().append(", ").append(c.getName()).append(" ) ").toString());
    
    return sql.toString();
  }
  










  protected String insertSafeValueInColumn(Table table, Column column)
  {
    // The default is read from the table's column with the same name. For number types a null or
    // empty default becomes 0, and any other default is returned unquoted.
    String defaultValue = table.getColumn(column.getName()).getDefault();
    ColumnType type = column.getType();
    if (type.isNumberType()) {
      if ((defaultValue == null) || ("".equals(defaultValue))) {
        defaultValue = "0";
      }
    }
    else if ((defaultValue == null) || ("".equals(defaultValue))) {
      // For other types a null or empty default becomes 'X', and any other default is wrapped in
      // single quotes, so abc becomes 'abc'.
      defaultValue = "'X'";
    }
    else {
      defaultValue = new StringBuffer().append("'").append(defaultValue).append("'").toString();
    }
    return defaultValue;
  }
  
  public String makeModifyColumnStatement(String table, ColumnAlteredChange columnChange)
  {
    // Returns an empty string for every table and change.
    return "";
  }
}
