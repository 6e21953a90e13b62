package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.KeyReference;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a key reference that did not exist in the older
 * schema but does exist in the newer schema.
 */
public class KeyReferenceCreatedChange implements AddedChange
{

    protected KeyReference newRef;

    public KeyReferenceCreatedChange(KeyReference newRef) { this.newRef = newRef; }

    public KeyReference getKeyReference() { return newRef; }

// Implement AddedChange

    public Object getNewItem() { return getKeyReference(); }

// Implement Change

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        out.println(prefix+"<key-ref-created>");
        out.write(newRef.getXML());
        out.println("</key-ref-created>");
    }

}
