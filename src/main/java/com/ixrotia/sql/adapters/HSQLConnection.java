package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class HSQLConnection extends GenericConnection {

  public HSQLConnection(Connection connection) {
    this(connection, null);
  }
  
  public HSQLConnection(Connection connection, ConnectionPool pool) {
    super(connection, pool);
    // This runs after super(...), so it replaces any script maker the superclass constructor set.
    this.scriptMaker = new HSQLScriptMaker(this);
  }
  
  protected boolean supportsCatalogs()
  {
    return false;
  }

  protected boolean supportsSchemas()
  {
    return false;
  }


  /**
   * Reads the size of the types that need one, as the other databases' connections do. HSQLDB 2
   * reports its LONGVARBINARY and LONGVARCHAR columns as VARBINARY and VARCHAR of a lob's size.
   */
  protected ColumnBuilder newColumnBuilder(ResultSet r, String autoIncrementName, boolean supportsUTF8) throws SQLException
  {
    ColumnBuilder cb = super.newColumnBuilder(r, autoIncrementName, supportsUTF8);
    if (r.getInt("COLUMN_SIZE") >= ColumnType.LONGVARBINARY.getDefaultSize()) {
      if (cb.getType() == ColumnType.VARBINARY) cb.setType(ColumnType.LONGVARBINARY);
      if (cb.getType() == ColumnType.VARCHAR) cb.setType(ColumnType.LONGVARCHAR);
    }
    if (cb.getType().needSize()) {
      cb.setSize(r.getInt("COLUMN_SIZE"));
    }
    return cb;
  }

  /**
   * HSQLDB reports its BIT columns as BOOLEAN.
   */
  protected ColumnType getColumnType(int typeID, String typeName) throws SQLException
  {
    return super.getColumnType(typeID == Types.BOOLEAN ? Types.BIT : typeID, typeName);
  }

  /**
   * The identity column of the table, or null where there is none or no such table.
   */
  protected String getAutoIncrementColumnName(String catalog, String schema, String tableName) throws SQLException
  {
    ResultSet r = this.connection.getMetaData().getColumns(catalog, schema, tableName, null);
    try {
      while (r.next()) {
        if ("YES".equals(r.getString("IS_AUTOINCREMENT"))) {
          return r.getString("COLUMN_NAME");
        }
      }
      return null;
    } finally {
      r.close();
    }
  }
}
