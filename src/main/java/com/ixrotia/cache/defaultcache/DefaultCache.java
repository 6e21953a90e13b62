package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.AdvancedCacheScheme;
import com.ixrotia.cache.CacheAlreadyExistsException;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheRegion;
import com.ixrotia.cache.CacheScheme;
import com.ixrotia.cache.CacheSchemeIncompatibleException;
import com.ixrotia.cache.UnknownCacheIDException;
import com.ixrotia.common.internal.WriterPreferenceMap;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Static expiry sweeper; reads vaults lazily; see the heartbeat thread for sweep timing.
 */
public class DefaultCache implements CacheService
{
    static Class defaultCacheClass;

    /**
     * The logger's class is looked up by name and kept in defaultCacheClass. If the lookup fails,
     * classForName turns it into a NoClassDefFoundError while this class is being initialized.
     */
    private static final LogWrapper LOG = new LogWrapper(
            defaultCacheClass == null
            ? (defaultCacheClass = classForName("com.ixrotia.cache.defaultcache.DefaultCache"))
            : defaultCacheClass, "com.ixrotia.cache.defaultcache"
            );

    /**
     * The name of the initialization parameter used to set the heartbeat
     * period, in milliseconds.  Values of 1000 or less are ignored.
     *
     * Default is 15 seconds.
     */
    public static final String HEARTBEAT_PERIOD_PARAMETER="heartbeat_period";

    /**
     * The name of the initialization parameter used to set the root point to
     * the local filesystem caching storage point.
     */
    public static final String FILE_ROOT_PATH = "file_root_path";

    /**
     * The name of the initialization parameter used to set the
     * ConnectionPool (by pool id or "default") to be used for the General
     * Cache Service instance.
     */
    public static final String CONNECTIONPOOL="connectionpool";

    /**
     * The name of the initialization parameter used to specify the name
     * of the region that should automatically kick off metrics collection.
     * Must be coupled with a metrics target path to complete initialization
     * of this function.
     */
    public static final String METRICS_REGION_ID = "metrics_region_name";

    /**
     * The name of the initialization parameter used to set the period of
     * time in milliseconds, that should elapse between metrics collection
     * events and their publishing to the metrics target destination.
     * Only relevant when METRICS_REGION_ID and a metrics target path
     * have been provided.
     */
    public static final String METRICS_REPORTING_FREQUENCY = "metrics_reporting_frequency";

    /**
     * The name of the initialization parameter used to set the location where
     * metrics output will be published to the local filesystem.  Must be
     * coupled with a metrics region ID to complete initialization of this function;
     * only relevant if that initialization parameter is present.
     */
    public static final String METRICS_TARGET_PATH = "metrics_target_path";

    private String id = "default";
    private String name = "Default Cache";
    private String description = "Vignette Default Cache Service Implementation";

    /**
     * HashMap&lt;String itemSetName, CacheItemHandleSet theSet&gt;
     */
    private Map handleSetSet = new WriterPreferenceMap(
            new HashMap(), false);

    /** ExpirationQueue for each registered CacheItemSet */
    private HashMap expirationQueuesMap = new HashMap();

    private HeartbeatThread heartbeatThread;
    /**
     * Also the bucket width for every ExpirationQueue. init only replaces it with values above
     * 1000.
     */
    private long heartbeatPeriod = 15L*1000L; // Default of 15 seconds
    private long currentPulse;

    private boolean isLive = false;

    private boolean metricsEnabled = false;
    private String metricsRegionID;
    private long metricsReportingFrequency = 30L * 1000L;  //default to once every 30 seconds
    private String metricsTargetPath;

    private ObjectVault localVault;
    private ObjectVault clusterVault;

    public DefaultCache()
    {
        // Created once per service and started only on the first start(). Later starts resume this
        // same thread, because a Thread cannot be started twice.
        heartbeatThread = new HeartbeatThread(this);
    }

    public String getServiceInfo()
    {
        return "Vignette Default Cache Service Implementation";
    }

    /**
     * @see com.ixrotia.services.Service#getID()
     */
    public String getID() {
        return id;
    }

