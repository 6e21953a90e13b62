package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Table;

import java.io.IOException;
import java.io.PrintWriter;

public class TableDroppedChange
  implements DroppedChange
{
  protected Table oldTable;

  public TableDroppedChange( Table oldTable ) {
    this.oldTable = oldTable;
  }

  /** Return the table affected by this change, in this case the table dropped */
  public Table getTable() { return oldTable; }

  public Object getOldItem() { return getTable(); }

  public void writeXMLFragment( PrintWriter out, String prefix )
    throws IOException
  {
    out.println( prefix + "<table-dropped>" );
    // The table XML is written as-is, without the prefix, and the closing tag is not indented, so
    // only the opening tag follows the prefix.
    out.write( oldTable.getXML() );
    out.println( "</table-dropped>" );
  }
}//class TableDroppedChange
