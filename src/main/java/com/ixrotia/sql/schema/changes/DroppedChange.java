package com.ixrotia.sql.schema.changes;

/**
 * Interface for a Change subclass that represents the deletion of an object.
 */
public interface DroppedChange extends Change
{

    /**
     * Returns the object that was dropped.
     */
    public Object getOldItem();

}
