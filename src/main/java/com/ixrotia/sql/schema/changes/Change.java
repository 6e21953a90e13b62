package com.ixrotia.sql.schema.changes;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Interface that represents a change of some type between two SQL objects.
 */
public interface Change
{

    /**
     * Writes an XML representation of this change into a printwriter.
     * <p>
     * A simple implementation of this method would be to have an inner change
     * class provide its own implementation, like this:<p>
     * <code>
     *      public void writeXMLFragment(PrintWriter out, String prefix)
     *      {
     *          out.print(prefix + "<myinner-change>\n");
     *          super.writeXMLFragment(out, prefix);
     *          out.print(prefix + "</myinner-change>\n");
     *      }<p>
     * </code>
     * Then inner classes would have to do the same.
     *
     * @param out XML will be written into this writer
     * @param prefix A string of whitespace used to indent the written XML
     */
    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException;

}
