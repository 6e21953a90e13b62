/*
 * Compares the names of an older and a newer key reference and writes a key-ref-altered element
 * with no child elements, using either the renamed or the single-name form.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.KeyReference;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a changed key reference.
 */
public class KeyReferenceAlteredChange implements Change
{

    protected KeyReference oldKeyReference;
    protected KeyReference newKeyReference;
    protected ChangeTolerences tolerences;

    public KeyReferenceAlteredChange(KeyReference oldKeyReference, KeyReference newKeyReference, ChangeTolerences tolerences)
    {
        this.oldKeyReference = oldKeyReference;
        this.newKeyReference = newKeyReference;
        this.tolerences = tolerences;
    }

    /**
     * Case folding is governed by the index-name setting, so with the default case-sensitive index
     * names, "fk_a" and "FK_A" report a rename.
     */
    public boolean nameChanged()
    {
        String oldName = getOldName();
        String newName = getNewName();
        if (!tolerences.getCaseSensitiveIndexNames())
        {
            oldName = oldName.toUpperCase();
            newName = newName.toUpperCase();
        }
        return !oldName.equals(newName);
    }

    public String getOldName() { return oldKeyReference.getName(); }
    public String getNewName() { return newKeyReference.getName(); }

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        // When the names match under that rule, only the new reference's name is written.
        if (nameChanged())
        {
            out.print(prefix+"<key-ref-altered"
                           +" old-name=\""+oldKeyReference.getName()+"\""
                           +" new-name=\""+newKeyReference.getName()+"\""
                           +">\n");
        }
        else
        {
            out.print(prefix+"<key-ref-altered name=\""+newKeyReference.getName()+"\">\n");
        }

        out.print(prefix+"</key-ref-altered>\n");
    }

}
