/*
 * Sorts cache item handles into time buckets, each keyed by the end of the heartbeat period the
 * handle's time falls in. Producers add handles to one of two prequeues, each guarded by its own
 * mutex. getBuckets drains both prequeues into the sorted bucket map. It then returns the buckets
 * in ascending time order, so a sweeper can stop at the first bucket still in the future.
 */
package com.ixrotia.cache.defaultcache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Groups cache item handles into time-ordered buckets, one per heartbeat
 * period, for expiration and passivation.  Handles are first placed on a
 * prequeue and are sorted into their buckets when the buckets are requested.
 */

public class ExpirationQueue
{
    private CacheService cacheService;

    /**
     * Long expiration time to Bucket; TreeMap keeps iteration oldest first.
     */
    private SortedMap bucketPool = new TreeMap();

    /**
     * Separate locks let expiration and passivation adds proceed without blocking each other.
     */
    private Object expirationPrequeueMutex = new Object();
    private Object passivationPrequeueMutex = new Object();
    private List expirationPrequeue = new ArrayList();
    private List passivationPrequeue = new ArrayList();


    ExpirationQueue(CacheService cacheService)
    {
        this.cacheService = cacheService;
    }

    //////////////////////////////////////////////////////////////////////////////
    //                            Public Methods                                //
    //////////////////////////////////////////////////////////////////////////////

    public void addToExpirationBucket( CacheItemHandle handle )
    {
        synchronized(expirationPrequeueMutex) { expirationPrequeue.add(handle); }
    }

    public void addToPassivationBucket( CacheItemHandle handle )
    {
        synchronized(passivationPrequeueMutex) { passivationPrequeue.add(handle); }
    }

    /**
     * Returns the existing bucket for the period containing time, or creates and registers one.
     */
    private Bucket getBucketForTime(long time)
    {
        // Rounds up to the next period boundary: with a 15000 ms period, time 31000 gives 31000 +
        // 15000 - 1000 = 45000, and an exact boundary such as 30000 also maps to 45000.
        long bucketID = time + cacheService.getHeartbeatPeriod() - (time % cacheService.getHeartbeatPeriod());
        Long expirationTime = new Long(bucketID);
        Bucket bucket = (Bucket)bucketPool.get(expirationTime);

        if ( bucket == null )
        {
            bucket = new Bucket(expirationTime);
            bucketPool.put( expirationTime, bucket );
        }

        return bucket;
    }


    /**
     * Only handles queued before this call are sorted in; later adds wait for the next call.
     */
    public Iterator getBuckets()
    {
        List list = null;
        synchronized(expirationPrequeueMutex)
        {
            // Swaps in a fresh list under the lock, so bucket sorting runs outside it while
            // producers keep adding.
            if ( expirationPrequeue.size() > 0 ) {
                list = expirationPrequeue;
                expirationPrequeue = new ArrayList(list.size());
            }
        }

        if ( list != null )
        {
            Iterator iter = list.iterator();
            while ( iter.hasNext() )
            {
                CacheItemHandle handle = (CacheItemHandle) iter.next();
                getBucketForTime(handle.getExpirationTime()).addItemForExpiration(handle);
            }
        }

        list = null;
        synchronized (passivationPrequeueMutex)
        {
            if ( passivationPrequeue.size() > 0)
            {
                list = passivationPrequeue;
                passivationPrequeue = new ArrayList(list.size());
            }
        }

        if ( list != null )
        {
            Iterator iter = list.iterator();
            while ( iter.hasNext() )
            {
                CacheItemHandle handle = (CacheItemHandle) iter.next();
                if ( handle.getContainingSet().getPassivationPeriod() != Long.MAX_VALUE )
                    getBucketForTime(handle.getPassivationTime()).addItemForPassivation(handle);
                  // sets without a passivation period are never queued for passivation
            }
        }

        return bucketPool.values().iterator();
    }


}
