package com.ixrotia.lock;

import java.util.Date;

/**
 * A <code>Lock</code> represents a lock on resource and owned by owner
 */

public interface Lock
{
    /**
     * Returns the date the lock was created on
     * 
     * @return Date
     */
    public Date getLockedDate();


    /**
     * Returns the UID of the Owner
     * 
     * @return String
     */
    public String getOwnerUID();


    /**
     * Returns the UID of the Resource
     * 
     * @return String
     */
    public String getResourceUID();


    /**
     * Release the Lock
     *
     * @param assumedOwnerUID the UID the caller expects to own the lock; must match the actual owner.
     * @throws LockException
     */
    public void release(String assumedOwnerUID) throws LockException;
}
