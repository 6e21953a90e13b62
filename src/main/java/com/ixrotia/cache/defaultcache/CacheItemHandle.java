/*
 * Keeps one cache entry: its key, the in-memory item or a vault key pointing at stored content,
 * and the timestamps used for expiry and passivation. The flag passified records that the content
 * lives in a vault rather than in the item field; get reloads it and passify writes it out and
 * drops the memory copy. Each change to item is paired with incrementSize or decrementSize on the
 * containing set, and vault writes in clustered schemes are followed by a broadcast so other nodes
 * drop stale copies. Mutations run under the handle's write lock, often re-checking a flag after
 * acquiring it because the first check ran unlocked.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheSchemeIncompatibleException;
import com.ixrotia.common.internal.ReadWriteLock;
import com.ixrotia.common.internal.Sync;
import com.ixrotia.common.internal.locks.AbstractSync;
import com.ixrotia.common.internal.locks.MultiAccessSync;
import com.ixrotia.common.internal.locks.ReentrantSingleAccessDominantSync;

import java.io.Serializable;

class CacheItemHandle
{
    /**
     * Pairs two syncs into one read/write lock; the read lock is constructed with a reference to
     * the write lock rather than standing alone.
     */
    private class SpecialistReadWriteLock implements ReadWriteLock
    {
        private AbstractSync readLock;
        private AbstractSync writeLock;

        SpecialistReadWriteLock()
        {
            writeLock = new ReentrantSingleAccessDominantSync();
            readLock = new MultiAccessSync(writeLock);
        }

        public Sync readLock()
        {
            return readLock;
        }

        public Sync writeLock()
        {
            return writeLock;
        }
    }

    /**
     * Sentinel returned by getMemoryFootprint when the item's size cannot be estimated;
     * Integer.MIN_VALUE cannot collide with a real estimate from either branch of
     * estimateFootprint.
     */
    public final static int FOOTPRINT_UNKNOWN = Integer.MIN_VALUE;

    private CacheItemHandleSet containingSet;
    private CacheItemKey cacheKey;
    private Object item;
    private Object extraParams;
    /**
     * Null when the content is held only in memory; local schemes delete and null it as soon as
     * memory becomes the owner of the content.
     */
    private VaultKey vaultKey;
    private long lastAccessedTime;
    private long lastStoredTime;
    /**
     * Pulse at which lastStoredTime was last set, so getLastStoredTime can skip re-reading the
     * cluster vault's modification time within the same pulse.
     */
    private long lastCheckedModificationTime;
    private long expirationPeriod;
    /**
     * Pulse at or after which passify may move the item out of memory; recomputed on every access.
     */
    private long passivationTime;
    private boolean expired = false;
    /**
     * True when the content must be loaded from the vault key before it can be returned.
     */
    private boolean passified = false;
    /**
     * Guards against queuing this handle twice for passivation; cleared by passify when the handle
     * leaves the queue.
     */
    private boolean inPassificationQueue = false;
    private boolean inExpirationBucket = false;
    private boolean isTransactional = false;
    private boolean isClustered = false;
    private int estimatedMemoryFootprint = FOOTPRINT_UNKNOWN;

    public final ReadWriteLock lock = new SpecialistReadWriteLock();

    /**
     * Clustered handles always start passified because their content is in the shared vault; the
     * transactional check must precede the timestamp choice because transactional keys never take
     * their stored time from the vault.
     */
    CacheItemHandle(CacheItemHandleSet _set, CacheItemKey _cacheKey, Object _extraParams, long expirationPeriod)
    {
        containingSet = _set;
        this.cacheKey = _cacheKey;
        extraParams = _extraParams;
        this.expirationPeriod = expirationPeriod;


        if (_set.isClusteredScheme())
        {
            passified = true;
            isClustered = true;
            // The cluster vault is expected to hand back a DistributedVaultKey here; a
            // TransactionalVaultKey is treated as a subtype of it.
            DistributedVaultKey distributedVaultKey = (DistributedVaultKey) _set.getClusterVault().getNewKey(_set, _cacheKey, this);
            vaultKey = distributedVaultKey;

            if (vaultKey instanceof TransactionalVaultKey)
            {
                isTransactional = true;
            }

            if (isTransactional)
            {
                setLastStoredTime(_set.getCacheService().getCurrentPulse());
            } else if (distributedVaultKey.exists())
            {
                setLastStoredTime(distributedVaultKey.lastModified());
            } else
            {
                setLastStoredTime(_set.getCacheService().getCurrentPulse());
            }
        } else
        {
            // Non-clustered handles start passified only when the scheme keeps nothing in memory.
            passified = !_set.isMemoryScheme();
            setLastStoredTime(_set.getCacheService().getCurrentPulse());
        }
        setLastAccessedTime(_set.getCacheService().getCurrentPulse());
    }


    /**
     * Add this handle to the expiration queue, once
     */
    void addToExpirationBucket()
    {
        // Unlocked check avoids taking the write lock on the common already-queued path; the
        // second check under the lock stops two threads from both adding the handle. If
        // interrupted while waiting, the handle is not queued.
        if (!inExpirationBucket)
        {
            try
            {
                lock.writeLock().acquire();
                try
                {
                    if (!inExpirationBucket)
                    {
                        containingSet.getExpirationQueue().addToExpirationBucket(this);
                        // Queuing revives the handle: expired is reset so get and put stop
                        // throwing AlreadyExpiredException.
                        expired = false;
                        inExpirationBucket = true;
                    }
                } finally
                {
                    lock.writeLock().release();
                }
            } catch (InterruptedException ie)
            {
            }
        }
    }


    private void updateAccess()
    {
        lastAccessedTime = containingSet.getCacheService().getCurrentPulse();
        // Long.MAX_VALUE means passivation is off; skipping the sum also avoids overflow. Example:
        // pulse 1000 with period 300 gives passivationTime 1300.
        if (containingSet.getPassivationPeriod() != Long.MAX_VALUE)
        {
            passivationTime = lastAccessedTime + containingSet.getPassivationPeriod();
        }
    }


    /**
     * Estimates the memory footprint of the held item
     */
    private void estimateFootprint()
    {
        if (item instanceof String)
        {
            // Example: the three-character string "abc" gives 2 + 3 * 4 = 14.
            estimatedMemoryFootprint = 2 + ((String) item).length() * 4;
        } else if (item instanceof ResourceMeasureable)
        {
            estimatedMemoryFootprint = ((ResourceMeasureable) item).memoryFootprint();
        } else
        {
            estimatedMemoryFootprint = FOOTPRINT_UNKNOWN;
        }
    }

    // ---------------------- Getter Methods ------------------------

    public CacheItemKey getCacheKey()
    {
        return cacheKey;
    }

    public CacheItemHandleSet getContainingSet()
    {
        return containingSet;
    }

    /**
     * user must have lock
     *
     */
    public long getLastAccessedTime()
    {
        return lastAccessedTime;
    }

    /**
     * objects must not be synchronized
     *
     */
    public void setLastAccessedTime(long time)
    {
        lastAccessedTime = time;
    }

    /**
     * user must have a lock
     *
     */
    public long getLastStoredTime()
    {
        // Only clustered, non-transactional handles consult the vault, and only when the last
        // check was in an earlier pulse.
        if (vaultKey != null && isClustered && !isTransactional && lastCheckedModificationTime < containingSet.getCacheService().getCurrentPulse())
        {
            long lastTime = ((DistributedVaultKey) vaultKey).lastModified();
            if (lastStoredTime < lastTime)
            {
                // Another node stored a newer value, so the memory copy is dropped and the newer
                // time adopted; setLastStoredTime then stamps the check pulse, so no re-read
                // happens until the pulse advances. When the vault is not newer, the check pulse
                // is not updated.
                clear();
                setLastStoredTime(lastTime);
            }
        }
        return lastStoredTime;
    }

    /**
     * objects must not be synchronized
     *
     */
    public void setLastStoredTime(long time)
    {
        lastStoredTime = time;
        lastCheckedModificationTime = containingSet.getCacheService().getCurrentPulse();
    }

    /**
   * user must have a read or write lock
   *
   */
    public long getExpirationTime()
    {
        // Expiry counts either from the last access or from the last store, depending on the set's
        // attributes. Example: stored at 500 with period 200 gives 700. The stored-time branch
        // goes through getLastStoredTime and so may clear a stale clustered copy as a side effect.
        if (expired || containingSet.destroyed)
        {
            return 0; // older than all others, so will be reported ASAP
        } else if (containingSet.getAttributes().isExpirationSinceLastAccessed())
        {
            return lastAccessedTime + expirationPeriod;
        } else
        {
            return getLastStoredTime() + expirationPeriod;
        }
    }

    /**
     * This is the user set expiration period.  It marks how long they would like the cache
     * to keep the object.
     *
     */
    public long getExpirationPeriod()
    {
        return expirationPeriod;
    }


    /**
     * user must have a read or write lock
     *
     */
    public long getPassivationTime()
    {
        return passivationTime;
    }


    /**
     * user must not not have any lock, nor go get one when calling
     *
     */
    public int getMemoryFootprint()
    {
        return estimatedMemoryFootprint;
    }


    /**
     * user must not not have any lock, nor go get one when calling
     *
     */
    public Object getExtraParams()
    {
        return extraParams;
    }

    public void setExtraParams(Object params)
    {
        extraParams = params;
    }

    /**
     * Clear the stored content and mark for immediate removal
     * users should have the lock
     * @return whether it is safe to remove from the queue and call decrementSize
     */
    public boolean expire()
    {
        try
        {
            lock.writeLock().acquire();
            try
            {
                // The handle leaves the tree map before being flagged, so it is no longer found
                // there once expired is true.
                containingSet.recordEvent(this, MetricsListener.EVENT_EXPIRE);
                containingSet.removeFromMultiTreeMap(this);
                expired = true;
                // Broadcast happens only when expiry is measured from store time; with
                // last-accessed expiry the removal stays on this node.
                invalidate(!containingSet.getAttributes().isExpirationSinceLastAccessed());
                return true;
            } finally
            {
                lock.writeLock().release();
            }
        } catch (InterruptedException ie)
        {
            // Returning false tells the caller the handle was not expired and must not be dequeued
            // or counted down.
            return false;
        }
    }


    /**
     * Clean after item is invalidated.
     * users should have the lock
     */
    public void invalidate(boolean doBroadcast)
    {
        // The event is recorded before the lock is taken, so it is counted even if acquiring is
        // interrupted and nothing is cleared.
        containingSet.recordEvent(this, MetricsListener.EVENT_INVALIDATE);
        try
        {
            lock.writeLock().acquire();
            try
            {
                // clear acquires the write lock again while it is held here. For local schemes
                // clear already deletes and nulls the vault key, so the delete below acts on any
                // key that remains, such as a clustered one.
                clear();
                if (vaultKey != null)
                {
                    vaultKey.delete();
                }
                // Other nodes are told to drop their copy only for clustered schemes and only when
                // the caller asks.
                if (doBroadcast)
                {
                    if (containingSet.isClusteredScheme())
                    {
                        containingSet.getBroadcastHandler().broadcastClear(getCacheKey());
                    }
                }
            } finally
            {
                lock.writeLock().release();
            }

        } catch (InterruptedException ie)
        {
        }
    }

    /**
     * Clear an item from memory (do not delete from cluster vault)
     * users should have the lock
     */
    public void clear()
    {
        containingSet.recordEvent(this, MetricsListener.EVENT_CLEAR);
        try
        {
            lock.writeLock().acquire();
            try
            {

                // Size is decremented only when an item was actually held, so clearing an empty
                // handle leaves the set's count unchanged.
                if (containingSet.isMemoryScheme())
                {
                    if (item != null)
                    {
                        item = null;
                        containingSet.decrementSize();
                    }
                    // The handle is now empty rather than passified, so get will not try to load
                    // from the vault on the passified path.
                    passified = false;

                    addToPassivationQueueIfNecessary();
                }

                // A local vault copy is private to this handle and is removed; a clustered vault
                // entry is left for other nodes.
                if (containingSet.isLocalScheme() && vaultKey != null)
                {
                    vaultKey.delete();
                    vaultKey = null;
                }
            } finally
            {
                lock.writeLock().release();
            }

        } catch (InterruptedException ie)
        {
        }
    }

    /**
     * Get the cached object.  If an objectVault was specified in the cacheScheme,
     * then download from there if not already in memory.
     * If you are holding a lock, it should be at least a read lock.
     *
     * @throws AlreadyExpiredException when you hold a reference to a cache item
     *         after discovering that it has expired.
     */
    public Object get() throws AlreadyExpiredException
    {
        // Checked before any locking, so a handle that has been expired refuses reads at once;
        // addToExpirationBucket is what resets the flag.
        if (expired) throw new AlreadyExpiredException();
        containingSet.recordEvent(this, MetricsListener.EVENT_GET);
        updateAccess();
        Object temp = null;
        // Memory schemes load once and keep the result; schemes without memory storage load under
        // a read lock on every call and never cache.
        if (passified)
        {
            if (containingSet.isMemoryScheme())
            {
                try
                {
                    lock.writeLock().acquire();
                    try
                    {
                        // Another thread may have loaded the item while this one waited for the
                        // lock, so passified is checked again.
                        if (passified)
                        {
                            containingSet.recordEvent(this, MetricsListener.EVENT_LOAD);
                            temp = vaultKey.load();
                            // Once loaded into memory, a local vault copy is deleted because
                            // memory now owns the content; clustered copies are kept.
                            if (containingSet.isLocalScheme())
                            {
                                vaultKey.delete();
                                vaultKey = null;
                            }

                            item = temp;
                            // A null load does not count toward the set's size.
                            if (item != null)
                            {
                                containingSet.incrementSize();
                            }

                            passified = false;
                            addToPassivationQueueIfNecessary();
                        }
                    } finally
                    {
                        lock.writeLock().release();
                    }
                } catch (InterruptedException ie)
                {
                }
            } else if (vaultKey != null)
            {
                // The vault is read under the read lock, which acquireReadLock keeps trying to get
                // even across interrupts.
                acquireReadLock();
                try
                {
                    temp = vaultKey.load();
                } finally
                {
                    lock.readLock().release();
                }
            }
        }
        if (temp == null)
        {
            temp = item;
        }
        // Nothing came from the passified path or memory, so the miss is recorded and the vault is
        // tried once more under the write lock.
        if (temp == null)
        {
            containingSet.recordEvent(this, MetricsListener.EVENT_MISS);

            if (vaultKey != null)
            {
                try
                {
                    lock.writeLock().acquire();
                    try
                    {
                        // Re-reads item under the lock so a value stored by another thread in the
                        // meantime is returned instead of reloading, and is not counted twice.
                        Object held = item;
                        temp = held != null ? held : vaultKey.load();
                        if (containingSet.isMemoryScheme())
                        {
                            item = temp;
                            if (item != null && held == null)
                            {
                                containingSet.incrementSize();
                            }
                            passified = false;
                            addToPassivationQueueIfNecessary();
                        }
                    } finally
                    {
                        lock.writeLock().release();
                    }
                } catch (InterruptedException ie)
                {
                }
            }
        }
        return temp;
    }

    /**
     * Acquires the read lock, retrying until it is obtained even if interrupted.
     */
    private void acquireReadLock()
    {
        // Swallows each interrupt and tries again; the thread's interrupt status is not restored.
        boolean got = false;
        while (!got)
        {
            try
            {
                lock.readLock().acquire();
                got = true;
            } catch (InterruptedException ie)
            {
            }
        }

    }

    /**
     * Acquires the write lock, retrying if interrupted and restoring the interrupt status afterwards.
     */
    private void acquireWriteLockKeepingInterrupt() throws InterruptedException
    {
        // Loops until the write lock is held, then re-sets the interrupt flag if any attempt was
        // interrupted so the caller can still see it.
        boolean interrupted = false;
        while (true)
        {
            try
            {
                lock.writeLock().acquire();
                break;
            } catch (InterruptedException ie)
            {
                interrupted = true;
            }
        }
        if (interrupted)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Put a new item into the cache, storing it in the vault where the scheme requires
     */
    public void put(final Object item, long expirationPeriod) throws AlreadyExpiredException, CacheSchemeIncompatibleException
    {

        if (expired) throw new AlreadyExpiredException();
        updateAccess();
        if (containingSet.isClusteredScheme())
        {
            // Rejected before locking, so a non-serializable value leaves the handle and its
            // timestamps untouched.
            if (!(item instanceof Serializable))
            {
                throw new CacheSchemeIncompatibleException("Object cannot be serialized, so cannot be persisted in the cluster.");
            }
        }
        try
        {
            acquireWriteLockKeepingInterrupt();
            // Captured after the lock is held, so the size adjustments below compare against the
            // value no other thread can change meanwhile.
            boolean itemWasNULL = this.item == null;
            try
            {
                // Re-checked under the lock because the handle may have expired while this thread
                // waited.
                if (expired) throw new AlreadyExpiredException();
                containingSet.recordEvent(this, MetricsListener.EVENT_PUT);
                this.expirationPeriod = expirationPeriod;
                // Set directly rather than through setLastStoredTime, so
                // lastCheckedModificationTime is not changed by a put.
                lastStoredTime = containingSet.getCacheService().getCurrentPulse();
                if (containingSet.isClusteredScheme())
                {
                    if (containingSet.isMemoryScheme())
                    {
                        this.item = item;
                        if (this.item != null && itemWasNULL)
                        {
                            containingSet.incrementSize();
                        }
                        passified = false;
                        addToPassivationQueueIfNecessary();
                    }
                    // The value is always written to the cluster vault, with or without a memory
                    // copy, and then a clear is broadcast so other nodes reload it.
                    long cacheStoreTime = containingSet.getCacheService().getCurrentPulse();
                    vaultKey.store(item, cacheStoreTime);
                    containingSet.getBroadcastHandler().broadcastClear(getCacheKey());
                } else if (containingSet.isLocalScheme())
                {
                    if (containingSet.isMemoryScheme())
                    {
                        // Size follows the null transitions: null to "x" increments, "x" to null
                        // decrements, "x" to "y" leaves it unchanged.
                        this.item = item;
                        if (this.item != null && itemWasNULL)
                        {
                            containingSet.incrementSize();
                        } else if (this.item == null && !itemWasNULL)
                        {
                            containingSet.decrementSize();
                        }
                        passified = false;
                        addToPassivationQueueIfNecessary();
                        // Memory now holds the current value, so any older local vault copy is
                        // removed.
                        if (vaultKey != null)
                        {
                            vaultKey.delete();
                            vaultKey = null;
                        }
                    } else
                    {
                        // Without a vault key, store into the local vault to obtain one
                        if (vaultKey == null)
                        {
                            ObjectVault objectvault = containingSet.getLocalVault();
                            vaultKey = objectvault.store(containingSet, cacheKey, item, this);
                        } else
                        {  // save the expense of creating a new file instance - just use the old one
                            long cacheStoreTime = containingSet.getCacheService().getCurrentPulse();
                            vaultKey.store(item, cacheStoreTime);
                        }
                    }
                } else
                {
                    // Pure memory scheme: only the item field and the size count change.
                    this.item = item;
                    if (this.item != null && itemWasNULL)
                    {
                        containingSet.incrementSize();
                    } else if (this.item == null && !itemWasNULL)
                    {
                        containingSet.decrementSize();
                    }
                }
                // Runs after every branch, including vault-only ones where this.item was not
                // updated, so the estimate reflects whatever item currently holds.
                estimateFootprint();
            } finally
            {
                lock.writeLock().release();
            }
        } catch (InterruptedException ie)
        {
        }
    }

    /**
     * Send item to vault, and release from ram space.
     * user must not hold any locks
     * This may be a non-blocking call to PASSIFY.  If it is not passified, then it is waiting to be passified for the next time around.
     */
    public boolean passify()
    {
        // A passivation period of Long.MAX_VALUE, or an expired handle, means nothing is passified
        // and the handle simply leaves the queue.
        if (!expired && containingSet.getPassivationPeriod() != Long.MAX_VALUE)
        {
            long currentPulse = containingSet.getCacheService().getCurrentPulse();
            // Unlocked pre-check; the same condition is repeated under the write lock because
            // another thread may have loaded, stored or passified in between.
            if (item != null && !passified && getPassivationTime() <= currentPulse)
            {
                try
                {
                    lock.writeLock().acquire();
                    try
                    {
                        // Example: passivationTime 1300 at pulse 1250 fails here; at pulse 1300
                        // the item is moved out.
                        if (item != null && !passified && getPassivationTime() <= currentPulse)
                        {
                            containingSet.recordEvent(this, MetricsListener.EVENT_PASSIFY);
                            // Only local schemes write the item to a vault now; clustered schemes
                            // already stored it during put, so dropping the memory copy is enough.
                            if (containingSet.isLocalScheme())
                            {
                                ObjectVault objectvault = containingSet.getLocalVault();
                                vaultKey = objectvault.store(containingSet, cacheKey, item, this);
                            }
                            item = null;
                            containingSet.decrementSize();
                            passified = true;
                            inPassificationQueue = false;
                            return true;
                        }
                    } finally
                    {
                        lock.writeLock().release();
                    }
                } catch (InterruptedException ie)
                {
                }
            }
            // Still in memory and not passified, because it is not yet due or the lock wait was
            // interrupted: false keeps the handle queued for a later pass.
            if (item != null && !passified)
            {
                return false;  // UNSUCCESSFUL! TRY AGAIN LATER
            }
            // Already passified or empty, so the handle leaves the queue.
            inPassificationQueue = false;
            return true;   // regardless of passification status, don't bother putting back in queue
        }
        inPassificationQueue = false;
        return true;
    }


    // Queues this handle for passivation once, when the scheme uses a vault and passivates
    private void addToPassivationQueueIfNecessary()
    {
        // No passivation is configured, so queuing would be pointless.
        if (containingSet.getPassivationPeriod() == Long.MAX_VALUE)
        {
            return;
        }
        // Without a clustered or local vault there is nowhere to passify to.
        if (!containingSet.isClusteredScheme() && !containingSet.isLocalScheme())
        {
            return;
        }
        // Callers in clear, get and put already hold the write lock, which is acquired again here;
        // the flag is re-checked under it so the handle is queued at most once.
        if (!inPassificationQueue)
        {
            try
            {
                lock.writeLock().acquire();
                try
                {
                    if (!inPassificationQueue)
                    {
                        inPassificationQueue = true;
                        containingSet.getExpirationQueue().addToPassivationBucket(this);
                    }
                } finally
                {
                    lock.writeLock().release();
                }
            } catch (InterruptedException ie)
            {
            }
        }
    }
}
