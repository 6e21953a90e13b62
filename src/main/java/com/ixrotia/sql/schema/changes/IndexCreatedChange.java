package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Index;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents an index that was not present in the older
 * set of indexes but was present in the newer set.
 */
public class IndexCreatedChange implements AddedChange
{

    protected Index newIndex;

    public IndexCreatedChange(Index newIndex) { this.newIndex = newIndex; }

    public Index getIndex() { return newIndex; }

// Implement AddedChange

    public Object getNewItem() { return getIndex(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        out.println(prefix+"<index-created>");
        out.println(prefix+" "+newIndex.getXML(false));
        out.println(prefix+"</index-created>");
    }

}