    /**
     * @see com.ixrotia.services.Service#getName()
     */
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void init(ServiceConfig config)
    {
        this.id = config.getID();

        name = config.getInitParameter("name", name);
        description = config.getInitParameter("description", description);

        String temp = config.getInitParameter(HEARTBEAT_PERIOD_PARAMETER);
        long l = 0L;
        if ( temp != null )
        {
            try
            {
                l = Long.parseLong(temp);
                // Values of 1000 or less, and values that are not numbers, keep the current period
                // (15000 unless changed).
                if ( l > 1000L ) heartbeatPeriod = l;
            }
            catch (NumberFormatException nfe) {/* Do nothing, maintain default */}
        }

        temp = config.getInitParameter(DefaultCache.FILE_ROOT_PATH);
        if ( temp != null )
        {
            boolean go = true;
            File dir = new File(temp);
            // A path that cannot be created, or that names an existing file, leaves localVault
            // null. start() then refuses to run.
            if (! dir.exists() ) go = dir.mkdirs(); //create if it doesn't exist
            else if ( ! dir.isDirectory() ) go = false;  //fail if this isn't a directory

            // Lacking write permission also leaves localVault null.
            if ( go && dir.canWrite() )
            { //last check is for write permissions
                try
                {
                    localVault = new FilesystemObjectVault(dir);
                }
                catch (IOException ioe)
                {
                    LOG.error("Filesystem Cache Store failed to initialize", ioe);
                    //localVault remains null; will cause a failure for the caller
                }
            } //go and canWrite
        } //temp


        temp = config.getInitParameter(DefaultCache.CONNECTIONPOOL);
        if ( temp != null )
        {
            // "default" picks the default pool; any other value is used as a pool id.
            if ( "default".equals(temp) ) clusterVault = new SQLObjectVault(ConnectionPoolManager.getDefaultPool(),this);
            else clusterVault = new SQLObjectVault(ConnectionPoolManager.getPool(temp),this);
        }

        metricsRegionID = config.getInitParameter(DefaultCache.METRICS_REGION_ID);
        metricsTargetPath = config.getInitParameter(DefaultCache.METRICS_TARGET_PATH);

        // A region id or target path that is missing or empty leaves metrics off, and the
        // reporting frequency is not read.
        if ( StringUtils.isEmpty(metricsRegionID) || StringUtils.isEmpty(metricsTargetPath) )
            return;  //both are required; otherwise, do not enable.

        metricsEnabled = true;
        try
        {
            // A missing or non-numeric frequency throws NumberFormatException, which keeps 30000.
            // Values below 5000 are reset to 30000, not to 5000, so 2000 becomes 30000.
            metricsReportingFrequency = Long.parseLong( config.getInitParameter(DefaultCache.METRICS_REPORTING_FREQUENCY));
            if ( metricsReportingFrequency < 5000L ) //set a floor of 5 seconds
                metricsReportingFrequency = 30L * 1000L;
        }
        catch (NumberFormatException nfe) {}
    }

    /**
     * Both storage points must exist before the heartbeat runs. A failed check leaves isLive and
     * the thread as they were.
     */
    public void start() throws ServiceException
    {
        if (localVault == null)
            throw new ServiceException("Service " + getID() + " could not create local filesystem storage point.");
        if (clusterVault == null)
            throw new ServiceException("Service " + getID() + " could not create database storage point.");

        if ( ! isLive )
        {
            // Sets the aligned pulse before the thread starts, so run() picks up a valid first
            // beat.
            setCurrentPulse(); //set the clockbeat to be producing the correct, current value
            heartbeatThread.start(); //stays alive and suspends as needed; thus, only ever one instance, and started only once
        }
        else heartbeatThread.customResume(); //suspended on the previous suspend; wake up to new assignment

        isLive = true;
    }

    public void stop()
    {
        // Only raises the suspend flag. The thread ends its current sleep and sweep, then blocks
        // at the top of its loop. isLive stays true, so the next start() resumes it.
        heartbeatThread.customSuspend();
    }

    public void restart() throws ServiceException
    {
        // After stop() the thread is suspended, so start() takes the resume path.
        stop(); start();
    }

    public long getCurrentPulse()
    {
        return currentPulse;
    }

