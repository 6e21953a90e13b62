package com.ixrotia.cache;

import com.garderen.portal.log.LogWrapper;

/**
 * <p/>
 * Defines the circumstances under which a cache entry is validated, its expiration
 * period, its persistence (passivation) and distribution (distributed), how many
 * can be held in memory (maximum size), whether it's transactional and the data source
 * for reading the cached items.
 * <p/>
 * <table col1="5" width="100%"><caption align="top"><b>Constructor details</b></caption>
 * <tr align="left"><th align="right"><b>Constructors</b></th><th></th><th><b>Construction type</b></th><th width="50%"><b>Distribution</b></th><th><b>Passivation requested</b></th></tr>
 * <tr><td align="right"><code>CacheScheme( boolean isDistributed, boolean isPassivated,
 * long secondsToLiveInMillis)</code></td><td align="center"><code> ---> </code></td><td>Distribution</td><td>According to value of distributed argument</td>
 * <td>According to value passivated argument, unless object is distributed, in which case if <code>false</code>, passivation will be set to true</td>
 * </tr>
 * <tr><td align="right"><code>CacheScheme( boolean isDistributed, boolean isPassivated, boolean expirationSinceLastAccessed,
 * long secondsToLiveInMillis)</code></td><td align="center"><code> ---> </code></td><td>Same as above</td><td>Same as above</td>
 * <td>Same as above</td></tr>
 * <tr><td align="right"><code>CacheScheme( boolean isExpirationSinceLastAccessed,
 * long secondsToLiveInMillis, CacheDataSource source)</code></td><td align="center"><code> ---> </code></td><td>Transactional</td><td>Always</td>
 * <td>Never</td></tr>
 * </table>
 */
public class CacheScheme
{
    /**
     * The class object is looked up by name once and cached in cacheSchemeClass; the logger uses
     * this class and the "com.ixrotia.cache" category.
     */
    private final static LogWrapper LOG = new LogWrapper(CacheScheme.cacheSchemeClass == null ? (CacheScheme.cacheSchemeClass = classForName("com.ixrotia.cache.CacheScheme")) : CacheScheme.cacheSchemeClass, "com.ixrotia.cache");
    /**
     * Sentinel that getTimeToPassivate returns when passivation is off; Long.MAX_VALUE is a time
     * no pulse ever reaches.
     */
    public final static long PASSIFY_NEVER = Long.MAX_VALUE;
    /**
     * Default of 900000 ms, which is 15 minutes. It is only used while the scheme is passivated.
     */
    private long timeToPassivate = 900000;
    private boolean isDistributed = false;
    private boolean isPassivated = false;
    private boolean isTransactional = false;
    /**
     * Default of 3600000 ms, which is one hour, counted from storage unless
     * isExpirationSinceLastAccessed is set.
     */
    private long defaultTimeToLive = 3600000;
    private boolean isExpirationSinceLastAccessed = false;
    private CacheDataSource customCacheDataSource;
    /**
     * -1 stays until setMaximumSize is called; nothing in this class checks the value.
     */
    private int maximumSize = -1;


    /**
     * Construct with values
     *
     * @param distributed lets CacheService know whether this should be replicated to other Vortex Servers in the cluster
     * @param passivated  lets CacheService know whether the object is eligible for storage to the database.
     *                    <br/>
     *                    If <code>distributed==true</code> then this is ignored because distributed objects also need to be stored in the database.
     */
    public CacheScheme(boolean distributed, boolean passivated)
    {
        // A distributed scheme is always passivated. A requested false is only logged at debug
        // level, never rejected.
        isDistributed = distributed;
        if (distributed)
        {
            if (!passivated)
            {
                LOG.debug("Ignoring the passivation configuration[false] because a distributed cache system is always passivated");
            }
            isPassivated = true;
        } else
            isPassivated = passivated;
    }

    /**
     * Construct with values
     *
     * @param distributed  lets CacheService know whether this should be replicated to other Vortex Servers in the cluster
     * @param passivated   lets CacheService know whether the object is eligible for storage to the database.
     *                     <br/>
     *                     If <code>distributed==true</code> then this is ignored because distributed objects also need to be stored in the database.
     * @param secondsToLiveInMillis number of milliseconds from storage before the object will expire.
     */
    public CacheScheme(boolean distributed, boolean passivated, long secondsToLiveInMillis)
    {
        isDistributed = distributed;
        if (distributed)
        {
            if (!passivated)
            {
                LOG.debug("Ignoring the passivation configuration[false] because a distributed cache system is always passivated");
            }
            isPassivated = true;
        } else
            isPassivated = passivated;
        // Stored unchanged and later reported as milliseconds, so 60000 means one minute.
        defaultTimeToLive = secondsToLiveInMillis;
    }

    /**
     * Construct with values; if <code>isExpirationSinceLastAccessed</code> is true, the time to live
     * is measured from last retrieval, not last storage.
     */
    public CacheScheme(boolean distributed, boolean passivated, boolean isExpirationSinceLastAccessed, long secondsToLiveInMillis)
    {
        isDistributed = distributed;
        if (distributed)
        {
            if (!passivated)
            {
                LOG.debug("Ignoring the passivation configuration[false] because a distributed cache system is always passivated");
            }
            isPassivated = true;
        } else
            isPassivated = passivated;
        this.isExpirationSinceLastAccessed = isExpirationSinceLastAccessed;
        defaultTimeToLive = secondsToLiveInMillis;
    }


