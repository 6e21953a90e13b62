/*
 * Holds an immutable-by-interface description of one SQL table (columns, indexes, primary key,
 * default rows, imported and exported key references) and compares two such descriptions.
 * Instances are filled from a TableBuilder, whose collections are taken over as they are, and the
 * public constructor itself runs every part through a non-portable builder so the same validation
 * applies. The getters hand out arrays copied from the internal vectors, while the reference lists
 * are returned directly. similar() drives the comparison, choosing name-based, positional or
 * sorted matching according to the ChangeTolerences passed in, and getXML() serialises the table
 * in a fixed element order.
 */
package com.ixrotia.sql.schema;

import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Table {

  private String name;
  /**
   * Column objects in declaration order; lookups by name against it ignore case.
   */
  private Vector columns;
  private Index primaryKey;
  /**
   * The last LONGVARCHAR or LONGVARBINARY column the builder saw, or null.
   */
  private Column longColumn;
  private Column autoIncrementColumn;
  private Vector indexes;
  /**
   * These initial values are replaced by the builder's collections in init().
   */
  private Vector defaultRows = new Vector();
  private List references = new ArrayList();
  private List exportedReferences = new ArrayList();

  /**
   * Builder failures such as a duplicate column, an index on a missing column or a second
   * auto-increment column are rethrown as IllegalArgumentException carrying the builder
   * exception's text.
   */
  public Table(String name, Column[] columns, Index[] indexes, Index primaryKey, List references, List exportedReferences) throws IllegalArgumentException {
    try {
      TableBuilder builder = new TableBuilder(false);
      builder.setName(name);
      for (int i=0; i<columns.length; i++) builder.addColumn(columns[i]);
      boolean foundPrimary = false;
      for (int i=0; i<indexes.length; i++) {
        // The primary key is recognised by identity, so an equal but distinct Index object is
        // added as a plain index and then triggers the error below.
        if (indexes[i] == primaryKey) {
          builder.addPrimaryKey(indexes[i]);
          foundPrimary = true;
        } else {
          builder.addIndex(indexes[i]);
        }
      }
      // A null primaryKey skips this check, giving a table with no primary key.
      if ((primaryKey != null) && !foundPrimary) {
         String msg = "primaryKey is not in indexes";
         throw new IllegalArgumentException(msg);
      }
      Iterator i = references.iterator();
      while (i.hasNext()) builder.addKeyReference((KeyReference)i.next());
      i = exportedReferences.iterator();
      while (i.hasNext()) builder.addExportedKeyReference((KeyReference)i.next());
      init(builder);
    } catch (SchemaBuilderException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  Table(TableBuilder builder) {
    init(builder);
  }

  /**
   * The builder's vectors and lists are assigned, not copied, so anything later added through the
   * same builder also appears in this table.
   */
  protected void init(TableBuilder builder) {
    this.name = builder.name;
    this.columns = builder.columns;
    this.primaryKey = builder.primaryKey;
    this.longColumn = builder.longColumn;
    this.autoIncrementColumn = builder.autoIncrementColumn;
    this.indexes = builder.indexes;
    this.defaultRows = builder.defaultRows;
    this.references = builder.references;
    this.exportedReferences = builder.exportedReferences;
  }

  public String getName() { return name; }
  /**
   * Returns a fresh array, so callers can reorder or overwrite it without touching the table's
   * column list.
   */
  public Column[] getColumns() {
    Column[] result = new Column[columns.size()];
    columns.copyInto(result);
    return result;
  }
  public Column getColumn(String name) { return lookupColumn(columns, name); }
  public Index[] getIndexes() {
    Index[] result = new Index[indexes.size()];
    indexes.copyInto(result);
    return result;
  }

  /**
   * Sorts the names and then finds, for each sorted name, the first index carrying exactly that
   * name. For indexes named B and A the result is [A, B], letting two tables be compared
   * independently of declaration order.
   */
  protected Index[] getSortedIndexes() {
    Index[] indexes = getIndexes();
    Index[] resultIndex = new Index[indexes.length];
    String[] indexNames = getIndexNames();
    Arrays.sort(indexNames);
    for (int i=0; i<indexNames.length; i++) {
      for (int j=0; j<indexes.length; j++) {
        if (indexes[j].getName().equals(indexNames[i])) {
          resultIndex[i] = indexes[j];
          break;
        }
      }
    }
    return resultIndex;
  }

  /**
   * Compares upper-cased names unless the tolerances ask for case-sensitive index names, in which
   * case the exact-name sort is used.
   */
  protected Index[] getSortedIndexes(ChangeTolerences tolerences) {
    Index[] indexes = getIndexes();
    Index[] resultIndex = new Index[indexes.length];
    if (tolerences.getCaseSensitiveIndexNames()) return getSortedIndexes();
    String[] indexNames = getUpperCaseIndexNames();
    Arrays.sort(indexNames);
    for (int i=0; i<indexNames.length; i++) {
      for (int j=0; j<indexes.length; j++) {
        if ((indexes[j].getName().toUpperCase()).equals(indexNames[i])) {
          resultIndex[i] = indexes[j];
          break;
        }
      }
    }
    return resultIndex;
  }

  protected String[] getUpperCaseIndexNames() {
    Index[] indexes = getIndexes();
    String[] result = new String[indexes.length];
    for (int i=0; i<indexes.length; i++) {
      result[i] = indexes[i].getName().toUpperCase();
    }
    return result;
  }


  protected String[] getIndexNames() {
    Index[] indexes = getIndexes();
    String[] result = new String[indexes.length];
    for (int i=0; i<indexes.length && i < result.length; i++) {
      result[i] = indexes[i].getName();
    }
    return result;
  }

  public Index getIndex(String name) { return lookupIndex(indexes, name); }
  public Index getPrimaryKey() { return primaryKey; }
  public Column getLongColumn() { return longColumn; }
  public Column getAutoIncrementColumn() { return autoIncrementColumn; }

  public DefaultRow[] getDefaultRows() {
    DefaultRow[] result = new DefaultRow[defaultRows.size()];
    defaultRows.copyInto(result);
    return result;
  }
  /**
   * Returns the table's own list; changes made through it affect this table.
   */
  public List getReferences() { return references; }
  public List getExportedReferences() { return exportedReferences; }

  public List getReferenceNames() { return getRefNames(references); }
  public List getExportedReferenceNames() { return getRefNames(exportedReferences); }

  private List getRefNames(List refs) {
    List result = new ArrayList();
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      KeyReference reference = (KeyReference) it.next();
      result.add(reference.getName());
    }
    return result;
  }

  /**
   * resolve the name of a key reference associated with this table to the correct
   * KeyReference object
   * @param referenceName
   * @return key reference object with that name, or null if there is none
   */
  public KeyReference getKeyReference( String referenceName ) {
    // Matching ignores case, so "fk_order" finds a reference named "FK_ORDER".
    return lookupKeyReference( references, referenceName );
  }

  /**
   * resolve the name of an exported key reference associated with this table to the correct
   * KeyReference object
   * @param referenceName
   * @return exported key reference object with that name, or null if there is none
   */
  public KeyReference getExportedKeyReference( String referenceName ) {
    return lookupKeyReference( exportedReferences, referenceName );
  }

  /**
   * Equality is similarity under the strict tolerances; see similar() for what is compared.
   */
  public boolean equals(Object other) {
      return similar(other, ChangeTolerences.getStrictTolerences());
  }

  /**
   * Default rows and exported key references are not part of the comparison.
   */
  public boolean similar(Object other, ChangeTolerences tolerences) {
    if (other == null) return false;
    if (getClass() != other.getClass()) return false;
    Table t = (Table) other;
    boolean namesEqual;
    if (tolerences.getCaseSensitiveTableNames()) namesEqual = getName().equals(t.getName());
    else namesEqual = getName().toUpperCase().equals(t.getName().toUpperCase());

    boolean indexesEqual= true;
    if (!tolerences.getIgnoreIndexes()) {
        // Without the order tolerance, indexes are compared by position, so [A, B] against [B, A]
        // is not similar.
        if (tolerences.getIgnoreIndexOrder()) indexesEqual = similarIndexes(getSortedIndexes(tolerences), t.getSortedIndexes(tolerences), tolerences);
        else indexesEqual = similarIndexes(getIndexes(),t.getIndexes(), tolerences);
    }

    boolean primaryKeysEqual = true;
    if (!tolerences.getIgnoreIndexes()) {
        // When this table has a key and the other has none, the result rests on how Index.similar
        // handles a null argument.
        if (getPrimaryKey() == null) {
            if (t.getPrimaryKey() == null) primaryKeysEqual = true;
            else primaryKeysEqual = false;
        }
        else primaryKeysEqual = getPrimaryKey().similar(t.getPrimaryKey(), tolerences);
    }

    boolean autoIncrementColumnsEqual = true;
    // The auto-increment column is compared even when indexes are ignored.
    if (autoIncrementColumn == null && t.getAutoIncrementColumn() == null) autoIncrementColumnsEqual = true;
    else if (autoIncrementColumn == null) autoIncrementColumnsEqual = false;
    else if (t.getAutoIncrementColumn() == null) autoIncrementColumnsEqual = false;
    else autoIncrementColumnsEqual = autoIncrementColumn.similar(t.getAutoIncrementColumn(), tolerences);

    // Columns are matched by name rather than position, so the same columns in another order still
    // count as similar.
    return namesEqual
      && similarColumns(getColumns(),t, tolerences)
      && indexesEqual
      && primaryKeysEqual
      && autoIncrementColumnsEqual
      && similarKeyReferences(t, tolerences);
  }

  /**
   * Derived from the name alone; a table with a null name throws here.
   */
  public int hashCode() {
    return name.hashCode();
  }

  /**
   * Writes columns, then indexes with the primary key flagged, then default rows, then imported
   * references; exported references are not written. Each collection is locked while it is
   * enumerated.
   */
  public String getXML() {
    StringBuffer xml = new StringBuffer();
    xml.append("<table name=\""+name+"\">\n");
    synchronized (columns) {
      Enumeration e = columns.elements();
      while (e.hasMoreElements()) {
        Column column = (Column) e.nextElement();
        xml.append("  "+column.getXML()+"\n");
      }
    }
    synchronized (indexes) {
      Enumeration e = indexes.elements();
      while (e.hasMoreElements()) {
        Index index = (Index) e.nextElement();
        boolean isPrimary = index == primaryKey;
        xml.append("  "+index.getXML(isPrimary)+"\n");
      }
    }
    synchronized (defaultRows) {
      Enumeration e = defaultRows.elements();
      while (e.hasMoreElements()) {
        DefaultRow row = (DefaultRow) e.nextElement();
        xml.append("  "+row.getXML()+"\n");
      }
    }
    synchronized (references) {
      Iterator i = references.iterator();
	    while (i.hasNext()) {
        KeyReference ref = (KeyReference) i.next();
        xml.append("  "+ref.getXML()+"\n");
      }
    }
    xml.append("</table>\n\n");
    return xml.toString();
  }

  /**
   * Comparison upper-cases both sides, so "Id" finds a column named "ID"; null is returned when
   * nothing matches.
   */
  private static Column lookupColumn(Vector v, String name) {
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

  private static Index lookupIndex(Vector v, String name) {
    name = name.toUpperCase();
    synchronized (v) {
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        Index index = (Index) e.nextElement();
        if (index.getName().toUpperCase().equals(name)) return index;
      }
    }
    return null;
  }

  /**
   * Method which  goes through a list of key references to find a particular
   * reference by name, ignoring case
   * @param list - list of key references
   * @param name - name of keyReference that we want
   * @return the keyReference with name of parameter name, or null if there is none
   */
  private static KeyReference lookupKeyReference(List list, String name) {
    name = name.toUpperCase();
    synchronized (list) {
      Iterator i = list.iterator();
      while (i.hasNext()) {
        KeyReference tempRef = (KeyReference)i.next();
        if (tempRef.getName().toUpperCase().equals(name)) return tempRef;
      }
    }
    return null;
  }

  //TODO Determine if the method really has to guarentee the ordering == or if it can be checked as though it is a Set == rather than an array.
  private boolean similarColumns(Column[] a, Column[] b, ChangeTolerences tolerences) {
    // Positional comparison: lengths must match and each pair at the same index must be similar.
    if (a.length != b.length) return false;
    for (int i=0; i<a.length; i++) {
      if (!a[i].similar(b[i], tolerences)) return false;
    }
    return true;
  }

  private boolean similarColumns(Column[] a, Table other, ChangeTolerences tolerences) {
    // With equal counts, and the builder rejecting names that differ only in case, finding every
    // column of a by name in the other table means both hold the same set of names. For example,
    // ID,NAME against NAME,ID passes.
    if (a.length != other.getColumns().length) return false;
    for (int i=0; i<a.length; i++) {
      Column _temp = other.getColumn(a[i].getName());
      if (_temp == null) return false;

      if (!a[i].similar(_temp, tolerences)) return false;
    }
    return true;
  }

  /**
   * Positional: arrays of different length fail at once, and two empty arrays count as similar.
   */
  private boolean similarIndexes(Index[] indexes, Index[] oldIndexes, ChangeTolerences tolerences) {
    boolean indexesEqual = true;
    if (indexes.length != oldIndexes.length) return false;
    for (int i=0; i<indexes.length; i++) {
      indexesEqual = indexes[i].similar(oldIndexes[i], tolerences);
      if (!indexesEqual) break;
    }
    return indexesEqual;
  }

  private boolean similarKeyReferences (Table t, ChangeTolerences tolerences){
    boolean isSimilar = true;
    // Returns true when the tolerances ignore key references, before any list is touched.
    if (tolerences.getIgnoreKeyReferences()) return true;
    List references = getReferences();
    List otherReferences = t.getReferences();
    if (tolerences.getIgnoreKeyReferenceOrder()) {
      // Collections.sort needs KeyReference elements that are Comparable, and it reorders the
      // lists held by both tables, because getReferences returns them directly.
      Collections.sort(references);
      Collections.sort(otherReferences);
    }

    // Lists of different size are rejected here, so the pairwise loop below only runs on lists of
    // equal length.
    if (getReferences().size() != t.getReferences().size()) {
      isSimilar = false;
      return isSimilar;
    }

    Iterator i1 = references.iterator();
    Iterator i2 = otherReferences.iterator();
    while (i1.hasNext() && i2.hasNext()) {
      KeyReference i1Next = (KeyReference)i1.next();
      KeyReference i2Next = (KeyReference)i2.next();
      isSimilar = i1Next.similar(i2Next, tolerences);
      if (!isSimilar) break;
    }
    return isSimilar;
  }

  public String toString() {
    // Gives, for example, "<com.ixrotia.sql.schema.Table name=ORDERS>".
    return "<" + getClass().getName() + " name=" + getName() + ">";
  }
}