    /**
     * Rounds the clock down to a multiple of the period and returns the milliseconds left until
     * the next one. With period 15000 and now 1,000,037,000: diff is 2000, the pulse is
     * 1,000,035,000, and the result is 13000.
     */
    private long setCurrentPulse()
    {
        long now = System.currentTimeMillis();
        long diff = now % heartbeatPeriod;
        currentPulse = now - diff;
        return (heartbeatPeriod-diff); //number of milliseconds: value to do a Thread.sleep
    }

    public long getHeartbeatPeriod()
    {
        return heartbeatPeriod;
    }

    /**
     * Unlike init, this sets no floor. A period of 0 makes the modulo here and in
     * ExpirationQueue.getBucketForTime throw ArithmeticException.
     */
    public void setHeartbeatPeriod(long heartbeatPeriod)
    {
        this.heartbeatPeriod = heartbeatPeriod;
    }

    ObjectVault getLocalVault()
    {
        return localVault;
    }

    ObjectVault getClusterVault()
    {
        return clusterVault;
    }

    /**
     * Returns false only when cacheID is not registered.
     */
    public boolean expire(String cacheID)
    {
        try
        {
            CacheItemSet set = getItemSet(cacheID);
            set.expireAll();
            return true;
        }
        catch (UnknownCacheIDException e)
        {
            return false;
        }
    }

    public boolean expire(String cacheID, CacheItemKey key)
    {
        try
        {
            CacheItemSet set = getItemSet(cacheID);
            set.expireAll(key);
            return true;
        }
        catch (UnknownCacheIDException e)
        {
            return false;
        }
    }

    /**
     * Loads a String object into the cache.
     */
    public void cache(String cacheID, String content, CacheItemKey key, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(content, key, expirationPeriod);
    }

    /**
     * Loads a String object into the cache, along with extra parameters
     */
    public void cache(String cacheID, String content, CacheItemKey key, Object extraParams, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(content, key, extraParams, expirationPeriod);
    }

    /**
     * Loads a cached, internalized resource into this cache set.
     */
    public void cache(String cacheID, ResourceMeasureable resource, CacheItemKey key, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(resource, key, expirationPeriod);
    }

    /**
     * Loads a cached, internalized resource into this cache set along with
     * extra parameters
     */
    public void cache(String cacheID, ResourceMeasureable resource, CacheItemKey key, Object extraParams, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(resource, key, extraParams, expirationPeriod);
    }

    /**
     * Loads a serializable object into the cache.
     */
    public void cache(String cacheID, Serializable object, CacheItemKey key, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(object, key, expirationPeriod);
    }

    /**
     * Loads a serializable object into the cache along with extra parameters
     */
    public void cache(String cacheID, Serializable object, CacheItemKey key, Object extraParams, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(object, key, extraParams, expirationPeriod);
    }

    /**
     * Loads an object into the cache.
     */
    public void cache(String cacheID, Object object, CacheItemKey key, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(object, key, expirationPeriod);
    }

    /**
     * Loads an object into the cache along with extra parameters.
     */
    public void cache(String cacheID, Object object, CacheItemKey key, Object extraParams, long expirationPeriod)
            throws UnknownCacheIDException, CacheSchemeIncompatibleException
    {
        getItemSet(cacheID).addItem(object, key, extraParams, expirationPeriod);
    }

    /**
     * Returns the object related to the indicated key.  Does not throw an Exception
     * in the case that the cache set indicated by the cacheID does not exist.
     */
    public Object get(String cacheID, CacheItemKey key)
    {
        try
        {
            return getItemSet(cacheID).getItem(key);
        }
        catch (UnknownCacheIDException e) /* specified cacheID is not known by this CacheService instance */
        {
            return null;
        }
    }

    /**
     * Returns the extra parameters related to the indicated key. Throws an Exception
     * in the case that the cache set indicated by the cacheID does not exist.
     */
    public Object getExtraParams(String cacheID, CacheItemKey key)
            throws UnknownCacheIDException
    {
        return getItemSet(cacheID).getExtraParams(key);
    }

    /**
     * Sets extra parameters. Throws an Exception in the case that the cache set indicated by the cacheID does not exist.
     */
    public void setExtraParams(String cacheID, CacheItemKey key, Object extraParams)
            throws UnknownCacheIDException
    {
        getItemSet(cacheID).setExtraParams(key, extraParams);
    }


