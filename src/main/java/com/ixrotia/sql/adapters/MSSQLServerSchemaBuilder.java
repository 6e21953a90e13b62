/*
 * Copies each incoming table through MSSQLServerTableBuilder before the base SchemaBuilder stores
 * it, so that every column gets the SQL Server type conversion.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;

import java.util.Iterator;
import java.util.List;

public class MSSQLServerSchemaBuilder extends SchemaBuilder {
  public MSSQLServerSchemaBuilder() {
  }

  public TableBuilder getTableBuilder() {
    return new MSSQLServerTableBuilder();
  }

  public void addTable(Table table) throws SchemaBuilderException {
    table = getMSSQLServerTable(table);
    super.addTable(table);
  }

  /**
   * Rebuilds the table with its name, columns, indexes, default rows, imported references and
   * exported references; unsupported column types raise SchemaBuilderException from addColumn.
   */
  private Table getMSSQLServerTable(Table table) throws SchemaBuilderException {
    TableBuilder builder = getTableBuilder();
    builder.setName(table.getName());

    Column[] allColumns = table.getColumns();
    for (int i = 0; i < allColumns.length; i++) {
      builder.addColumn(allColumns[i]);
    }

    builder.addIndexes(table);
    builder.addDefaultRows(table);

    List references = table.getReferences();
    Iterator i = references.iterator();
    while (i.hasNext()) {
      builder.addKeyReference((KeyReference)i.next());
    }

    references = table.getExportedReferences();
    i = references.iterator();
    while (i.hasNext()) {
      builder.addExportedKeyReference((KeyReference)i.next());
    }

    return builder.buildTable();
  }
}
