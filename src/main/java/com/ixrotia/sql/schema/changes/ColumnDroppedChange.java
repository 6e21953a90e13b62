/*
 * Records a column present only in the older schema, returning it as the dropped item and writing
 * it inside a column-dropped XML element.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Column;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a dropped table column.
 */
public class ColumnDroppedChange implements DroppedChange
{

    protected Column oldColumn;

    public ColumnDroppedChange(Column oldColumn) { this.oldColumn = oldColumn; }

    public Column getColumn() { return oldColumn; }

// Implement DroppedChange

    public Object getOldItem() { return getColumn(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        // No newline follows the opening tag, so the column's XML starts on the same line.
        out.print(prefix+"<column-dropped>");
        out.write(oldColumn.getXML());
        out.print("</column-dropped>\n");
    }

}
