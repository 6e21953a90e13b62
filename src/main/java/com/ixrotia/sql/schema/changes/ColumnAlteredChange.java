/*
 * Compares an older and a newer version of the same column one attribute at a time, with each
 * check method answering whether one aspect differs under the given tolerances. writeXMLFragment
 * runs these checks in a fixed order and emits a column-altered element with one child element per
 * changed aspect, so an element with no children means the pair differed in nothing these checks
 * look at.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.schema.Column;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Represents a changed table column.
 */
public class ColumnAlteredChange implements Change
{

    protected Column oldColumn;
    protected Column newColumn;
    protected ChangeTolerences tolerences;

    public ColumnAlteredChange(Column oldColumn, Column newColumn, ChangeTolerences tolerences)
    {
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
        this.tolerences = tolerences;
    }

    /**
     * When column names are case-insensitive, as by default, both names are upper-cased first, so
     * "userId" and "USERID" report no change.
     */
    public boolean nameChanged()
    {
        String oldName = getOldName();
        String newName = getNewName();
        if (!tolerences.getCaseSensitiveColumnNames())
        {
            oldName = oldName.toUpperCase();
            newName = newName.toUpperCase();
        }
        return !oldName.equals(newName);
    }

    public String getOldName() { return oldColumn.getName(); }
    public String getNewName() { return newColumn.getName(); }

    public boolean typeChanged()
    {
        // differences between two number types may be tolerated
        if (tolerences.getIgnoreNumberTypeChanges()
            && oldColumn.getType().isNumberType() && newColumn.getType().isNumberType())
            return false;
        // Otherwise equality is decided by the type objects' own equals.
        return !oldColumn.getType().equals(newColumn.getType());
    }

    /**
     * Shares the number-type rule with typeChanged, so with that tolerance on, two number columns
     * never report a size change; sizes 10 and 20 give false.
     */
    public boolean sizeChanged()
    {
        // differences between two number types may be tolerated
        if (tolerences.getIgnoreNumberTypeChanges()
            && oldColumn.getType().isNumberType() && newColumn.getType().isNumberType())
            return false;
        return oldColumn.getSize() != newColumn.getSize();
    }

    /**
     * A null default counts as a value of its own: null to null is unchanged, null to "0" or "0"
     * to null is changed, and two non-null defaults compare exactly, case included.
     */
    public boolean defaultChanged()
    {
        String oldDefault = oldColumn.getDefault();
        String newDefault = newColumn.getDefault();
        if (oldDefault == null)
        {
            return newDefault != null;
        }
        else
        {
            return !oldDefault.equals(newDefault);
        }
    }

    public boolean noNullsChanged()
    {
        return oldColumn.noNulls() != newColumn.noNulls();
    }

    public boolean autoIncrementChanged()
    {
        return oldColumn.isAutoIncrement() != newColumn.isAutoIncrement();
    }

    /**
     * Chooses between a renamed form with old-name and new-name attributes and a single name
     * attribute taken from the new column.
     */
    public void writeXMLFragment(PrintWriter out, String prefix)
        throws IOException
    {
        if (nameChanged())
        {
            out.print(prefix+"<column-altered"
                           +" old-name=\""+oldColumn.getName()+"\""
                           +" new-name=\""+newColumn.getName()+"\""
                           +">\n");
        }
        else
        {
            out.print(prefix+"<column-altered name=\""+newColumn.getName()+"\">\n");
        }

        if (typeChanged())
        {
            out.print(prefix+" <column-type-changed"
                           +" old=\""+oldColumn.getType()+"\""
                           +" new=\""+newColumn.getType()+"\""
                           +"/>\n");
        }

        if (sizeChanged())
        {
            out.print(prefix+" <column-size-changed"
                           +" old=\""+oldColumn.getSize()+"\""
                           +" new=\""+newColumn.getSize()+"\""
                           +"/>\n");
        }

        if (defaultChanged())
        {
            out.print(prefix+" <column-default-changed");
            // Each side's default is written only when it is non-null, so a default that was
            // removed appears with just an old attribute.
            if (oldColumn.getDefault() != null)
                out.print(" old=\""+oldColumn.getDefault()+"\"");
            if (newColumn.getDefault() != null)
                out.print(" new=\""+newColumn.getDefault()+"\"");
            out.print("/>\n");
        }

        // Both flags are spelled out as the words true or false.
        if (noNullsChanged())
        {
            out.print(prefix+" <column-no-nulls-changed"
                           +" old=\""+(oldColumn.noNulls() ? "true" : "false")+"\""
                           +" new=\""+(newColumn.noNulls() ? "true" : "false")+"\""
                           +"/>\n");
        }

        if (autoIncrementChanged())
        {
            out.print(prefix+" <column-autoincrement-changed"
                           +" old=\""+(oldColumn.isAutoIncrement() ? "true" : "false")+"\""
                           +" new=\""+(newColumn.isAutoIncrement() ? "true" : "false")+"\""
                           +"/>\n");
        }

        out.print(prefix+"</column-altered>\n");
    }

    public Column getOldColumn() { return oldColumn; }
    public Column getNewColumn() { return newColumn; }

}