    /**
     * Registers a CacheItemSet for sweeping by the Heartbeat.
     */
    void registerExpirationQueue(CacheItemHandleSet set)
    {
        synchronized (expirationQueuesMap) { expirationQueuesMap.put(set.getName(), new ExpirationQueue(this)); }
    }

    /**
     * Acquire/define a CacheItemSet to use for caching.
     */
    public synchronized CacheItemSet getItemSet(String cacheID,
                                                boolean userSensitive,
                                                boolean beanSensitive,
                                                boolean localeSensitive,
                                                boolean viewSensitive,
                                                boolean domainSensitive,
                                                boolean documentTypeSensitive,
                                                boolean specialistSensitive,
                                                long passivationPeriod,
                                                int cachingScheme)
            throws CacheAlreadyExistsException
    {
        // The synchronized method makes lookup and creation one step, so two callers cannot both
        // create a set for the same id. An identical request returns the existing set.
        CacheItemHandleSet set = (CacheItemHandleSet)handleSetSet.get(cacheID);
        if ( set != null )
        { //check to make sure its the same kind of thing the caller thinks he's getting
            // Every key flag, the passivation period and the scheme must match the existing set.
            // Any difference throws instead of returning a set with other keying.
            if ( (set.isSpecialistSensitive() != specialistSensitive) ||
                    (set.isUserSensitive() != userSensitive) ||
                    (set.isBeanSensitive() != beanSensitive) ||
                    (set.isLocaleSensitive() != localeSensitive) ||
                    (set.isViewSensitive() != viewSensitive) ||
                    (set.isDomainSensitive() != domainSensitive) ||
                    (set.isDocumentTypeSensitive() != documentTypeSensitive) ||
                    (set.getPassivationPeriod() != passivationPeriod) ||
                    (set.getCachingScheme() != cachingScheme) )

                //mismatch with existing copy
                throw new CacheAlreadyExistsException("Cache ID " + cacheID);
        }
        else
        {
            set = new CacheItemHandleSet(this, cacheID, userSensitive,
                    beanSensitive, localeSensitive, viewSensitive,
                    domainSensitive, documentTypeSensitive, specialistSensitive,
                    passivationPeriod, cachingScheme);
            handleSetSet.put(cacheID, set);
        }

        return set;
    }

    /**
     * Acquire/define a CacheItemSet to use for caching.
     */
    public synchronized CacheItemSet getItemSet(String cacheID,
                                                boolean userSensitive,
                                                boolean beanSensitive,
                                                boolean localeSensitive,
                                                boolean viewSensitive,
                                                boolean domainSensitive,
                                                boolean documentTypeSensitive,
                                                boolean specialistSensitive,
                                                long passivationPeriod,
                                                int cachingScheme,
                                                CacheScheme attributes)
            throws CacheAlreadyExistsException
    {
        CacheItemHandleSet set = (CacheItemHandleSet)handleSetSet.get(cacheID);
        if ( set != null )
        { //check to make sure its the same kind of thing the caller thinks he's getting
            // Same as the other overload, and the existing set's attributes must also be equal to
            // the given scheme.
            if ( (set.isSpecialistSensitive() != specialistSensitive) ||
                    (set.isUserSensitive() != userSensitive) ||
                    (set.isBeanSensitive() != beanSensitive) ||
                    (set.isLocaleSensitive() != localeSensitive) ||
                    (set.isViewSensitive() != viewSensitive) ||
                    (set.isDomainSensitive() != domainSensitive) ||
                    (set.isDocumentTypeSensitive() != documentTypeSensitive) ||
                    (set.getPassivationPeriod() != passivationPeriod) ||
                    (set.getCachingScheme() != cachingScheme) ||
                    (! set.getAttributes().equals(attributes)) )

                //mismatch with existing copy
                throw new CacheAlreadyExistsException("Cache ID " + cacheID);
        }
        else
        {
            set = new CacheItemHandleSet(this, cacheID, userSensitive,
                    beanSensitive, localeSensitive, viewSensitive,
                    domainSensitive, documentTypeSensitive, specialistSensitive,
                    passivationPeriod, cachingScheme, attributes);
            handleSetSet.put(cacheID, set);
        }

        return set;
    }

