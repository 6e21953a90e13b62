/*
 * Rebuilds every table handed to the schema so that each of its columns passes through
 * SybaseTableBuilder's type mapping before the table is registered. addTable copies the incoming
 * table into a fresh builder from getTableBuilder and hands the rebuilt table to the parent. BLOB
 * and CLOB columns therefore arrive as LONGVARBINARY and LONGVARCHAR, and an unsupported type
 * aborts addTable with a SchemaBuilderException.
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

public class SybaseSchemaBuilder
  extends SchemaBuilder
{
  public TableBuilder getTableBuilder()
  {
    return new SybaseTableBuilder();
  }
  
  public void addTable(Table table)
    throws SchemaBuilderException
  {
    // Replaces the caller's table with the converted copy, so super.addTable never sees the
    // unmapped column types.
    table = getSybaseTable(table);
    super.addTable(table);
  }
  
  private Table getSybaseTable(Table table)
    throws SchemaBuilderException
  {
    // getTableBuilder is overridable, so a subclass can change the builder that does the
    // conversion.
    TableBuilder builder = getTableBuilder();
    builder.setName(table.getName());
    
    Column[] allColumns = table.getColumns();
    for (int i = 0; i < allColumns.length; i++) {
      // Each column goes through SybaseTableBuilder.addColumn, where the type mapping or the
      // rejection happens.
      builder.addColumn(allColumns[i]);
    }
    builder.addIndexes(table);
    builder.addDefaultRows(table);
    
    List references = table.getReferences();
    for (Iterator i = references.iterator(); i.hasNext();) {
      builder.addKeyReference((KeyReference)i.next());
    }
    references = table.getExportedReferences();
    for (Iterator i = references.iterator(); i.hasNext();) {
      builder.addExportedKeyReference((KeyReference)i.next());
    }
    return builder.buildTable();
  }
}
