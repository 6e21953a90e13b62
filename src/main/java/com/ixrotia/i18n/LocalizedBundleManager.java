package com.ixrotia.i18n;

import com.ixrotia.i18n.locale.LocaleManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.CacheStrategyAdapter;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Singleton that hands out LocalizedBundle instances through a named cache keyed by UID, site ID
 * and locale. If no cache can be obtained, it keeps working by loading every bundle directly from
 * cacheDataSource.
 */
public class LocalizedBundleManager {

    //Lazily loaded class reference, used for logging and as the singleton lock
    static Class managerClass;

    //Logger
    private static final LogWrapper LOG = new LogWrapper(managerClass == null ? (managerClass = loadClass("com.ixrotia.i18n.LocalizedBundleManager")) : managerClass, "com.ixrotia.i18n");  //$NON-NLS-1$

    //Definitions
    private static volatile LocalizedBundleManager instance = null;

    //Locals
    private Cache cache = null;
    /**
     * Built before the constructor runs, so getBundle can still load bundles directly when cache
     * stays null.
     */
    private CacheDataSource cacheDataSource = new BundleCacheDataSource();

    //Constants
    private static final long CACHE_TIMEOUT = 1000 * 60 * 30; //Thirty minutes
    /**
     * The same name is used for creation and for lookup. A failed createCache falls back to
     * getCache under this name.
     */
    private static final String CACHE_NAME = "com.ixrotia.i18n.LocalizedBundleManager.cache";

    /**
     * Constructor for a new LocalizedBundleManager.
     */
    private LocalizedBundleManager() {

        // A failure at any step is only logged and leaves cache null. getBundle then loads every
        // bundle straight from the data source.
        try {

            PortalInitialContext context = new PortalInitialContext();
            CacheFactory factory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

            try {
                // Create the cache
                List strategies = new ArrayList(3);
                // Entries unused for CACHE_TIMEOUT expire. WildcardInvalidator widens invalidation
                // of one key to every cached key with the same UID.
                strategies.add(new LiveUntilUnusedStrategy(CACHE_TIMEOUT));
                strategies.add(factory.createBroadcastingStrategy());
                strategies.add(new WildcardInvalidator());
                cache = factory.createCache(CACHE_NAME, strategies, cacheDataSource);

            } catch (CacheException creationException) {

                //Check to see if the cache has been created anywhere else.
                try {
                    // If this lookup also fails, cache stays null and the manager runs without
                    // caching.
                    cache = factory.getCache(CACHE_NAME);
                } catch (CacheException cacheLookupException) {
                    LOG.error("Error during both cache creation and lookup.", cacheLookupException);
                }
            }

        } catch (NamingException e) {
            LOG.error("Error during cache factory lookup.", e);
        }
    }

