/*
 * Compares an older and a newer version of one index by name, column list and uniqueness under the
 * given tolerances. It writes an index-altered XML element holding an empty marker element for
 * each aspect that changed.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Index;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Represents changed table index.
 */
public class IndexAlteredChange implements Change
{

    protected Index oldIndex;
    protected Index newIndex;
    protected ChangeTolerences tolerences;

    public IndexAlteredChange(Index oldIndex, Index newIndex, ChangeTolerences tolerences)
    {
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.tolerences = tolerences;
    }

    /**
     * Index names compare case-sensitively by default; only when that tolerance is off are both
     * names upper-cased first.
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

    /**
     * Arrays.equals compares element by element, so the lists must match in length and order:
     * columns (A, B) against (B, A) count as changed. Case folding here follows the column-name
     * setting, not the index-name one.
     */
    public boolean columnsChanged()
    {
        if (tolerences.getCaseSensitiveColumnNames())
            return !Arrays.equals(oldIndex.getColumnNames(), newIndex.getColumnNames());
        else
            return !Arrays.equals(oldIndex.getUpperCaseColumnNames(), newIndex.getUpperCaseColumnNames());
    }

    public boolean uniquenessChanged()
    {
        return oldIndex.isUnique() != newIndex.isUnique();
    }

    public String getOldName() { return oldIndex.getName(); }
    public String getNewName() { return newIndex.getName(); }

    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        if (nameChanged())
        {
            out.print(prefix+"<index-altered"
                           +" old-name=\""+oldIndex.getName()+"\""
                           +" new-name=\""+newIndex.getName()+"\""
                           +">\n");
        }
        else
        {
            out.print(prefix+"<index-altered name=\""+newIndex.getName()+"\">\n");
        }

        // These markers carry no old or new values, unlike the child elements written for columns.
        if (columnsChanged())
            out.print(prefix+" <index-columns-altered/>\n");
        if (uniquenessChanged())
            out.print(prefix+" <index-uniqueness-altered/>\n");

        out.print(prefix+"</index-altered>\n");
    }

}
