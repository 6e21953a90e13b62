package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.ColumnType;

/**
 * HSQLDB variant that widens the accepted column types and enables auto-increment, so tables with
 * such a column pass makeCreateTableStatement; addAutoIncrementStatements is still the inherited
 * no-op.
 */
public class HSQLScriptMaker extends GenericScriptMaker {

  /**
   * Default constructor.
   */
  public HSQLScriptMaker() {
    super();
  }

  /**
   * Constructor passing a reference to the {@link com.ixrotia.sql.SQLConnection} to use.
   * @param sqlConn the SQLConnection
   */
  public HSQLScriptMaker(SQLConnection sqlConn) {
    super(sqlConn);
  }

  /**
   * Returns true for the numeric, bit, binary, character, date and time column types.
   * @see com.ixrotia.sql.adapters.GenericScriptMaker#supportsType(com.ixrotia.sql.schema.ColumnType)
   * @see com.ixrotia.sql.schema.ColumnType
   */
  public boolean supportsType(ColumnType type) {
    // A type not listed here makes makeCreateTableColumnSQL throw IllegalArgumentException and
    // makeAddColumnStatement throw RuntimeException.
    return type == ColumnType.TINYINT
        || type == ColumnType.SMALLINT 
        || type == ColumnType.INTEGER 
        || type == ColumnType.BIGINT 
        || type == ColumnType.NUMERIC 
        || type == ColumnType.DECIMAL 
        || type == ColumnType.FLOAT 
        || type == ColumnType.REAL 
        || type == ColumnType.DOUBLE
        || type == ColumnType.BIT 
        || type == ColumnType.LONGVARBINARY 
        || type == ColumnType.VARBINARY 
        || type == ColumnType.BINARY 
        || type == ColumnType.LONGVARCHAR 
        || type == ColumnType.VARCHAR 
        || type == ColumnType.CHAR 
        || type == ColumnType.DATE
        || type == ColumnType.TIME 
        || type == ColumnType.TIMESTAMP;
  }

  /**
   * Returns true.  HSQLDB supports auto-increment columns.
   * @see com.ixrotia.sql.adapters.GenericScriptMaker#supportsAutoIncrement()
   */
  public boolean supportsAutoIncrement() {
    return true;
  }
}
