/*
 * Manages JSR portlet applications for the portal: it creates, saves, deletes and looks them up,
 * and reads go through a named cache for which this class is also the data source that loads
 * misses from persistence. Cache keys are two-element keys of UID and context root. A lookup by
 * one element first asks the wildcard invalidation strategy for a complete key already known for
 * that element; otherwise it uses a partial key whose other element is null, which load resolves
 * and loadAll turns into a complete key. Updates and deletes invalidate a key before the
 * persistent change. getList and getSearchFilter build SQL-backed iterators and filters over the
 * JsrPortletApplications table.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.MultiSearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementWildcardInvalidationCacheStrategy;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.JsrPortletApplicationDeployer;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Extending CacheDataSource lets the cache built in initializeCache call back into load and
 * loadAll on a miss; getInstance hands out one shared manager.
 */
public final class JsrPortletApplicationManagerSpiImpl extends CacheDataSource implements PortletApplicationManagerSpi, UniquelyIdentifiableManager
{
    private static final LogWrapper LOG = new LogWrapper(JsrPortletApplicationManagerSpiImpl.class, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr");

    /**
     * The one UID type reported by getSupportedUIDTypes, wrapped unmodifiable so callers cannot
     * alter the shared collection.
     */
    private static final Collection SUPPORTED_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[]
    { "jsr-portlet-application" }));

    /**
     * Taken once at class load from the default pool and shared by every iterator that getList
     * builds.
     */
    private static final ConnectionPool jsrPortletApplicationConnectionPool = ConnectionPoolManager.getDefaultPool();

    /**
     * Assigned only in initializeCache; every read and invalidation in this class goes through it.
     */
    private Cache portletApplicationCache;

    /**
     * Lazily set by getInstance; getList passes this static field, not this, to the iterator as
     * its manager.
     */
    private static JsrPortletApplicationManagerSpiImpl instance;

    /**
     * Kept after construction so lookups can ask which complete keys are known for a UID or a
     * context root; the same object is the first strategy handed to the cache.
     */
    private TwoElementWildcardInvalidationCacheStrategy twoElementWildcardInvalidationCacheStrategy;
    
    /**
     * Fixed name passed to createCache; a CacheException from creation aborts construction.
     */
    private final String JSR_PORTLET_APPLICATION_CACHE = "jsr-portlet-application-cache";
    
    /**
     * Synchronized so that concurrent first calls build only one manager, and therefore only one
     * cache under the fixed name.
     */
    public static synchronized JsrPortletApplicationManagerSpiImpl getInstance()
    {
        if (instance == null)
        {
            instance = new JsrPortletApplicationManagerSpiImpl();
        }
        return instance;
    }

    /**
     * A lookup or cache-creation failure is logged and rethrown unchecked, so getInstance keeps
     * no manager without a cache.
     */
    public JsrPortletApplicationManagerSpiImpl()
    {
        try
        {
            initializeCache();
        } catch (NamingException nex)
        {
            LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
            throw new IllegalStateException("Cannot initialize manager because the cache could not be looked up.", nex);
        } catch (CacheException cex)
        {
            LOG.error(new StringBuffer().append("Cannot initialize manager because the cache specified already exists. Caused By: ").append(cex).toString());
            throw new IllegalStateException("Cannot initialize manager because the cache could not be created.", cex);
        }
    }

    /**
     * Looks up the factory through the portal naming context, then builds the cache with three
     * strategies in this order: wildcard invalidation, the factory's broadcasting strategy, then
     * size-based. Passing this as the data source ties cache misses to load and loadAll.
     */
    private void initializeCache() throws CacheException, NamingException
    {
        PortalInitialContext context = new PortalInitialContext();
        CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

        List strategyList = new ArrayList();
        twoElementWildcardInvalidationCacheStrategy = new TwoElementWildcardInvalidationCacheStrategy();
        strategyList.add(twoElementWildcardInvalidationCacheStrategy);
        strategyList.add(cacheFactory.createBroadcastingStrategy());
        strategyList.add(new PortletManagementSizeBasedStrategy());

        portletApplicationCache = cacheFactory.createCache(JSR_PORTLET_APPLICATION_CACHE, strategyList, this);
    }

    /**
     * Only forces the deployer singleton to be created; synchronized so concurrent calls serialize
     * around that creation.
     */
    public synchronized void initialize()
    {
        JsrPortletApplicationDeployer.getInstance();
    }

    /**
     * New applications go through the private save with create set to true, so no cache
     * invalidation happens before saveImpl.
     */
    public JsrPortletApplicationSpiImpl createPortletApplication(String contextRoot, String title, String description, Set jsrPortletTypeUIDs, Set securityRoleNames)
        throws PortletPersistenceException
    {
        JsrPortletApplicationSpiImpl jsrPortletApplication = new JsrPortletApplicationSpiImpl(contextRoot, title, description, jsrPortletTypeUIDs, securityRoleNames);
        return saveJsrPortletApplication(jsrPortletApplication, true);
    }

    public JsrPortletApplicationSpiImpl saveJsrPortletApplication(JsrPortletApplicationSpiImpl jsrPortletApplication) throws PortletPersistenceException
    {
        return saveJsrPortletApplication(jsrPortletApplication, false);
    }

    /**
     * For an update, the entry keyed by the current ID and name is invalidated before saveImpl
     * runs, so a later read reloads from storage. A CacheException stops the save before any
     * write. The same object that was passed in is returned.
     */
    private JsrPortletApplicationSpiImpl saveJsrPortletApplication(JsrPortletApplicationSpiImpl jsrPortletApplication, boolean create)
        throws PortletPersistenceException
    {
        if (jsrPortletApplication == null)
        {
            throw new NullPointerException("JsrPortletApplicationManagerSpiImpl.saveJsrPortletApplication(jsrPortletApplication=NULL){}");
        }
        if (!create)
        {
            String jsrPortletApplicationID = jsrPortletApplication.getID();
            String name = jsrPortletApplication.getName();
            try
            {
                invalidateCache(jsrPortletApplicationID, name);
            } catch (CacheException cex)
            {
                throw new PortletPersistenceException(cex);
            }
        }
        jsrPortletApplication.saveImpl(create);
        return jsrPortletApplication;
    }

    public PortletApplicationSpi getPortletApplicationByName(String name) throws PortletResourceNotFoundException
    {
        Object cachedJsrPortletApplication = null;
        try
        {
            TwoElementCacheKey cacheKey = null;
            // Asks for complete keys whose second element equals name; if none are known, the
            // partial key (null, name) makes the cache call load, which looks the application up
            // by context root.
            Collection completedKeys = twoElementWildcardInvalidationCacheStrategy.getWildcardKeysForKey2(name);
            if (completedKeys.isEmpty())
            {
                cacheKey = new TwoElementCacheKey(null, name);
            } else
            {
                cacheKey = (TwoElementCacheKey) completedKeys.iterator().next();
            }

            Collection singleKey = Collections.singleton(cacheKey);
            Map loadedApplications = portletApplicationCache.getAll(singleKey);
            Set entrySet = loadedApplications.entrySet();
            Iterator iterator = entrySet.iterator();
            // getAll returns entries under complete keys. If several come back, the last one
            // iterated wins; an empty map leaves the value null for the not-found check below.
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                cachedJsrPortletApplication = entry.getValue();
            }
        } catch (CacheException cex)
        {
            throw new PortletResourceNotFoundException(cex);
        }
        if (cachedJsrPortletApplication == null)
        {
            throw new PortletResourceNotFoundException("could not retrieve portlet from cache or DB.");
        }
        return (PortletApplicationSpi) cachedJsrPortletApplication;
    }

    public PortletApplicationSpi getPortletApplicationSpi(String ID) throws PortletResourceNotFoundException
    {
        Object cachedJsrPortletApplication;
        try
        {
            // Unlike the name lookup, an unknown ID calls load directly, so that result bypasses
            // the cache; only an already known complete key is read through
            // portletApplicationCache.
            Collection completedKeys = twoElementWildcardInvalidationCacheStrategy.getWildcardKeysForKey1(ID);

            cachedJsrPortletApplication = (completedKeys.isEmpty() ? load(new TwoElementCacheKey(ID, null), new HashMap()) : portletApplicationCache
                    .get(completedKeys.iterator().next()));
        } catch (CacheException cex)
        {
            throw new PortletResourceNotFoundException(cex);
        }
        if (cachedJsrPortletApplication == null)
        {
            throw new PortletResourceNotFoundException("could not retrieve portlet from cache or DB.");
        }
        return (JsrPortletApplicationSpiImpl) cachedJsrPortletApplication;
    }

    public void deleteJsrPortletApplication(JsrPortletApplicationSpiImpl jsrPortletApplication)
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (jsrPortletApplication == null)
        {
            throw new NullPointerException("JsrPortletApplicationManagerSpiImpl.deleteJsrPortletApplication(jsrPortletApplication){}");
        }
        // The CacheException is held and rethrown from finally as a PortletPersistenceException; a
        // failed invalidation means deleteImpl is never reached.
        Exception e = null;
        try
        {
            String jsrPortletApplicationID = jsrPortletApplication.getID();
            // Passes null as the context root, so the key carries only the ID; how it matches
            // cached complete keys is left to the cache strategies.
            invalidateCache(jsrPortletApplicationID, null);
            jsrPortletApplication.deleteImpl();
        } catch (CacheException cex)
        {
            e = cex;
        } finally
        {
            if (e != null)
            {
                throw new PortletPersistenceException(e);
            }
        }
    }

    private void invalidateCache(String UID, String contextRoot) throws CacheException
    {
        portletApplicationCache.invalidate(new TwoElementCacheKey(UID, contextRoot));
    }

    public Iterator getList(PortletField fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
    {
        if (fieldToSortOn == null)
        {
            fieldToSortOn = PortletField.TITLE;
        }
        // A null field defaults to title above, and any other field throws
        // IllegalArgumentException before a query is built.
        if (fieldToSortOn != PortletField.TITLE)
        {
            throw new IllegalArgumentException(
                    "JsrPortletApplicationManagerSpiImpl:getList(JsrPortletApplicationManagerSpiImpl,boolean,Collection,int) will only support sorting on title.");
        }

        // A null filter collection becomes empty, so the iterator is built with no filters.
        if (filters == null)
        {
            filters = new ArrayList();
        }

        // The column and SQL type are fixed to the same values the branch below assigns, the only
        // combination the checks above allow.
        String dbColumnName = "title";
        int sqlType = 1;
        if (fieldToSortOn.equals(PortletField.TITLE))
        {
            dbColumnName = "title";
            sqlType = 1;
        }

        // Builds an iterator over table JsrPortletApplications keyed by column
        // jsr_portlet_application_uid, with the sort direction and rowsPerPage passed through
        // unchanged.
        return new SQLFilteredIterator(instance, jsrPortletApplicationConnectionPool, "JsrPortletApplications",
                "jsr_portlet_application_uid", dbColumnName, sortAscending, sqlType, filters, rowsPerPage);
    }

    /**
     * Only searchValue is checked; a null searchProperty is passed on to MultiSearchFilter as it
     * is.
     */
    public SearchFilter getSearchFilter(String searchValue, String searchProperty)
    {
        if (searchValue == null)
        {
            throw new NullPointerException("JsrPortletApplicationManagerSpiImpl.getSupportedSearchFilters(searchValue=NULL,searchProperty){}");
        }
        // Matches the search value against both the title and description columns
        Filter[] filters = new Filter[]
        { new SQLFilter("title", 1, searchValue, 1),
                new SQLFilter("description", 1, searchValue, 1) };
        return new MultiSearchFilter(filters, 1, searchValue, searchProperty);
    }

    /**
     * Cache callback for a single key; anything other than a non-null TwoElementCacheKey is
     * rejected before persistence is touched.
     */
    public Object load(Object key, Map properties) throws CacheException
    {
        if (key == null)
        {
            throw new NullPointerException("JsrPortletApplicationManagerSpiImpl.load(key=NULL){}");
        }
        if (!(key instanceof TwoElementCacheKey))
        {
            throw new IllegalArgumentException("JsrPortletApplicationManagerSpiImpl.load(key,properties) called with an invalid key type.");
        }

        TwoElementCacheKey cacheKey = (TwoElementCacheKey) key;
        JsrPortletApplicationSpiImpl loadedPortletApplication = null;
        String UID = null;
        String contextRoot = null;
        try
        {
            UID = (String) cacheKey.getKey1();
            contextRoot = (String) cacheKey.getKey2();
            // Look up by UID when present (mode 0), otherwise by context root (mode 1)
            loadedPortletApplication = (UID != null) ? JsrPortletApplicationSpiImpl.getJsrPortletApplicationByID(UID,
                    JsrPortletApplicationSpiImpl.IDTYPE_UID) : JsrPortletApplicationSpiImpl.getJsrPortletApplicationByID(contextRoot,
                    JsrPortletApplicationSpiImpl.IDTYPE_CONTEXT_ROOT);
        } catch (PortletException pex)
        {
            throw new CacheException(pex);
        }
        // A missing application is reported as a CacheException, which callers here turn into
        // PortletResourceNotFoundException or UIDException.
        if (loadedPortletApplication == null)
        {
            throw new CacheException(new StringBuffer().append("Cannot find portlet application with UID=").append(UID).append("or with context root=").append(
                    contextRoot).toString());
        }
        return loadedPortletApplication;
    }

    /**
     * Loads each key through load and stores the result under a complete key built from the loaded
     * ID and name. For example, a partial key (id, null) comes back as (id, contextRoot). A
     * failure on any key aborts the whole call with no partial map.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException
    {
        Map map = new HashMap();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext())
        {
            TwoElementCacheKey partialKey = (TwoElementCacheKey) iterator.next();
            PortletApplicationSpi portletApplication = (PortletApplicationSpi) load(partialKey, properties);
            String portletApplicationUID = portletApplication.getID();
            String portletApplicationContextRoot = portletApplication.getName();
            TwoElementCacheKey completeKey = new TwoElementCacheKey(portletApplicationUID, portletApplicationContextRoot);
            map.put(completeKey, portletApplication);
        }
        return map;
    }

    public UniquelyIdentifiable getObjectFromUID(String UID) throws UIDException
    {
        if (UID == null)
        {
            throw new NullPointerException("JsrPortletApplicationManagerSpiImpl.getObjectFromUID(UID==NULL){}");
        }
        // The UID is checked with PortletAssertion.isIgnWhspLenValid against a limit of 64
        // characters; a failing UID is rejected before the cache is consulted.
        int size = 64;
        if (!PortletAssertion.isIgnWhspLenValid(UID, size, false))
        {
            throw new IllegalArgumentException(new StringBuffer().append("UID's must be at least one character and at most ").append(size).append(
                    " characters in length. JsrPortletApplicationManagerSpiImpl:getObjectFromUID(String).").toString());
        }
        Object cachedJsrPortletApplication = null;
        try
        {
            TwoElementCacheKey cacheKey = null;
            Collection completedKeys = twoElementWildcardInvalidationCacheStrategy.getWildcardKeysForKey1(UID);
            if (completedKeys.isEmpty())
            {
                cacheKey = new TwoElementCacheKey(UID, null);
            } else
            {
                cacheKey = (TwoElementCacheKey) completedKeys.iterator().next();
            }

            Collection singleKey = Collections.singleton(cacheKey);
            Map loadedApplications = portletApplicationCache.getAll(singleKey);
            // Unlike getPortletApplicationByName, any result other than exactly one entry is
            // treated as an error here.
            if (loadedApplications.size() != 1)
            {
                throw new UIDException(new StringBuffer().append("Must retrieve a single portlet application from the cache given a single key= ").append(
                        cacheKey).toString());
            }
            Set entrySet = loadedApplications.entrySet();
            Iterator iterator = entrySet.iterator();
            Map.Entry entry = (Map.Entry) iterator.next();
            cachedJsrPortletApplication = entry.getValue();
        } catch (CacheException cex)
        {
            throw new UIDException(cex);
        }
        if (cachedJsrPortletApplication == null)
        {
            throw new UIDException("could not retrieve portlet from cache or DB.");
        }
        return (JsrPortletApplicationSpiImpl) cachedJsrPortletApplication;
    }

    /**
     * Deletion through the UID interface always throws; deleteJsrPortletApplication is the
     * supported delete path.
     */
    public void deleteObjectFromUID(String uid) throws UIDException
    {
        throw new UnsupportedOperationException(
                "Deletion of Portlet Applications is not supported as a opreation on UniquelyIdentifiableManager.");
    }

    public Collection getSupportedUIDTypes()
    {
        return SUPPORTED_TYPES;
    }

    /**
     * Delegates straight to persistence and does not read or fill the cache.
     */
    public JsrPortletApplicationSpiImpl getJsrPortletApplicationForType(JsrPortletTypeSpiImpl jsrPortletType) throws PortletPersistenceException,
        PortletResourceNotFoundException
    {
        return JsrPortletApplicationSpiImpl.getJsrPortletApplicationByType(jsrPortletType);
    }
}
