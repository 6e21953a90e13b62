/*
 * Holds a lock handed out by the lock manager: resource UID, owner UID, lock time, and the manager
 * that releases it. Releasing checks the caller's claimed owner and then forwards to the manager
 * at most once per successful call, and identity is the resource and owner pair.
 */
package com.ixrotia.lock.internal;

import com.ixrotia.lock.Lock;
import com.ixrotia.lock.LockException;

import java.util.Date;

/**
 * Class that represents a lock
 */
class LockImpl implements Lock
{
    private Date  lockedDate;
    private String ownerUID;
    private String resourceUID;
    /**
     * Every field is null here, including the manager.
     */
    static LockImpl NULL_LOCK = new LockImpl(null, null, null, null);
    
    private LockManagerImpl lockManager;

    /**
     * Written only inside the synchronized block of release.
     */
    private volatile boolean released;


    LockImpl(LockManagerImpl manager, String resourceUID, String ownerUID, Date lockedDate) {
        this.lockManager = manager;
        this.lockedDate = lockedDate;
        this.resourceUID = resourceUID;
        this.ownerUID = ownerUID;
    }


    public Date getLockedDate () {
        return lockedDate;
    }


    public String getOwnerUID() {
        return ownerUID;
    }


    public String getResourceUID() {
        return resourceUID;
    }

    
    /**
     * Only a matching owner UID may release; any other value, including null, throws
     * LockException.
     */
    public void release(String assumedOwnerUID) throws LockException {
        if(this.getOwnerUID().equals(assumedOwnerUID)) {
            synchronized (this) {
                // The check runs under the monitor, so concurrent callers on the same instance
                // send at most one successful release to the manager.
                if (released) {
                    return;
                }
                this.lockManager.release(getResourceUID());
                // Set only after the manager returns, so if its release throws, the flag stays
                // false and a later call tries again.
                released = true;
            }
        } else {
            throw new LockException("Assumed owner does not match the actually owner of this lock.");
        }
    }


    public boolean equals(Object obj)
    {
        if (!(obj instanceof LockImpl)) return false;
        LockImpl impl = (LockImpl)obj;

        // The lock date and manager are ignored, so two reads of the same row compare equal.
        return impl.getResourceUID().equals(getResourceUID())
            && impl.getOwnerUID().equals(getOwnerUID());
    }

    
    public int hashCode()
    {
        // The hash is the concatenated UIDs, for example resource "r1" and owner "o1" hash "r1o1",
        // which keeps equal locks at equal hashes.
        return new StringBuffer().append(getResourceUID()).append(getOwnerUID()).toString().hashCode();
    }


    public String toString()
    {
        String SEP = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        buf.append("Resource UID:").append(getResourceUID()).append(SEP);
        buf.append("Owner UID:").append(getOwnerUID()).append(SEP);
        buf.append("Locked Date:").append(getLockedDate()).append(SEP);
        return buf.toString();
    }

}