    /**
     * Not synchronized. It depends on WriterPreferenceMap for reads that run alongside the put in
     * the synchronized overloads.
     */
    public CacheItemSet getItemSet(String cacheID) throws UnknownCacheIDException
    {
        CacheItemHandleSet set = (CacheItemHandleSet)handleSetSet.get(cacheID);
        if ( set == null )
            throw new UnknownCacheIDException("Cache ID " + cacheID);
        return set;
    }

    public boolean itemSetExists(String cacheID)
    {
        return handleSetSet.containsKey(cacheID);
    }

    ExpirationQueue getExpirationQueue(String name)
    {
        return (ExpirationQueue) expirationQueuesMap.get(name);
    }

    public CacheRegion defineCacheRegion(String name) throws CacheAlreadyExistsException
    {
        return defineCacheRegion(name, new CacheScheme());
    }

    public CacheRegion defineCacheRegion(String name, CacheScheme attr) throws CacheAlreadyExistsException
    {
        // either gets or creates one as specified by name and attributes
        // name maps to underlying named "item set".

        boolean byUser = false,
                byBean = false,
                byView = false,
                byLocale = false,
                byDocumentType = false,
                byDomain = false,
                bySpecialistKey = true;


        // A plain CacheScheme keys items only by the specialist key; every other dimension stays
        // off.
        if ( attr instanceof AdvancedCacheScheme )
        {
            AdvancedCacheScheme attr1 = (AdvancedCacheScheme)attr;

            byUser = attr1.getByUser();
            byBean = attr1.getByBean();
            byView = attr1.getByView();
            byDomain = attr1.getByDomain();
            byLocale = attr1.getByLocale();
            byDocumentType = attr1.getByDocumentType();
            bySpecialistKey = attr1.getBySpecialistKey();
        }

        CacheItemHandleSet itemHandleSet = null;
        // Distributed wins over passivation. Distributed gives 5, not passivated gives 1, and
        // passivated gives 3.
        int cachingType = 3;  // passivated transient caching by default
        if ( attr.isDistributed() ) { cachingType = 5; }
        else if ( ! attr.isPassivated() ) { cachingType = 1; }

        // The scheme is also compared by getItemSet, so redefining an existing region with a
        // scheme that is not equal throws CacheAlreadyExistsException.
        itemHandleSet = (CacheItemHandleSet) getItemSet (
                name, byUser, byBean, byLocale, byView, byDomain, byDocumentType,
                bySpecialistKey, attr.getTimeToPassivate(), cachingType,
                attr
                );

        // Runs for a newly created set and for an existing one, so the scheme's time to live is
        // applied again on every successful define.
        itemHandleSet.setExpirationPeriod( attr.getDefaultTimeToLive() );
        itemHandleSet.setAttributes(attr);

        // Only the region whose name equals the configured metrics region gets a listener, and
        // only when init enabled metrics.
        if ( metricsEnabled && name.equals(metricsRegionID) )
        {
            try
            {
                File target = new File(metricsTargetPath);
                File parent = target.getParentFile();
                // The target file's directory may not exist yet. A failure here does not stop the
                // region being returned.
                if ( parent != null ) parent.mkdirs();
                itemHandleSet.attachMetricsListener(target,metricsReportingFrequency);
            }
            catch (IOException ioe) {
                // A metrics failure is only logged; the region is still defined and returned.
                LOG.warning("[DefaultCache].[defineCacheRegion] Failure during attachMetricsListener for region "+metricsRegionID+": "+ioe.toString());
            }
        }

        return itemHandleSet;
    }

    public CacheRegion getCacheRegion(String name)
    {
        // Returns null for an unknown name instead of throwing.
        CacheRegion region = null;
        try
        {
            region = getItemSet(name);
        }
        catch (UnknownCacheIDException ucie)
        {
            LOG.debug("[Cache].[getCacheRegion] \"" + name + "\" is not a valid cacheID.");
        }
        return region;
    }

    public CacheRegion[] getAllCacheRegions()
    {
        Collection allItemSets = handleSetSet.values();
        return (CacheRegion []) allItemSets.toArray(new CacheRegion[allItemSets.size()]);
    }