    /**
     * Get an event scheme for retrieving a persistent transactional object
     */
    public CacheScheme(boolean isExpirationSinceLastAccessed, long secondsToLiveInMillis, CacheDataSource dataSource)
    {
        // A transactional scheme is distributed but reports no passivation. Reads go through the
        // given data source, which may be any value, including null.
        isDistributed = true;
        isPassivated = false;
        isTransactional = true;
        customCacheDataSource = dataSource;
        this.isExpirationSinceLastAccessed = isExpirationSinceLastAccessed;
        defaultTimeToLive = secondsToLiveInMillis;
    }


    /**
     * Defaults: local, not passivated, not transactional, one hour to live counted from storage,
     * no data source.
     */
    public CacheScheme()
    {
    }


    /**
     * @return the number of milliseconds before an object assigned this policy will expire
     */
    public long getDefaultTimeToLive()
    {
        return defaultTimeToLive;
    }

    /**
     * Set the number of milliseconds before an object assigned this policy will expire
     */
    public void setDefaultTimeToLive(long ttl)
    {
        defaultTimeToLive = ttl;
    }

    /**
     * @return the timeToPassivate in milliseconds, or PASSIFY_NEVER if this scheme is not passivated
     */
    public long getTimeToPassivate()
    {
        // Callers can test for PASSIFY_NEVER instead of checking isPassivated separately.
        if (isPassivated)
        {
            return timeToPassivate;
        } else
            return PASSIFY_NEVER;
    }


    /**
     * Sets the default timeToPassivate in milliseconds. The object will not be passivated to the memory or persistence before this time elapses (in milli seconds)
     */
    public void setTimeToPassivate(long ttp)
    {
        // A non-passivated scheme, including a transactional one, drops the value with a warning.
        // The constructor must therefore have enabled passivation first.
        if (isPassivated)
        {
            timeToPassivate = ttp;
        } else
        {
            LOG.warning("The cacheScheme does not support passivation hence not able to set passivation time");
        }

    }

    /**
     * Set the maximum number of items that can be in this part of the cache
     */
    public void setMaximumSize(int maximumSize)
    {
        this.maximumSize = maximumSize;
    }

    /* @return the maximum number of items that can be in this part of the cache.
    * The default is -1.
    */
    public int getMaximumSize()
    {
        return maximumSize;
    }


    /**
     * @return whether this object will be distributed across the cluster
     */
    public boolean isDistributed()
    {
        return isDistributed;
    }


    /**
     * @return false for transactional schemes, true for distributed ones, otherwise the configured passivation
     */
    public boolean isPassivated()
    {
        // Transactional is tested before distributed because the transactional constructor sets
        // both flags, and false must win.
        if (isTransactional())
        {
            return false;
        } else if (isDistributed())
        {
            return true;
        } else
            return isPassivated;
    }


    /**
     * @return determines whether the expiration date will be computed from the last storage date or the last access date.
     */
    public boolean isExpirationSinceLastAccessed()
    {
        return isExpirationSinceLastAccessed;
    }

    /**
     * @return true if the object was created transactionally
     */
    public boolean isTransactional()
    {
        return isTransactional;
    }


    /**
     * @return a datasource that the cache can use to read content - provided by the person putting the item into the cache
     */
    public CacheDataSource getCacheDataSource()
    {
        return customCacheDataSource;
    }

    /**
     * Every field except timeToPassivate is compared. The data sources are compared with their own
     * equals, and two null sources count as equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj instanceof CacheScheme)
        {
            CacheScheme other = (CacheScheme) obj;
            if (this.isDistributed != other.isDistributed()) return false;
            if (this.isPassivated != other.isPassivated()) return false;
            if (this.isExpirationSinceLastAccessed != other.isExpirationSinceLastAccessed()) return false;
            if (this.defaultTimeToLive != other.getDefaultTimeToLive()) return false;
            if (this.isTransactional != other.isTransactional()) return false;
            if (this.getMaximumSize() != other.getMaximumSize()) return false;
            if (customCacheDataSource != null)
            {
                if (!customCacheDataSource.equals(other.getCacheDataSource())) return false;
            } else
            {
                if (other.getCacheDataSource() != null) return false;
            }

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * maximumSize is left out, which still keeps equal schemes on equal hashes. Equal data sources
     * must give equal toString output. A default scheme hashes the string
     * "falsefalsefalsefalse3600000".
     */
    public int hashCode()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(new Boolean(isDistributed).toString());
        buffer.append(new Boolean(isPassivated).toString());
        buffer.append(new Boolean(isTransactional).toString());
        buffer.append(new Boolean(isExpirationSinceLastAccessed).toString());
        buffer.append(new Long(defaultTimeToLive).toString());
        if (customCacheDataSource != null) buffer.append(customCacheDataSource.toString());
        final String hashString = buffer.toString();
        return hashString.hashCode();
    }
    static Class cacheSchemeClass;
    /**
     * Called only while the static logger is set up. A missing class becomes a
     * NoClassDefFoundError during class initialisation.
     */
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
