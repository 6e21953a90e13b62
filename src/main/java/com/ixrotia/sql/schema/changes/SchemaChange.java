package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.Table;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** The complete set of changes from one schema to another. Changes are
 *  grouped together in a list where each change represents the
 *  differences between two tables that have the same name.
 */
public class SchemaChange
  implements Change
{
  /**
   * Diff of the two schemas' tables, built once at construction; every getter below reads from
   * this one list.
   */
  protected TableChangeList changes;


	public SchemaChange( Schema oldSchema, Schema newSchema ) {
		// Uses a default ChangeTolerences, so the comparison runs under whatever that constructor
		// sets.
		this( oldSchema, newSchema, new ChangeTolerences() );
	}



  public SchemaChange( Schema oldSchema, Schema newSchema, ChangeTolerences tolerences ) {
    changes = new TableChangeList( oldSchema, newSchema, tolerences );
  }  
  
  /**
   * Only the SQLConnection constructor sets this, and the Connection constructor through it; diffs
   * built from two schemas always leave it false.
   */
  boolean referencesNeedUpgrade = false;
  
  public SchemaChange( SQLConnection oldConnection, Schema newSchema ) 
    throws SQLException
  {
    // The old side is read from the live database, and the tolerances come from that same
    // connection, so the comparison follows its settings.
    Schema oldSchema = new Schema( oldConnection );
    changes = new TableChangeList( oldSchema, newSchema, oldConnection.getChangeTolerences() );
    
    // Remember whether table references in key references need upgrade.
    referencesNeedUpgrade = oldConnection.referencesNeedUpgrade();
    
  }
  
  public SchemaChange( Connection connection, Schema newSchema )
  	throws SQLException 
  {
  	// Resolves the JDBC connection to its SQLConnection so the constructor above reads the
  	// database and sets the upgrade flag.
  	this( SQLConnectionManager.getSQLConnection(connection), newSchema );
  }


  public boolean anythingChanged() {
    return ((changes.getTableChanges().length > 0) || referencesNeedUpgrade);
  }

  /** Get all table change objects in this schema change */
  Change[] getTableChanges() { return changes.getTableChanges(); }

  /** Get all tables that are created in this schema change */
  public Table[] getNewTables() {
  	// Keeps only table creations; the result is a new array, empty when no table was added.
  	Change[] changes = getTableChanges();
  	List newTables = new ArrayList();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ] instanceof TableCreatedChange ) {
  			TableCreatedChange created = (TableCreatedChange)(changes[ i ]);
  			newTables.add( created.getTable() );
  		}
  	}
  	return (Table[])(newTables.toArray( new Table[ newTables.size() ] ));
  }

  /** Get all table alterations in this schema change */
  public TableAlteredChange[] getTableAlteredChanges() {
  	Change[] changes = getTableChanges();
  	List alteredTables = new ArrayList();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ] instanceof TableAlteredChange ) {
  			TableAlteredChange altered = (TableAlteredChange)(changes[ i ]);
  			alteredTables.add( altered );
  		}
  	}
  	TableAlteredChange[] result = new TableAlteredChange[ alteredTables.size() ];
  	return (TableAlteredChange[])(alteredTables.toArray( result ));
  }

  /** Get the table change object for a given table name, null if not found */
  public TableAlteredChange getTableAlteredChangeByNewName( String newTableName ) {
  	// Matches with plain equals on the new name, so this lookup is case-sensitive whatever the
  	// tolerances say, and created tables are never found here. A null name returns null.
  	TableAlteredChange[] changes = getTableAlteredChanges();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ].getNewName().equals( newTableName ) ) {
  			return (changes[ i ]);
  		}
  	}
  	return (null);
  }

  /** Get all tables that are dropped in this schema change */
  public Table[] getOldTables() {
  	Change[] changes = getTableChanges();
  	List oldTables = new ArrayList();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ] instanceof TableDroppedChange ) {
  			TableDroppedChange dropped = (TableDroppedChange)(changes[ i ]);
  			oldTables.add( dropped.getTable() );
  		}
  	}
  	return (Table[])(oldTables.toArray( new Table[ oldTables.size() ] ));
  }

  /** Get all original tables that this schema change table alters */
  public List getOldAlteredTables() {
  	// Returns a new mutable List rather than an array, unlike the getters above.
  	Change[] changes = getTableChanges();
  	List oldAlteredTables = new ArrayList();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ] instanceof TableAlteredChange ) {
  			TableAlteredChange altered = (TableAlteredChange)(changes[ i ]);
  			oldAlteredTables.add( altered.getOldTable() );
  		}
  	}
  	return (oldAlteredTables);
  }

  /** Get all newly defined tables that this schema change table alters */
  public List getNewAlteredTables() {
  	Change[] changes = getTableChanges();
  	List newAlteredTables = new ArrayList();
  	for( int i = 0; i < changes.length; i++ ) {
  		if( changes[ i ] instanceof TableAlteredChange ) {
  			TableAlteredChange altered = (TableAlteredChange)(changes[ i ]);
  			newAlteredTables.add( altered.getNewTable() );
  		}
  	}
  	return (newAlteredTables);
  }

  public static final String schemaChangeDTDSystemIdentifier = "http://www.vendor.example/dtd/sql-schema-change-1-0.dtd";


  /** Write out an XML representation of the difference between two schemas.
   */
  public void writeXML( OutputStream out ) throws IOException {
    // The stream is not closed here; the flush at the end of writeXML(PrintWriter) is what pushes
    // the text through to out, and closing out is left to the caller.
    PrintWriter pout = new PrintWriter( out );
    writeXML( pout );
  }//writeXML( OutputStream )


  /** Write out an XML representation of the difference between two schemas.
   */
  public void writeXML( PrintWriter out ) throws IOException {
    out.println( "<?xml version=\"1.0\" ?>" );
    out.println( "<!DOCTYPE schema-change SYSTEM \"" + schemaChangeDTDSystemIdentifier + "\" >" );
    writeXMLFragment( out, "" );
    out.flush();
  }//writeXML( PrintWriter )


  /**
   * Writes no XML declaration, so it can be embedded in a larger document. The prefix indents only
   * the wrapper tags, and the table changes get the same prefix, not a deeper one.
   */
  public void writeXMLFragment( PrintWriter out, String prefix ) throws IOException {
    out.println( prefix + "<schema-change>" );
    changes.writeXMLFragment( out, prefix );
    out.println( prefix + "</schema-change>" );
  }//writeXMLFragment( .. )

  public boolean referencesNeedUpgrade() {
    return referencesNeedUpgrade;
  }
  
  

  /** Creates a change list for tables.
   */
  static class TableChangeList
    extends ChangeList
  {
    Schema oldSchema;
    Schema newSchema;
    ChangeTolerences tolerences;


    TableChangeList( Schema oldSchema, Schema newSchema, ChangeTolerences tolerences ) {
      this.oldSchema = oldSchema;
      this.newSchema = newSchema;
      this.tolerences = tolerences;
    }//constructor


    /**
     * A two-argument overload, not Object.equals. It decides whether two same-named tables match
     * under the tolerances, so differences the tolerances ignore do not count.
     */
    protected boolean equals( Object oldItem, Object newItem ) {
      Table oldTable = (Table)oldItem;
      Table newTable = (Table)newItem;
      return oldTable.similar( newTable, tolerences );
    }//equals( Object )


    protected Iterator getOldItems() {
      return Arrays.asList( oldSchema.getTables() ).iterator();
    }//getOldItems()


    protected Iterator getNewItems() {
      return Arrays.asList( newSchema.getTables() ).iterator();
    }//getNewItems()


    /**
     * Tables are paired by name alone, through Schema.getTable.
     */
    protected Object findSameOldItem( Object newItem ) {
      Table newTable = (Table)newItem;
      return oldSchema.getTable( newTable.getName() );
    }//findSameOldItem( Object )

    
    protected Object findSameNewItem( Object oldItem ) {
      Table oldTable = (Table)oldItem;
      return newSchema.getTable( oldTable.getName() );
    }//findSameNewItem


    protected AddedChange makeAddedChange( Object newItem ) {
      return new TableCreatedChange( (Table)newItem );
    }//makeAddedChange( Object )


    protected DroppedChange makeDroppedChange( Object oldItem ) {
      return new TableDroppedChange( (Table)oldItem );
    }//makeDroppedChange( Object )


    protected Change makeAlteredChange( Object oldItem, Object newItem ) {
      return new TableAlteredChange( (Table)oldItem, (Table)newItem, tolerences );
    }//makeAlteredChange( Object, Object )


    /** Returns the list of changes as an array of Change objects */
    Change[] getTableChanges() {
      // Copies into a new array on each call, so callers may change the result without touching
      // the list.
      List diffs = getChanges();
      Change[] result = new Change[ diffs.size() ];
      return (Change[])(diffs.toArray( result ));
    }//getTableChanges()

  }//class TableChangeList
  
  
}//class SchemaChange
