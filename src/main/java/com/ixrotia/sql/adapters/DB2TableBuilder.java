package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.TableBuilder;

public class DB2TableBuilder extends TableBuilder {

  public DB2TableBuilder() {
    super(false);
  }

  public void setName(String name) {
    // Table names are kept upper case
    super.setName(name.toUpperCase());
  }

  public void addColumn(Column c) throws SchemaBuilderException {
    c = makeDB2Column(c);
    super.addColumn(c);
  }

  public void addIndex(Index index) throws SchemaBuilderException {
    super.addIndex(makeDB2Index(index));
  }

  public void addPrimaryKey(Index index) throws SchemaBuilderException {
    // Only one primary key is allowed per table.
    if (primaryKey != null) {
      String msg = "primary key already set in table: " + name;
      throw new SchemaBuilderException(msg);
    }
    Index newIndex = makeDB2Index(index);
    // The primary key is also registered as a normal index, under the same truncated upper-case
    // name.
    super.addIndex(newIndex);
    primaryKey = newIndex;
  }

  /**
   * Converts a column to its DB2 equivalent type and upper cases its name.
   *
   * @param c The column to convert
   * @return DB2 savvy column
   */
  private Column makeDB2Column(Column c) throws SchemaBuilderException {
    ColumnType newType;
    int newSize;

    // Check for straight mappings
    if (directlySupportedType(c.getType())) {
      newType = c.getType();
      newSize = c.getSize();
    } else {
      // Check for odd mappings
      if (c.getType() == ColumnType.BIT) {
        newType = ColumnType.SMALLINT;
        newSize = 1;
      } else if (c.getType() == ColumnType.LONGVARBINARY) {
        newType = ColumnType.BLOB;
        newSize = c.getSize();
      } else if (c.getType() == ColumnType.LONGVARCHAR) {
        newType = ColumnType.CLOB;
        newSize = c.getSize();
      } else {
        // Throw an exception
        String msg = "DB2TableBuilder: unsupported column type: " + c.getType().getXMLName();
        throw new SchemaBuilderException(msg);
      }
    }

    // Build the new column
    ColumnBuilder builder = new ColumnBuilder(c);
    builder.setName(c.getName().toUpperCase());
    builder.setType(newType);
    builder.setSize(newSize);
    return builder.getColumn();
  }

  /**
   * Tells whether the type can be used in DB2 without conversion.
   *
   * @param type The type to check
   * @return true if DB2 supports the type directly
   */
  private boolean directlySupportedType(ColumnType type) {
    return type == ColumnType.CHAR || type == ColumnType.VARCHAR || type == ColumnType.SMALLINT || type == ColumnType.INTEGER || type == ColumnType.DECIMAL || type == ColumnType.TIMESTAMP
        || type == ColumnType.BLOB || type == ColumnType.CLOB;
  }

  private Index makeDB2Index(Index index) throws SchemaBuilderException {
    // The index name is upper cased and truncated to 18 chars or less
    String indexName = DB2ScriptMaker.getTruncatedIndexName(index.getName().toUpperCase());

    IndexBuilder builder = new IndexBuilder(indexName, index.isUnique());
    String[] columnNames = index.getColumnNames();
    for (int i = 0; i < columnNames.length; i++) {
      // Column names are kept upper case
      builder.addColumn(columnNames[i].toUpperCase());
    }
    return builder.makeIndex();
  }
}