    /**
     * Destroys the named CacheRegion, broadcasting the destruction for clustered schemes.
     * @param name of region to destroy
     * @return whether destruction happened.  Will fail in the case where no such region exists.
     */
    public boolean destroyRegion(String name) throws UnknownCacheIDException {

        // Unknown names give false, not an exception.
        CacheItemHandleSet deadRegionStillWalking = (CacheItemHandleSet)getCacheRegion(name);
        boolean destroyed = false;

        if (deadRegionStillWalking != null){

            destroyed = invalidateLocalRegion(name);

            // The broadcast happens only after the local copy is gone, and only for clustered
            // schemes.
            if ( destroyed && deadRegionStillWalking.isClusteredScheme() )
            {
                CacheBroadcastHandler broadcaster = deadRegionStillWalking.getBroadcastHandler();
                broadcaster.broadcastDestroy();
            }
        }

        return destroyed;
    }

    /**
     * The remote cache operation
     * @param name name of the region to invalidate
     * @return result of local region invalidation
     * @throws UnknownCacheIDException
     */
    public boolean invalidateLocalRegion( String name ) throws UnknownCacheIDException {
        CacheItemHandleSet deadRegionStillWalking = (CacheItemHandleSet)getCacheRegion(name);
        if (deadRegionStillWalking != null){
            // Marked destroyed before it leaves the map, so code that still holds the set can see
            // it is dead. Its expiration queue stays registered. The next sweep finds no set under
            // that name and expires everything left in the queue.
            deadRegionStillWalking.destroyed = true;
            handleSetSet.remove(name);
            return true;
        }
        return false;
    }


    static class SweeperThread extends Thread
    {
        private final DefaultCache owner;
        /**
         * Holds only its owner. It does not override run(), so starting it would return at once.
         */
        SweeperThread(DefaultCache owner) { this.owner=owner; }
    }

    static class HeartbeatThread extends Thread
    {
        private Object suspensionLock;
        private boolean suspended;
        private final DefaultCache owner;

        private HeartbeatThread(DefaultCache owner)
        {
            super("Cache Heartbeat Thread");
            this.owner = owner;
            suspensionLock = new Object();
            suspended = false;
            // Daemon, so a running heartbeat never keeps the JVM alive.
            setDaemon(true);
        }

        /**
         * Does not interrupt. A thread asleep in run() finishes that period's sweep before it
         * blocks.
         */
        public void customSuspend() {
            synchronized( suspensionLock ) { suspended = true; }
        }

        public void customResume()
        {
            synchronized(suspensionLock) {
                suspended = false;
                suspensionLock.notifyAll();
            }
        }

        public void run()
        {
            // start() has already aligned the pulse, so the first pass counts as the same beat and
            // sleeps until the next boundary.
            long lastBeat = owner.getCurrentPulse();
            long remaining;

            while(true) {
                if ( suspended )
                {
                    synchronized(suspensionLock)
                    {
                        while(suspended) {
                            try { suspensionLock.wait(); } //NOTE: allows for spurious wakeups...
                            catch (InterruptedException inte) { }
                        }
                    }
                }

                remaining = owner.setCurrentPulse(); //set the clockbeat to be producing the correct, current value

                // If the pulse has moved on because the last sweep took longer than a period, the
                // sweep runs at once instead of waiting another period.
                if ( lastBeat == owner.getCurrentPulse() )
                {     //was the same, last time around..sleeping is done here,
                    // An interrupt only shortens this sleep. The sweep still runs, and the thread
                    // does not exit.
                    try { Thread.sleep( remaining ); } //determine the amount to sleep for the next period
                    catch (InterruptedException e) { }
                }
                // Otherwise a new beat has already begun; proceed without sleeping.

                lastBeat = owner.getCurrentPulse();

                try
                {
                    // Registration puts into the shared HashMap. Iterating a clone keeps a
                    // concurrent put from breaking this loop.
                    HashMap queuesCopy;
                    synchronized (owner.expirationQueuesMap) { queuesCopy = (HashMap)owner.expirationQueuesMap.clone(); }
                    Set entrySet = queuesCopy.entrySet();
                    Iterator allExpirationQueuesEntry = entrySet.iterator(); // copying so as not to conflict with new sets coming online
                    while (allExpirationQueuesEntry.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) allExpirationQueuesEntry.next();
                        expireObjects( (String)entry.getKey(), (ExpirationQueue)entry.getValue() );
                    }
                }
                catch (Throwable e)
                {
                    // Catching Throwable keeps the daemon alive, but the remaining queues in this
                    // pass are skipped until the next beat.
                    e.printStackTrace();
                }

            } //wait loop
        } //heartbeatThread run