    /**
     * Returns a singleton instance of a LocalizedBundleManager.
     * @return An instance of a LocalizedBundleManager.
     */
    public static LocalizedBundleManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check under the lock
        // keeps a second thread from constructing another manager.
        if (instance == null)
            synchronized (managerClass == null ? (managerClass = loadClass("com.ixrotia.i18n.LocalizedBundleManager")) : managerClass) {
                if (instance == null) {
                    instance = new LocalizedBundleManager();
                }
            }
        return instance;
    }

    /**
     * Returns a specific resource bundle in the system for the given locale.
     * @param uid Root preference UID of remembered objects.
     * @param siteID Site ID if named.  Null if not site named.
     * @param locale The locale of the bundle. Null leaves the base bundle.
     * @return A localized resource bundle.
     */
    public LocalizedBundle getBundle(String uid, String siteID, Locale locale) {

        //Check for a null UID.  This is intended to signal a failure by the requestor, but to be permissive of null UID values.
        if ((uid == null) && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            // The exception is never thrown; it only carries a stack trace into the debug log. A
            // null UID still produces a key and a bundle.
            LOG.debug("Null UID for bundle, but operation is still permitted.", new IllegalArgumentException("UID of bundle should not be null."));
        }

        try {

            //Construct a cache key
            LocaleCacheKey cacheKey = new LocaleCacheKey(uid, siteID, locale);

            //If we have a cache, get the cache's copy.
            //Otherwise, just load the bundle from the data source.
            if (cache != null) {
                // The cache was created with cacheDataSource, so entries are LocalizedBundle
                // instances built by BundleCacheDataSource.
                return (LocalizedBundle) cache.get(cacheKey);
            } else {
                // Without a cache every call builds a new bundle; the null properties map is
                // ignored by BundleCacheDataSource.
                return (LocalizedBundle) cacheDataSource.load(cacheKey, null);
            }

        } catch (CacheException e) {
            LOG.warning("Failure during resource bundle loading.", e);
            // Callers get null rather than an exception when loading fails.
            return null;
        }
    }

    /**
     * Returns a specific resource bundle in the system.
     * @param uid Root preference UID of remembered objects.
     * @param locale The locale of the bundle. Null leaves the base bundle.
     * @return A localized resource bundle.
     */
    public LocalizedBundle getBundle(String uid, Locale locale) {
        return getBundle(uid, null, locale);
    }

    /**
     * Returns a specific resource bundle in the system for the system wide default locale.
     * @param uid Root preference UID of remembered objects.
     * @return A localized resource bundle.
     */
    public LocalizedBundle getBundle(String uid) {
        // This overload always uses a null site ID.
        Locale defaultLocale = LocaleManager.getInstance().getSystemWideDefaultLocale();
        return getBundle(uid, null, defaultLocale);
    }

    /**
     * Invalidates the cached copy of the given bundle.
     * @param bundle The bundle that was changed.
     */
    void updateCache(EditableLocalizedBundle bundle) {

        if (cache != null) {
            // The key must be built from the same three fields getBundle uses, or it will not
            // match the cached entry. WildcardInvalidator then also drops every other site and
            // locale entry sharing this UID.
            LocaleCacheKey cacheKey = new LocaleCacheKey(bundle.getLocalizedObjectUID(), bundle.getSiteID(), bundle.getLocale());

            try {
                cache.invalidate(cacheKey);
            } catch (CacheException e) {
                // Logged and not rethrown, so the edit itself still stands.
                LOG.warning("Failure during bundle invalidation.  Other nodes in cluster may become out of step.", e);
            }
        }
    }

    /**
     * Each load builds a new bundle from the key's fields. Any key that is not a LocaleCacheKey
     * fails at the cast.
     */
    private static class BundleCacheDataSource extends CacheDataSource {

        /**
         * <p>Load the value of this object.</p>
         * 
         * @param key The UID-Locale key that corresponds to this object.
         * @param properties The potential properties to use.  Generally null.
         */
        public Object load(Object key, Map properties) throws CacheException {
            LocaleCacheKey cacheKey = (LocaleCacheKey) key;
            return new LocalizedBundle(cacheKey.getUID(), cacheKey.getSiteID(), cacheKey.getLocale());
        }
    }

    /**
     * This is a key for a cached locale bundle.  It should not be used directly.
     *
     */
    static class LocaleCacheKey implements Serializable {

        private static final long serialVersionUID = 1L;

        //Locals
        private String uid;
        private String siteID;
        private Locale locale;

        //Hashing
        private transient boolean hasCachedHash = false;
        /**
         * Transient, so a deserialized key has hasCachedHash false and recomputes the hash. The
         * fields have no setters, so a cached hash never goes stale.
         */
        private transient int cachedHash = 0;

        /**
         * <p>Construct a new cache key.</p>
         * 
         * @param uid The root node UID.
         * @param siteID The site ID, if appropriate. Null if not.
         * @param locale The locale.  Null for base bundle.
         */
        public LocaleCacheKey(String uid, String siteID, Locale locale) {
            this.uid = uid;
            this.siteID = siteID;
            this.locale = locale;
        }

        /**
         * <p>Get the object UID.</p>
         * 
         * @return The UID of the root object of the bundle.
         */
        public String getUID() {
            return uid;
        }

        /**
         * <p>Get the site ID.</p>
         * 
         * @return The ID of the site to which this bundle key is bound.
         * Null if the bundle is not bound to a site.
         */
        public String getSiteID() {
            return siteID;
        }

        /**
         * <p>Get the locale of this key.</p>
         * 
         * @return The locale of the bundle. Null is the base bundle.
         */
        public Locale getLocale() {
            return locale;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            if (!hasCachedHash) {
                // The hash is the sum of field hashes, with null fields adding 0. For example, UID
                // "a" with a null site ID and a null UID with site ID "a" both hash to
                // "a".hashCode(). Only equals tells them apart.
                int h = 0;
                if (uid != null)
                    h += uid.hashCode();
                if (siteID != null)
                    h += siteID.hashCode();
                if (locale != null)
                    h += locale.hashCode();

                cachedHash = h;
                hasCachedHash = true;
            }
            return cachedHash;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        public String toString() {
            StringBuffer buf = new StringBuffer(110);
            buf.append("[LocaleCacheKey UID=").append(uid);
            buf.append(" SiteID=").append(siteID);
            // A null locale prints as "base", matching its meaning as the base bundle.
            buf.append(" Locale=").append(locale == null ? "base" : locale.toString());
            buf.append("]");
            return buf.toString();
        }

        /**
         * <p>Does this bundle equal another?</p>
         * 
         * @param o Another object.
         * @return True if the object is another cache key with the same
         * root node UID, site ID, and locale.
         */
        public boolean equals(Object o) {

            //Check for reference equality.
            if (o == this) {
                return true;
            }

            try {

                // Objects of any other type are rejected through the ClassCastException caught
                // below.
                LocaleCacheKey other = (LocaleCacheKey) o;

                // Check the UID
                if (uid == null) {
                    // Each field compares null-safely: two nulls are equal, and a null never
                    // equals a non-null.
                    if (other.uid != null) {
                        return false;
                    }
                } else if (!uid.equals(other.uid)) {
                    return false;
                }

                // Check the site ID
                if (siteID == null) {
                    if (other.siteID != null) {
                        return false;
                    }
                } else if (!siteID.equals(other.siteID)) {
                    return false;
                }

                // Check the locale
                if (locale == null) {
                    if (other.locale != null) {
                        return false;
                    }
                } else if (!locale.equals(other.locale)) {
                    return false;
                }

                return true;

            } catch (ClassCastException cce) {
                return false;
            }
        }
    }

    /**
     * This cache strategy invalidates bundles across locales.  It might be better named a "relative" strategy.
     *
     */
    static class WildcardInvalidator extends CacheStrategyAdapter {

        /**
         * Map containing all current object resource key containing keys.
         */
        private Map i18nKeySets = new HashMap();

        /**
         * Add the item to the map of current objects.
         * 
         * @param key a Caching key.
         * @param value the Object value to be cached.
         * @param properties the Map of properties for the caching Object.
         */
        public synchronized void onAdd(Object key, Object value, Map properties) {

            // Indexes every cached key by UID so one invalidation can reach all its site and
            // locale variants. A null UID is a valid HashMap key.
            LocaleCacheKey k = (LocaleCacheKey) key;
            Set individuals = (Set) i18nKeySets.get(k.getUID());
            if (individuals == null) {
                individuals = new HashSet();
                i18nKeySets.put(k.getUID(), individuals);
            }
            // Equal keys collapse in the set, so re-adding a key leaves one entry.
            individuals.add(key);
        }

        /**
         * Invalidate a key from the cache. Remove all wildcard matching instances.
         * 
         * @param key a Caching key
         * @throws CacheException 
         */
        public void onInvalidate(Object key) throws CacheException {

            LocaleCacheKey k = (LocaleCacheKey) key;
            Collection inv = null;
            synchronized (this) {
                Set individuals = (Set) i18nKeySets.get(k.getUID());
                if (individuals != null) {
                    // A copy is taken under the lock so the set can change while the store removes
                    // the entries. Invalidating any key removes every cached key with the same
                    // UID.
                    inv = new HashSet(individuals);
                }
            }
            if (inv != null) {
                getStore().removeAll(inv);
            }
        }

        /**
         * Remove a key from i18nKeySets.
         * 
         * @param key a Caching key.
         */
        public synchronized void onRemove(Object key) {

            LocaleCacheKey k = (LocaleCacheKey) key;
            Set individuals = (Set) i18nKeySets.get(k.getUID());
            if (individuals != null) {
                individuals.remove(key);
                // Empty sets are dropped so UIDs that are no longer cached do not stay in the map.
                if (individuals.isEmpty()) {
                    i18nKeySets.remove(k.getUID());
                }
            }
        }

        /**
         * Remove all objects in i18nKeySets.
         */
        public synchronized void onRemoveAll() {

            i18nKeySets.clear();
        }

        /**
         * <p>Get the key sets.</p>
         * 
         * @return A map of all keys.
         */
        Map getI18nKeySets() {
            // Returns the live map, not a copy; the other members guard it with this invalidator's
            // lock.
            return i18nKeySets;
        }
    }

    /**
     * <p>Load a class.</p>
     * 
     * @param className Qualified name of class to load.
     * @return The class.
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            // Rethrown as an Error so static field initializers can call this without handling a
            // checked exception.
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
}
