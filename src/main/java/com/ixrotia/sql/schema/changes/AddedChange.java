package com.ixrotia.sql.schema.changes;

/**
 * Interface for a change that represents the addition of an object to the
 * newer schema.
 */
public interface AddedChange extends Change
{

    /**
     * Returns the object that was added.
     */
    public Object getNewItem();

}