        private void expireObjects(String handleSetName, ExpirationQueue expirationQueue)
        {
            CacheItemSet handleSet = null;
            try { handleSet = owner.getItemSet(handleSetName); }
            catch (UnknownCacheIDException e) { }

            // A destroyed or unknown set: each of its handles is expired whatever its time, and
            // every bucket is dropped. Items queued only for passivation are dropped with their
            // bucket.
            if ( handleSet == null )
            {
                if ( expirationQueue != null )
                {
                    Iterator lineOfBuckets = expirationQueue.getBuckets();
                    while (lineOfBuckets.hasNext())
                    {
                        Bucket bucket = (Bucket) lineOfBuckets.next();

                        //Expire everything within the bucket
                        Iterator handles = bucket.getItemsForExpiration();
                        while ( handles.hasNext() )
                        {
                            CacheItemHandle handle = (CacheItemHandle)handles.next();
                            handle.expire();
                        }

                        //Remove the bucket from the pool
                        lineOfBuckets.remove();
                    } //inner iterator of buckets
                }  //nothing to do for a null expiration queue
            } // the cache item set doesn't exist anymore
            else  //the set exists (or at least, it existed a moment ago when we checked)
            {
                // A maximum size of -1 means no limit.
                boolean sizeBasedEviction = (handleSet.getMaximumSize() != -1);
                //if sizeBasedEviction is not on, only time-based expiration applies

                Iterator lineOfBuckets = expirationQueue.getBuckets();

                // The buckets come in ascending expiration time. Scanning stops at the first live
                // bucket unless a size limit is exceeded; in that case live buckets are drained
                // too, oldest first.
                while (lineOfBuckets.hasNext())
                {
                    Bucket bucket = (Bucket) lineOfBuckets.next();
                    boolean isBucketAlive = (bucket.getExpirationTime() > owner.getCurrentPulse());
                    if ( isBucketAlive && (!sizeBasedEviction || (handleSet.getMaximumSize()>=handleSet.getSize())) )
                    {
                        break;
                    }

                    Iterator handles = bucket.getItemsForExpiration();
                    // Under a size limit, expiring stops as soon as the size is no longer above
                    // the maximum.
                    while ( handles.hasNext() && (!sizeBasedEviction || (handleSet.getMaximumSize()<handleSet.getSize())) )
                    {
                        CacheItemHandle handle = (CacheItemHandle)handles.next();
                        long expirationTime = handle.getExpirationTime();
                        // A handle renewed past this bucket's time goes back on the prequeue. The
                        // next getBuckets call sorts it into a later bucket.
                        if ( expirationTime > bucket.getExpirationTime() ) expirationQueue.addToExpirationBucket(handle);
                        else
                        {
                            // items that fail to expire are requeued to be tried again
                            if ( ! handle.expire() )
                                expirationQueue.addToExpirationBucket(handle);
                        }
                    }

                    handles = bucket.getItemsForPassivation();
                    while ( handles.hasNext() )
                    {
                        CacheItemHandle handle = (CacheItemHandle)handles.next();
                        // Passivation follows the same rule: a later time or a failed passify
                        // requeues the handle.
                        if ( handle.getPassivationTime() > bucket.getExpirationTime() ) expirationQueue.addToPassivationBucket(handle);
                        else
                        {
                            if ( ! handle.passify() )
                                expirationQueue.addToPassivationBucket(handle);
                        }
                    }

                    // A live bucket drained only for size stays in the pool with its remaining
                    // handles.
                    if ( ! isBucketAlive ) lineOfBuckets.remove();
                }
            }
        } //method


    } //class HeartbeatThread


    /**
     * Changes ClassNotFoundException into an Error, so the static logger field needs no checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


} //class DefaultCache
