/*
 * Maps columns to types Sybase can store while a table is being built. The nine directly supported
 * types pass through untouched. BLOB and CLOB are rewritten as LONGVARBINARY and LONGVARCHAR, and
 * any other type raises a SchemaBuilderException before the column reaches the parent builder.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.TableBuilder;

public class SybaseTableBuilder
  extends TableBuilder
{
  public SybaseTableBuilder()
  {
    super(false);
  }
  
  public void addColumn(Column c)
    throws SchemaBuilderException
  {
    c = makeSybaseColumn(c);
    super.addColumn(c);
  }
  
  private Column makeSybaseColumn(Column c)
    throws SchemaBuilderException
  {
    // The same column object is returned, so supported columns are passed on unchanged.
    if (directlySupportedType(c.getType())) {
      return c;
    }
    ColumnType newType;
    int newSize;
    if (c.getType() == ColumnType.BLOB)
    {
      newType = ColumnType.LONGVARBINARY;
      newSize = c.getSize();
    }
    else if (c.getType() == ColumnType.CLOB)
    {
      newType = ColumnType.LONGVARCHAR;
      newSize = c.getSize();
    }
    else {
      String msg = new StringBuffer().append("SybaseTableBuilder: unsupported column type: ").append(c.getType().getXMLName()).toString();
      throw new SchemaBuilderException(msg);
    }
    

    // The replacement column keeps the name, size, default, null rule and autoincrement flag; only
    // the type changes.
    return new Column(c.getName(), newType, newSize, c.getDefault(), c.noNulls(), c.isAutoIncrement());
  }
  
  private boolean directlySupportedType(ColumnType type)
  {
    return (type == ColumnType.CHAR) || (type == ColumnType.VARCHAR) || (type == ColumnType.BIT) || (type == ColumnType.SMALLINT) || (type == ColumnType.INTEGER) || (type == ColumnType.TIMESTAMP) || (type == ColumnType.LONGVARCHAR) || (type == ColumnType.LONGVARBINARY) || (type == ColumnType.DECIMAL);
  }
}
