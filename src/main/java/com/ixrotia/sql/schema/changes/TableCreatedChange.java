package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Table;

import java.io.IOException;
import java.io.PrintWriter;

public class TableCreatedChange
  implements AddedChange
{
  protected Table newTable;

  public TableCreatedChange( Table newTable ) {
    this.newTable = newTable;
  }

  /** Return the table affected by this change, in this case the newly created table */
  public Table getTable() { return newTable; }

  public Object getNewItem() { return getTable(); }

  public void writeXMLFragment( PrintWriter out, String prefix )
    throws IOException
  {
    out.println( prefix + "<table-created>" );
    // The table XML is written as-is, without the prefix, and the closing tag is not indented, so
    // only the opening tag follows the prefix.
    out.write( newTable.getXML() );
    out.println( "</table-created>" );
  }
}//class TableCreatedChange
