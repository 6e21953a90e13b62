/*
 * Holds the switches that decide which differences between an older and a newer schema object
 * count as real changes, plus an optional database connection. The altered-change classes read
 * these getters when they compare names, types and sizes, so a setter only affects comparisons
 * made after it is called.
 */
package com.ixrotia.sql.schema.changes;

import com.ixrotia.sql.SQLConnection;

/**
 * Represents a set of tolerences for differences between schemas,
 * such as case-sensitivity, that might not represent a real difference.
 */
public class ChangeTolerences
{

    /**
     * By default table and index names compare case-sensitively while column names do not, so
     * columns named "Id" and "ID" are treated as the same name.
     */
    private boolean caseSensitiveTableNames = true;
    private boolean caseSensitiveColumnNames = false;
    private boolean caseSensitiveIndexNames = true;

    /**
     * The ignore switches start off, so a fresh instance reports these differences.
     */
    private boolean ignoreNumberTypeChanges = false;
    private boolean ignoreColumnDefaults = false;
    private boolean ignoreColumnNulls = false;

    private boolean ignoreIndexes = false;
    private boolean ignoreIndexOrder = false;

    /**
     * Unlike the other ignore switches, index name length and LOB size changes start out ignored.
     */
    private boolean ignoreIndexNameLength = true;

    private boolean ignoreKeyReferences = false;
    private boolean ignoreKeyReferenceOrder = false;

    private boolean ignoreSizeChangeOnLOB = true;

    /**
     * Stays null when the no-argument constructor is used, and getSQLConnection then returns null.
     */
    private SQLConnection connection;

    public ChangeTolerences() { }
    public ChangeTolerences(SQLConnection connection) { this.connection = connection; }

    public SQLConnection getSQLConnection()
    {
        return connection;
    }

    public boolean getCaseSensitiveTableNames()
    {
        return caseSensitiveTableNames;
    }

    public void setCaseSensitiveTableNames(boolean value)
    {
        caseSensitiveTableNames = value;
    }

    public boolean getCaseSensitiveColumnNames()
    {
        return caseSensitiveColumnNames;
    }

    public void setCaseSensitiveColumnNames(boolean value)
    {
        caseSensitiveColumnNames = value;
    }

    public boolean getCaseSensitiveIndexNames()
    {
        return caseSensitiveIndexNames;
    }

    public void setCaseSensitiveIndexNames(boolean value)
    {
        caseSensitiveIndexNames = value;
    }

    public boolean getIgnoreNumberTypeChanges()
    {
        return ignoreNumberTypeChanges;
    }

    public void setIgnoreNumberTypeChanges(boolean value)
    {
        ignoreNumberTypeChanges = value;
    }

    public boolean getIgnoreColumnDefaults()
    {
        return ignoreColumnDefaults;
    }

    public void setIgnoreColumnDefaults(boolean value)
    {
        ignoreColumnDefaults = value;
    }

    public boolean getIgnoreColumnNulls()
    {
        return ignoreColumnNulls;
    }

    public void setIgnoreColumnNulls(boolean value)
    {
        ignoreColumnNulls = value;
    }

    public boolean getIgnoreIndexes()
    {
        return ignoreIndexes;
    }

    public void setIgnoreIndexes(boolean value)
    {
        ignoreIndexes = value;
    }

    public boolean getIgnoreIndexOrder()
    {
        return ignoreIndexOrder;
    }

    public void setIgnoreIndexOrder(boolean value)
    {
        ignoreIndexOrder = value;
    }

    public boolean getIgnoreIndexNameLength()
    {
        return ignoreIndexNameLength;
    }

    public void setIgnoreIndexNameLength(boolean value)
    {
        ignoreIndexNameLength = value;
    }

    public boolean getIgnoreKeyReferences()
    {
        return ignoreKeyReferences;
    }

    public void setIgnoreKeyReferences(boolean value)
    {
        ignoreKeyReferences = value;
    }

    public void setIgnoreKeyReferenceOrder(boolean value)
    {
        ignoreKeyReferenceOrder = value;
    }

    public boolean getIgnoreKeyReferenceOrder()
    {
        return ignoreKeyReferenceOrder;
    }

    public void setIgnoreSizeChangeOnLOB(boolean value)
    {
        ignoreSizeChangeOnLOB = value;
    }

    public boolean getIgnoreSizeChangeOnLOB()
    {
        return ignoreSizeChangeOnLOB;
    }

    /**
     * One shared instance built with the default settings; because the setters change it in place,
     * a change made by one caller is seen by every other caller that fetches it here.
     */
    private static ChangeTolerences strictTolerences = new ChangeTolerences();

    /**
     * Returns the same object on every call, not a new one.
     */
    public static ChangeTolerences getStrictTolerences()
    {
        return strictTolerences;
    }

}
