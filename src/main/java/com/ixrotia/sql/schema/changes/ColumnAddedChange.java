/*
 * Records a column present only in the newer schema, exposing it as the added item and writing it
 * inside a column-added XML element.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Column;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents an added table column.
 */
public class ColumnAddedChange implements AddedChange
{

    protected Column newColumn;

    public ColumnAddedChange(Column newColumn) { this.newColumn = newColumn; }

    public Column getColumn() { return newColumn; }


// Implement AddedChange

    public Object getNewItem() { return getColumn(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        // The opening tag ends without a newline, so the column's XML follows on the same line.
        out.print(prefix+"<column-added>");
        out.write(newColumn.getXML());
        out.print("</column-added>\n");
    }

}
