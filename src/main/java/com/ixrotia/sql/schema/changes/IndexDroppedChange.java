package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Index;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A change that represents an index that is no longer present in the newer
 * schema as compared to an older one.
 */
public class IndexDroppedChange implements DroppedChange
{

    protected Index oldIndex;

    public IndexDroppedChange(Index oldIndex) { this.oldIndex = oldIndex; }

    public Index getIndex() { return oldIndex; }


// Implement DroppedChange

    public Object getOldItem() { return getIndex(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        out.println(prefix+"<index-dropped>");
        out.println(prefix+" "+oldIndex.getXML(false));
        out.println(prefix+"</index-dropped>");
    }

}
