package com.ixrotia.lock.internal;

import com.ixrotia.lock.Lock;
import com.ixrotia.lock.LockException;
import com.ixrotia.task.ClusteredTask;
import com.ixrotia.task.PeriodicSchedule;
import com.ixrotia.task.TaskException;
import com.ixrotia.task.TaskManager;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Implementation of the lock manager. Locks are stored in the database and
 * cached in a broadcasting cache; a periodic task releases locks whose
 * resource or owner no longer exists.
 */
public class LockManagerImpl
{
    private static final LogWrapper LOG = new LogWrapper(LockManagerImpl.class, "com.ixrotia.lock");

    private DBManager dbManager;
    private String lockCacheID = "com.ixrotia.lock.LockManagerImpl.LockCache";
    private Cache lockCache;
    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes.
     */
    private final static long TTL = 5 * 60 * 1000;
    final static String CLEANUP_TASKID = "com.ixrotia.lock.LockManagerImpl.CleanUpDeadLocks";
    /**
     * Also the look-back window of each sweep. A run therefore checks only locks taken within the
     * last week.
     */
    final static int CLEANUP_INTERVAL = 10080; //one week in terms of minutes
    static String LOG_SCOPE = "com.ixrotia.lock";

    private CacheFactory factory;


    /**
     * Looks up the lock manager instance from the portal naming context.
     */
    public static LockManagerImpl getInstance()
    {
        // A new naming lookup is done on every call; nothing is held here.
        try {
            PortalInitialContext context = new PortalInitialContext();
            return (LockManagerImpl)context.lookup("com.ixrotia.lock.LockManager");
        } catch (NamingException e) {
            IllegalStateException ise = new IllegalStateException("LockManager lookup failed.");
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * The cache factory must be set before this is called.
     */
    public void init() throws TaskException {

        // Created before the cache, because the data source reads through dbManager.
        dbManager = new DBManager(this);
        try {
            List strats = new ArrayList();
            // all cached data must have a TTL, if it still remains in cache when
            // the TTL expires, then it will be reaped. each time data is added
            // to the cache, that item's TTL will be reset to five minutes.
            strats.add(new LiveUntilUnusedStrategy(TTL));
            // Both strategies only take effect when the cache is created. A cache that already
            // exists under this ID keeps its own strategies and data source.
            strats.add(factory.createBroadcastingStrategy());

            try {
                lockCache = factory.createCache(lockCacheID, strats,
                        new LockCacheDataSource(this));
            } catch (CacheAlreadyExistsException e) {
                // reuse the existing cache
                lockCache = factory.getCache(lockCacheID);
            }
        } catch (CacheException e) {
            TaskException te = new TaskException("The cache region \"com.ixrotia.lock.LockManagerImpl.CacheRegion\" cache could not be loaded.");
            te.initCause(e);
            throw te;
        }

        TaskManager taskMgr = TaskManager.getInstance();
        // The task is registered once under a fixed ID, so calling init again, or on another node,
        // does not add it twice.
        if (!taskMgr.taskExists(CLEANUP_TASKID)) {
            PeriodicSchedule schedule = new PeriodicSchedule(CLEANUP_TASKID);
            schedule.setOverlapBehaviour(1);
            schedule.setExecutionPeriod(CLEANUP_INTERVAL);
            Calendar cal = Calendar.getInstance();
            // The first run is one week after registration, and later runs follow every
            // CLEANUP_INTERVAL minutes.
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            schedule.getInvocationDefinition().setActivationDate(cal.getTime());
            taskMgr.addTask(new CleanUpStaleLocks(CLEANUP_INTERVAL), schedule);
        }
    }


    public void setCacheFactory(CacheFactory factory) {
        this.factory = factory;
    }


    /**
     * Acquires a lock for the owner; returns null if the resource is locked by another owner.
     */
    public Lock acquire(UniquelyIdentifiable resource, UniquelyIdentifiable owner) 
        throws LockException {
            if (resource == null || owner == null) {
                throw new IllegalArgumentException("Resource cannot be null and Owner can not null");
            }
            // The database insert decides who holds the lock; the cache is never consulted for
            // this.
            Lock lock = dbManager.acquire(resource,owner);
            try {
                // Invalidated even when another owner holds the lock. A failure here is only
                // logged, so getLock can serve an older entry until it expires.
                lockCache.invalidate(resource.getUID());
            } catch (CacheException e) {
                LOG.warning("Could not invalidate key " + resource.getUID() + " from cache");
            }
            return lock;
        }


    /**
     * Returns the lock on the resource, or null if there is none.
     */
    public Lock getLock(String resourceUID) 
        throws LockException {
            if (StringUtils.isEmpty(resourceUID)) {
                throw new IllegalArgumentException("Resource UID cannot be null or empty");
            }
            Lock lock = null;
            try {
                lock = (Lock) lockCache.get(resourceUID);
            } catch (CacheException e) {
                // The data source wraps database errors in CacheException, and unwrapping them
                // here lets callers see the LockException.
                if (e.getCause() instanceof LockException) {
                    throw (LockException) e.getCause();
                } else {
                    throw new LockException("Could not get lock for key " + resourceUID + " from cache", e);
                }
            }
            // Identity check: NULL_LOCK means the database had no row for this key.
            if (lock == LockImpl.NULL_LOCK) {
                return null;
            }
            return lock;
        }


    void release(String resourceUID) throws LockException {
        if (StringUtils.isEmpty(resourceUID)) {
            throw new IllegalArgumentException("UniquelyIdentifiable cannot be null");
        }

        //remove the lock from the database
        dbManager.release(resourceUID);
        //invalidate from the lockCache so that the getLock() method will go to the back end
        try {
            lockCache.invalidate(resourceUID);
        } catch (CacheException e) {
            LOG.warning("Could not invalidate key " + resourceUID + " from cache");
        }
    }


    /**
     * Periodic task that releases locks whose resource or owner no longer exists.
     */
    static class CleanUpStaleLocks implements ClusteredTask
    {

        private static final long serialVersionUID = 1L;
        private int interval;

        CleanUpStaleLocks(int interval)
        {
            // The task keeps only the interval. The manager is looked up again with getInstance
            // each time it runs.
            this.interval = interval;
        }

        public void run() throws Throwable
        {
            getInstance().dbManager.cleanUpDeadLocks(interval);
        }
    }


    /**
     * Loads locks from the database for the cache; a missing lock is cached as NULL_LOCK.
     */
    private static class LockCacheDataSource extends CacheDataSource
    {

        private final LockManagerImpl lockManager;


        private LockCacheDataSource(LockManagerImpl lockManager)
        {
            this.lockManager = lockManager;
        }


        public Object load(Object key, Map properties) throws CacheException
        {
            Object object = null;
            if (key != null) {
                try {
                    Lock lock = this.lockManager.dbManager.getLock((String)key);
                    if (lock != null) {
                        object = lock;
                    } else {
                        // Caching the sentinel makes "no lock" a cache hit too, instead of a
                        // database query on every call.
                        object = LockImpl.NULL_LOCK;
                    }
                } catch (LockException ex) {
                    // Carries the LockException as the cause so that getLock can rethrow it.
                    throw new CacheException("Error while getting the lock on resource UID "+key,ex);
                }
            } else {
                throw new CacheException("Key cannot be null");
            }
            return object;
        }
    }
}
