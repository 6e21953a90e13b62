package com.ixrotia.lock;

import com.ixrotia.lock.internal.LockManagerImpl;
import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * A <code> LockManager</code> gives access to locks on resources held by owners.
 * This is a singleton class; each call is delegated to LockManagerImpl.
 */
public final class LockManager
{
    /**
     * Built when the class loads. The constructor does a naming lookup, so a failed lookup there
     * surfaces as ExceptionInInitializerError rather than as IllegalStateException.
     */
    private static LockManager instance = new LockManager();
    private LockManagerImpl internalLockManager; 


    /**
     * Returns a singleton instance of the lock manager implementation
     * @return a LockManager implementation
     */
    public static LockManager getInstance()
    {
        return instance;
    }


    private LockManager() {
        internalLockManager = LockManagerImpl.getInstance();        
    }

    
    /**
     * Acquires a lock on a resource for a particular owner
     * @param resource The UIUID resource on which lock is acquired
     * @param owner The UIUID owner for which lock is acquired
     * @return the lock if it was acquired, or null if the resource is locked by another owner.
     * @throws com.ixrotia.lock.LockException
     */
    public Lock acquire(UniquelyIdentifiable resource, UniquelyIdentifiable owner) 
        throws LockException {
            // A repeat acquire by the same owner returns the existing lock with its original date.
            return internalLockManager.acquire(resource,owner);
        }


    /**
     * Returns the lock on a resource.
     * @param resourceUID The UIUID resource on which lock is acquired
     * @return the lock on the resource if it exists, otherwise null.
     * @throws com.ixrotia.lock.LockException
     */
    public Lock getLock(String resourceUID) 
        throws LockException {
            // Reads through the lock cache, so the result can be up to one cache entry old.
            return internalLockManager.getLock(resourceUID);
        }


}
