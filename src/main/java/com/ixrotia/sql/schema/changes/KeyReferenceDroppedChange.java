package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.KeyReference;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a key reference that did exist in the
 * older schema but no longer exists in the newer schema.
 */
public class KeyReferenceDroppedChange implements DroppedChange
{

    protected KeyReference oldKeyReference;

    public KeyReferenceDroppedChange(KeyReference oldKeyReference) { this.oldKeyReference = oldKeyReference; }

    public KeyReference getKeyReference() { return oldKeyReference; }

// Implement DroppedChange

    public Object getOldItem() { return getKeyReference(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        out.println(prefix+"<key-ref-dropped>");
        out.println(prefix+" "+oldKeyReference.getXML());
        out.println(prefix+"</key-ref-dropped>");
    }

}
