/*
 * Describes how one table differs between its old and new versions. The constructor builds three
 * change lists over the same pair of tables: one for columns, one for indexes and one for key
 * references. Each list walks both tables, pairs items by name through its findSame methods, and
 * compares each pair with similar() under one shared ChangeTolerences. The tolerences also decide
 * whether name case counts and whether index and key reference differences are reported at all.
 * writeXMLFragment combines these answers into one table-altered element.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.Table;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TableAlteredChange
  implements Change
{
  protected final Table oldTable;
  protected final Table newTable;
  private ColumnChangeList columnChanges = null;
  private IndexChangeList indexChanges = null;
  private KeyReferenceChangeList keyReferenceChanges = null;
  /**
   * The same instance is handed to all three lists, so the name-case and ignore switches used by
   * this object match the ones the lists compare with.
   */
  private ChangeTolerences tolerences;

  public TableAlteredChange( Table oldTable, Table newTable ) {
    // Delegates with a freshly constructed ChangeTolerences, so every comparison uses that class's
    // default settings.
    this( oldTable, newTable, new ChangeTolerences() );
  }

  public TableAlteredChange( Table oldTable, Table newTable, ChangeTolerences tolerences ) {
    this.oldTable = oldTable;
    this.newTable = newTable;
    this.tolerences = tolerences;
    // All three lists are created here from the same two tables. Every later query reads from
    // these fields, which are never reassigned after construction.
    columnChanges = new ColumnChangeList( oldTable, newTable, tolerences );
    indexChanges = new IndexChangeList( oldTable, newTable, tolerences );
    keyReferenceChanges = new KeyReferenceChangeList( oldTable, newTable, tolerences );
  }


  public boolean nameChanged() {
    String oldName = oldTable.getName();
    String newName = newTable.getName();
    // Example: old "Orders" and new "ORDERS" with case-insensitive names both become "ORDERS", so
    // nameChanged() returns false. With case-sensitive names the same pair returns true.
    if( ! tolerences.getCaseSensitiveTableNames() ) {
      oldName = oldName.toUpperCase();
      newName = newName.toUpperCase();
    }
    return ! oldName.equals( newName );
  }

  public String getOldName() { return oldTable.getName(); }

  /**
   * SchemaChange.getTableAlteredChangeByNewName compares against this value with equals(), so that
   * lookup is case-sensitive whatever the tolerences say.
   */
  public String getNewName() { return newTable.getName(); }

  /** Get the old table on which this change object has performed an alteration */
  public Table getOldTable() { return oldTable; }

  /** Get the new, altered table on which this change object has performed an alteration */
  public Table getNewTable() { return newTable; }




  /* Column Changes */


  /** Get all column change objects in this table change */
  Change[] getColumnChanges() {
    // The presized array is filled in place by toArray and returned, holding added, dropped and
    // altered column changes together.
    List diffs = columnChanges.getChanges();
  	Change[] result = new Change[ diffs.size() ];
  	return (Change[])(diffs.toArray( result ));
  }

  /** Get all new columns in this table change */
  public Column[] getNewColumns() {
  	// toArray into a Column[] needs every added item to be a Column, which holds because
  	// getNewItems iterates only the new table's columns.
  	List newColumns = columnChanges.getAddedItems();
  	return (Column[])(newColumns.toArray( new Column[ newColumns.size() ] ));
  }

  /** Get all old columns in this table change */
  public Column[] getOldColumns() {
  	List oldColumns = columnChanges.getDroppedItems();
  	return (Column[])(oldColumns.toArray( new Column[ oldColumns.size() ] ));
  }

  /** Get all column alteration objects in this table change */
  public ColumnAlteredChange[] getColumnAlteredChanges() {
  	// The typed array needs every altered change to be a ColumnAlteredChange, which
  	// makeAlteredChange produces; any other type would make toArray throw ArrayStoreException.
  	List altered = columnChanges.getAlteredChanges();  	
  	ColumnAlteredChange[] result = new ColumnAlteredChange[ altered.size() ];
  	return (ColumnAlteredChange[])(altered.toArray( result ));
  }

  /** Return true if any column changes otherwise false */
  public boolean anyColumnChanged() {
    // Counts added, dropped and altered columns alike. Unlike the index and key reference checks,
    // no tolerence switch short-circuits this test.
    return columnChanges.getChanges().size() > 0;
  }




  /* Index Changes */


  /** Get all index change objects in this table change */
  Change[] getIndexChanges() {
    List diffs = indexChanges.getChanges();
    Change[] result = new Change[ diffs.size() ];
    return (Change[])(diffs.toArray( result ));
  }

  /** Get all new indexes in this table change */
  public Index[] getNewIndexes() { 
    List newIndexes = indexChanges.getAddedItems();
    return (Index[])(newIndexes.toArray( new Index[ newIndexes.size() ] ));
  }

  /** Get all old indexes in this table change */
  public Index[] getOldIndexes() { 
    List oldIndexes = indexChanges.getDroppedItems();
    return (Index[])(oldIndexes.toArray( new Index[ oldIndexes.size() ] ));
  }




  /* Key Reference changes */


  /** Get all key reference change objects in this table change */
  Change[] getKeyReferencesChanges() {
    List diffs = keyReferenceChanges.getChanges();
    Change[] result = new Change[ diffs.size() ];
    return (Change[])(diffs.toArray( result ));
  }


  /* Table Change */

  /** Return true if any index changes otherwise false */
  public boolean anyIndexChanged() {
    // When indexes are ignored this returns false before the index list is consulted, so index
    // differences never count toward anyChange() or the XML.
    if( tolerences.getIgnoreIndexes() )
      return false;
    else
      return (getIndexChanges().length != 0);
  }

  /** Return true if any key reference changes otherwise false */
  public boolean anyKeyReferenceChanged() {
    // Same gate as for indexes, driven by the key reference switch instead.
    if( tolerences.getIgnoreKeyReferences() )
      return false;
    else
      return (getKeyReferencesChanges().length != 0);
  }

  public boolean primaryKeyChanged() {
    // Shares the ignore-indexes switch, because the primary key is handled as an index here.
    if( tolerences.getIgnoreIndexes() )
      return false;
    else {
      Index oldKey = oldTable.getPrimaryKey();
      Index newKey = newTable.getPrimaryKey();
      // Cases: both keys null gives false; only the new key present gives true; an old key present
      // is passed to similar(), even when the new key is null.
      if( oldKey == null ) {
        return newKey != null;
      }
      else return ! oldKey.similar( newKey, tolerences );
    }
  }

  /**
   * Evaluated left to right and stops at the first true, so a name change alone skips every list
   * query.
   */
  public boolean anyChange() {
    return nameChanged() || anyColumnChanged() || anyIndexChanged() || anyKeyReferenceChanged();
  }

  public void writeXMLFragment( PrintWriter out, String prefix )
    throws IOException
  {
    // Example: "orders" renamed to "Orders" under case-insensitive tolerences is not a name
    // change, so only name="Orders" is written, taken from the new table.
    if( nameChanged() )
      out.println( prefix + "<table-altered" + 
                   " old-name=\"" + oldTable.getName() + "\"" +
                   " new-name=\"" + newTable.getName() + "\"" + 
                   ">" );
    else
      out.println( prefix + "<table-altered name=\"" + newTable.getName() + "\">" );
    // Column differences are always written. Index details appear only when anyIndexChanged()
    // allows them, and key reference changes appear only as an empty marker element, with no
    // detail.
    columnChanges.writeXMLFragment( out, prefix + " " );
    if( anyIndexChanged() )
      indexChanges.writeXMLFragment( out, prefix + " " );
    if( primaryKeyChanged() ) {
      out.println( prefix + " <primary-key-changed/>" );
    }
    if( anyKeyReferenceChanged() )
        out.println( prefix + " <key-ref-changed/>" );
    out.println( prefix + "</table-altered>" );
    // Ends with an empty line after each table-altered element, separating consecutive altered
    // tables in the output.
    out.println();
  }


  /** Creates a change list for columns.
   */
  static class ColumnChangeList
    extends ChangeList
  {
    Table oldTable;
    Table newTable;
    ChangeTolerences tolerences;


    ColumnChangeList( Table oldTable, Table newTable, ChangeTolerences tolerences ) {
      this.oldTable = oldTable;
      this.newTable = newTable;
      this.tolerences = tolerences;
    }//constructor


    /**
     * Two-argument overload used by ChangeList to decide whether a matched pair differs. It does
     * not override Object.equals.
     */
    protected boolean equals( Object oldItem, Object newItem ) {
      Column oldColumn = (Column)oldItem;
      Column newColumn = (Column)newItem;
      return oldColumn.similar( newColumn, tolerences );
    }//equals( Object )


    protected Iterator getOldItems() {
      return Arrays.asList( oldTable.getColumns() ).iterator();
    }//getOldItems()


    protected Iterator getNewItems() {
      return Arrays.asList( newTable.getColumns() ).iterator();
    }//getNewItems()


    /**
     * Columns are paired by name only; getColumn on the old table decides which old column a new
     * one is compared with.
     */
    protected Object findSameOldItem( Object newItem ) {
      Column newColumn = (Column)newItem;
      return oldTable.getColumn( newColumn.getName() );
    }//findSameOldItem( Object )

    
    protected Object findSameNewItem( Object oldItem ) {
      Column oldColumn = (Column)oldItem;
      return newTable.getColumn( oldColumn.getName() );
    }//findSameNewItem


    protected AddedChange makeAddedChange( Object newItem ) {
      return new ColumnAddedChange( (Column)newItem );
    }//makeAddedChange( Object )


    protected DroppedChange makeDroppedChange( Object oldItem ) {
      return new ColumnDroppedChange( (Column)oldItem );
    }//makeDroppedChange( Object )


    protected Change makeAlteredChange( Object oldItem, Object newItem ) {
      return new ColumnAlteredChange( (Column)oldItem, (Column)newItem, tolerences );
    }//makeAlteredChange( Object, Object )

  }//class ColumnChangeList




  /** Creates a change list for indexes.
   */
  static class IndexChangeList
    extends ChangeList
  {
    Table oldTable;
    Table newTable;
    ChangeTolerences tolerences;


    IndexChangeList( Table oldTable, Table newTable, ChangeTolerences tolerences ) {
      this.oldTable = oldTable;
      this.newTable = newTable;
      this.tolerences = tolerences;
    }//constructor


    public void writeXMLFragment( PrintWriter out, String prefix )
      throws IOException
    {
      // Output order is altered indexes first, then added indexes, then dropped indexes. Each
      // wrapper element is written only when its group is non-empty.
      for( Iterator i = getAlteredChanges().iterator(); i.hasNext(); ) {
        Change c = (Change)i.next();
        c.writeXMLFragment( out, prefix );
      }
      if( getAddedItems().size() > 0 ) {
        out.println( prefix + "<added-indexes>" );
        for( Iterator i = getAddedItems().iterator(); i.hasNext(); ) {
          Index newIndex = (Index)i.next();
          out.println( prefix + " " + newIndex.getXML( false ) );
        }
        out.println( prefix + "</added-indexes>" );
      }
      if( getDroppedItems().size() > 0 ) {
        out.println( prefix + "<dropped-indexes>" );
        for( Iterator i = getDroppedItems().iterator(); i.hasNext(); ) {
          Index oldIndex = (Index)i.next();
          out.println( prefix + " " + oldIndex.getXML( false ) );
        }
        out.println( prefix + "</dropped-indexes>" );
      }
    }//writeXMLFragment( PrintWriter )


    /**
     * Index pairs count as unchanged when similar() accepts them under the shared tolerences.
     */
    protected boolean equals( Object oldItem, Object newItem ) {
      Index oldIndex = (Index)oldItem;
      Index newIndex = (Index)newItem;
      return oldIndex.similar( newIndex, tolerences );
    }//equals( Object )


    protected Iterator getOldItems() {
      return Arrays.asList( oldTable.getIndexes() ).iterator();
    }//getOldItems()


    protected Iterator getNewItems() {
      return Arrays.asList( newTable.getIndexes() ).iterator();
    }//getNewItems()


    /**
     * Indexes are paired by name through the old table's getIndex lookup.
     */
    protected Object findSameOldItem( Object newItem ) {
      Index newIndex = (Index)newItem;
      return oldTable.getIndex( newIndex.getName() );
    }//findSameOldItem( Object )

    
    protected Object findSameNewItem( Object oldItem ) {
      Index oldIndex = (Index)oldItem;
      return newTable.getIndex( oldIndex.getName() );
    }//findSameNewItem


    protected AddedChange makeAddedChange( Object newItem ) {
      return new IndexCreatedChange( (Index)newItem );
    }//makeAddedChange( Object )


    protected DroppedChange makeDroppedChange( Object oldItem ) {
      return new IndexDroppedChange( (Index)oldItem );
    }//makeDroppedChange( Object )


    protected Change makeAlteredChange( Object oldItem, Object newItem ) {
      return new IndexAlteredChange( (Index)oldItem, (Index)newItem, tolerences );
    }//makeAlteredChange( Object, Object )

  }//class IndexChangeList




  /** Creates a change list for key references.
   */
  static class KeyReferenceChangeList
    extends ChangeList
  {
    Table oldTable;
    Table newTable;
    ChangeTolerences tolerences;


    KeyReferenceChangeList( Table oldTable, Table newTable, ChangeTolerences tolerences ) {
      this.oldTable = oldTable;
      this.newTable = newTable;
      this.tolerences = tolerences;
    }//constructor


    protected boolean equals( Object oldItem, Object newItem ) {
      KeyReference oldRef = (KeyReference)oldItem;
      KeyReference newRef = (KeyReference)newItem;
      return oldRef.similar( newRef, tolerences );
    }//equals( Object )


    protected Iterator getOldItems() {
      // References come back as a List, unlike the column and index arrays. They are copied into a
      // KeyReference[] before iterating, which requires every element to be a KeyReference.
      // Otherwise the copy throws ArrayStoreException.
      List refList = oldTable.getReferences();
      KeyReference[] references = (KeyReference[])refList.toArray( new KeyReference[ 0 ] );
      return Arrays.asList( references ).iterator();
    }//getOldItems()


    protected Iterator getNewItems() {
      List refList = newTable.getReferences();
      KeyReference[] references = (KeyReference[])refList.toArray( new KeyReference[ 0 ] );
      return Arrays.asList( references ).iterator();
    }//getNewItems()


    /**
     * Key references are paired by name through getKeyReference, mirroring the column and index
     * lists.
     */
    protected Object findSameOldItem( Object newItem ) {
      KeyReference newRef = (KeyReference)newItem;
      return oldTable.getKeyReference( newRef.getName() );
    }//findSameOldItem( Object )

    
    protected Object findSameNewItem( Object oldItem ) {
      KeyReference oldRef = (KeyReference)oldItem;
      return newTable.getKeyReference( oldRef.getName() );
    }//findSameNewItem


    protected AddedChange makeAddedChange( Object newItem ) {
      return new KeyReferenceCreatedChange( (KeyReference)newItem );
    }//makeAddedChange( Object )


    protected DroppedChange makeDroppedChange( Object oldItem ) {
      return new KeyReferenceDroppedChange( (KeyReference)oldItem );
    }//makeDroppedChange( Object )


    /**
     * Altered key references carry the shared tolerences, so their inner comparisons follow the
     * same settings as the rest of this change.
     */
    protected Change makeAlteredChange( Object oldItem, Object newItem ) {
      return new KeyReferenceAlteredChange( (KeyReference)oldItem, (KeyReference)newItem, tolerences );
    }//makeAlteredChange( Object, Object )

  }//class KeyReferenceChangeList


}//class TableAlteredChange
