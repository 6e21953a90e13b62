/*
 * Collects the parts of a table one call at a time, rejecting inconsistent input with
 * SchemaBuilderException, and buildTable() hands the collected collections straight to a new
 * Table. Columns have to be added before the indexes and key references that name them, because
 * those are checked against the current column list. Default rows lock the column list, and a
 * table cannot have both an auto-increment column and default rows. The portable flag additionally
 * limits a table to one long column.
 */
package com.ixrotia.sql.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TableBuilder {

  protected boolean portable;

  protected String name;
  protected Vector columns = new Vector();
  protected Index primaryKey;
  protected Column autoIncrementColumn;
  /**
   * Not read by any method shown here.
   */
  protected int autoIncrementStartValue = 1;
  protected Vector indexes = new Vector();
  protected Vector defaultRows = new Vector();
  protected Column longColumn;
  protected List references = new ArrayList();
  protected List exportedReferences = new ArrayList();

  public TableBuilder(boolean portable) {
    this.portable = portable;
  }

  /**
   * Copies name, columns, indexes, the primary key and both reference lists, in that order so the
   * later checks find the columns already present; default rows are not copied.
   */
  public TableBuilder(Table table, boolean portable) throws SchemaBuilderException {
    this.portable = portable;
    setName(table.getName());
    addColumns(table);
    addIndexes(table);
    addKeyReferences(table);
    addExportedKeyReferences(table);
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
      return name;
  }

  public void addColumn(Column c) throws SchemaBuilderException {
    // A default row's width is fixed against the column count when it is added, so new columns are
    // refused once any row exists.
    if (defaultRows.size() > 0) {
      String msg = "addColumn: can't add a column to table after it has default rows";
      throw new SchemaBuilderException(msg);
    }
    // Duplicate detection ignores case, so "Id" and "ID" clash.
    if (lookupColumn(columns, c.getName()) != null) {
      String msg = "table has two columns with the same name: "+name;
      throw new SchemaBuilderException(msg);
    }
    if (c.isAutoIncrement()) {
      if (autoIncrementColumn != null) {
        String msg = "more than one autoincrement column in table: "+name;
        throw new SchemaBuilderException(msg);
      }
      autoIncrementColumn = c;
    }
    // Runs before longColumn is updated below; otherwise a long column would be reported as
    // clashing with itself.
    if (portable) checkForMultipleBlobs(c);
    columns.addElement(c);
    ColumnType type = c.getType();
    // When not portable, a later long column replaces an earlier one as the table's longColumn.
    if (type == ColumnType.LONGVARCHAR || type == ColumnType.LONGVARBINARY) longColumn = c;
  }

  public void addColumns(Table t) throws SchemaBuilderException {
    Column[] columns = t.getColumns();
    for (int i=0; i<columns.length; i++) addColumn(columns[i]);
  }

  protected void checkForMultipleBlobs(Column c) throws SchemaBuilderException {
    ColumnType type = c.getType();
    if ((type == ColumnType.LONGVARCHAR || type == ColumnType.LONGVARBINARY) &&
 (longColumn != null)) {
      String msg = "more than one long column in table: "+name;
      throw new SchemaBuilderException(msg);
    }
  }

  public void addIndex(Index index) throws SchemaBuilderException {
    // Duplicates are found with Vector.contains, so this relies on Index.equals.
    if (indexes.contains(index)) {
      String msg = "index already exists with same name: "+index.getName();
      throw new SchemaBuilderException(msg);
    }
    String[] columnNames = index.getColumnNames();
    for (int i=0; i<columnNames.length; i++) checkIndexColumn(columnNames[i]);
    indexes.addElement(index);
  }

  protected void checkIndexColumn(String columnName) throws SchemaBuilderException {
    Column c = lookupColumn(columns, columnName);
    if (c == null) {
      String msg = "index contains nonexistent column: "+columnName;
      throw new SchemaBuilderException(msg);
    }
  }

  public void addIndexes(Table t) throws SchemaBuilderException {
    Index[] indexes = t.getIndexes();
    for (int i=0; i<indexes.length; i++) {
      // The primary key is identified by identity against the source table's key.
      if (t.getPrimaryKey() == indexes[i]) addPrimaryKey(indexes[i]);
      else addIndex(indexes[i]);
    }
  }

  public void addPrimaryKey(Index index) throws SchemaBuilderException {
    if (primaryKey != null) {
      String msg = "primary key already set in table: "+name;
      throw new SchemaBuilderException(msg);
    }
    // The index is validated and stored first, so a rejected index leaves primaryKey unset.
    addIndex(index);
    primaryKey = index;
  }

  public void addDefaultRow(DefaultRow row) throws SchemaBuilderException {
    // Combined with addColumn refusing columns once rows exist, this keeps auto-increment columns
    // and default rows exclusive in either order of calls.
    if (autoIncrementColumn != null) {
      String msg = "can't have autoincrement and default rows in table: "+name;
      throw new SchemaBuilderException(msg);
    }
    // Each row must supply exactly one value per column; with 3 columns, a 2-value row fails.
    if (row.size() != columns.size()) {
      String msg = "wrong number of values in a default row in table: "+name;
      throw new SchemaBuilderException(msg);
    }
    defaultRows.addElement(row);
  }

  public void addDefaultRows(Table t) throws SchemaBuilderException {
    DefaultRow[] rows = t.getDefaultRows();
    for (int i=0; i<rows.length; i++) addDefaultRow(rows[i]);
  }

  /**
   * The built table shares this builder's collections, so further add calls after building also
   * change that table.
   */
  public Table buildTable() { return new Table(this); }

  protected static Column lookupColumn(Vector v, String name) {
    name = name.toUpperCase();
    synchronized (v) {
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        Column column = (Column) e.nextElement();
        if (column.getName().toUpperCase().equals(name)) return column;
      }
    }
    return null;
  }

  public void addKeyReference( KeyReference reference ) throws SchemaBuilderException{
    // Relies on KeyReference.equals to detect an existing reference.
    if(references.contains( reference )) {
      String msg = "Key reference already exists with same name: "+reference.getName();
      throw new SchemaBuilderException(msg);
    }
    Iterator i = reference.getColumns().iterator();
    while(i.hasNext()) {
        checkReferenceColumn((String)i.next());
    }
    references.add( reference );
  }

  public void addKeyReferences(Collection references) throws SchemaBuilderException {
    Iterator it = references.iterator();
    while (it.hasNext()) {
      KeyReference reference = (KeyReference) it.next();
      addKeyReference(reference);
    }
  }

  public void addKeyReferences(Table t) throws SchemaBuilderException {
    addKeyReferences(t.getReferences());
  }

  private void checkReferenceColumn(String columnName) throws SchemaBuilderException{
    Column c = lookupColumn(columns, columnName);
    if (c == null) {
      String msg = "Reference contains nonexistent column: "+columnName;
      throw new SchemaBuilderException(msg);
    }
  }

  public void addExportedKeyReference(KeyReference reference) throws SchemaBuilderException{
    // The names checked are those from getReferences(), not getColumns(); unlike imported
    // references, no duplicate check is made.
    Iterator i = reference.getReferences().iterator();
    while(i.hasNext()) {
      checkReferenceColumn((String)i.next());
    }
    exportedReferences.add(reference);
  }

  public void addExportedKeyReferences(Collection references) throws SchemaBuilderException {
    Iterator it = references.iterator();
    while (it.hasNext()) {
      KeyReference reference = (KeyReference) it.next();
      addExportedKeyReference(reference);
    }
  }

  public void addExportedKeyReferences(Table t) throws SchemaBuilderException {
    addExportedKeyReferences(t.getExportedReferences());
  }

}
