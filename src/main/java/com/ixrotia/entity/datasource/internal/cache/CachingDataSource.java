/*
 * Puts a caching layer in front of the data sources that each entity type, and each parent and
 * child type pair, is mapped to. Reads look in a named cache first; on a miss they ask the mapped
 * data source, wrap the entities in CachingEntity and store them. Writes go to the data source
 * first and then patch or invalidate the affected caches. The caches come from a factory looked up
 * in init and are built on demand by getCache, whose key-set strategy records every key so the
 * update methods can scan whole caches. init must run before any cache use, and validate before
 * the first cache is built, since a cache's strategies are fixed when it is created.
 */
package com.ixrotia.entity.datasource.internal.cache;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.CacheStrategyAdapter;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.SoftLeastRecentlyUsedStrategy;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class CachingDataSource extends DataSourceBase {
    /**
     * Class object handed to the logger below; the LOG initializer fills it through loadClass the
     * first time it finds it null.
     */
    static Class cachingDataSourceClass;

    /**
     * Logger for this class; the willLogAtLevel checks around each debug message mean the
     * StringBuffer building and timing calls run only when debug output is on.
     */
    private static final LogWrapper LOG = new LogWrapper(
            (cachingDataSourceClass == null) ? (cachingDataSourceClass = loadClass("com.ixrotia.entity.datasource.internal.cache.CachingDataSource")) : cachingDataSourceClass,
            "com.ixrotia.entity.datasource.internal.cache");
    
    /**
     * Every cache name starts with this prefix and DIVIDER, for example
     * "com.ixrotia.entity.datasource.internal.cache:entities_cache:<entityTypeID>".
     */
    private static final String CACHE_PREFIX = "com.ixrotia.entity.datasource.internal.cache";
    /**
     * Cache type names, used as the middle part of each cache name. The entity type ID is appended
     * for all of them except the two principal types: getCache is always called with a null entity
     * type ID for those, so one principal cache of each kind serves every entity type.
     */
    private static final String CACHE_TYPE_ENTITIES = "entities_cache";
    private static final String CACHE_TYPE_COUNT_ENTITIES = "count_entities_cache";
    private static final String CACHE_TYPE_HAS_CHILD = "has_child_cache";
    private static final String CACHE_TYPE_PARENT_ENTITIES = "parent_entities_cache";
    private static final String CACHE_TYPE_CHILD_ENTITIES = "child_entities_cache";
    private static final String CACHE_TYPE_PARENT_PRINCIPALS = "parent_principals_cache";
    private static final String CACHE_TYPE_CHILD_PRINCIPALS = "child_principals_cache";
        
    /**
     * Keys read from the data source configuration in validate; the entities cache size key is
     * also looked up per entity type in getCache, in the primary schema mapping properties.
     */
    private static final String CONFIG_PROPERTY_DISABLE_ALL_CACHES = "disable_all_caches";
    private static final String CONFIG_PROPERTY_ENTITIES_CACHE_SIZE_LIMIT = "entities_cache.size_limit";
    private static final String CONFIG_PROPERTY_BYPASS_CACHE_FOR_HAS_CHILD = "bypass_cache_for_haschild";
    private static final String CONFIG_PROPERTY_ENABLE_HAS_CHILD_CACHE = "enable_haschild_cache";
    private static final String CONFIG_PROPERTY_COUNT_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "count_entities_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_COUNT_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED = "count_entities_cache.timeout_since_loaded";
    private static final String CONFIG_PROPERTY_HAS_CHILD_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "has_child_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_HAS_CHILD_CACHE_TIMEOUT_SINCE_LOADED = "has_child_cache.timeout_since_loaded";
    private static final String CONFIG_PROPERTY_PARENT_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "parent_entities_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_PARENT_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED = "parent_entities_cache.timeout_since_loaded";
    private static final String CONFIG_PROPERTY_CHILD_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "child_entities_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_CHILD_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED = "child_entities_cache.timeout_since_loaded";
    private static final String CONFIG_PROPERTY_PARENT_PRINCIPAL_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "parent_principal_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_PARENT_PRINCIPAL_CACHE_TIMEOUT_SINCE_LOADED = "parent_principal_cache.timeout_since_loaded";
    private static final String CONFIG_PROPERTY_CHILD_PRINCIPAL_CACHE_TIMEOUT_SINCE_LAST_ACCESSED = "child_principal_cache.timeout_since_last_accessed";
    private static final String CONFIG_PROPERTY_CHILD_PRINCIPAL_CACHE_TIMEOUT_SINCE_LOADED = "child_principal_cache.timeout_since_loaded";    
    
    private static final String DIVIDER = ":";
    /**
     * Time units in milliseconds: MINUTES is 60,000 and HOURS is 3,600,000, so the 24-hour default
     * below is 86,400,000 ms.
     */
    private static final int MINUTES = 60 * 1000;
    private static final int HOURS = 60 * MINUTES;
    /**
     * Marks a limit or timeout as unused. getCache adds a strategy only for values above zero, so
     * -1 and also 0 leave it out. It also seeds the timing variables before
     * System.currentTimeMillis is read.
     */
    private static final int DO_NOT_USE_STRATEGY = -1;
            
    /**
     * Defaults that validate may override from configuration. With disableAllCaches set, reads
     * skip the cache lookup and store nothing, and updateCaches, updateCountEntitiesCache and
     * updateRelationshipCaches return without touching any cache.
     */
    private boolean disableAllCaches = false;
    /**
     * bypassCacheForHasChild is read only in hasChildWithChildrenCache; enableHasChildCache
     * chooses which hasChild path runs and whether the has-child cache is kept up to date and
     * invalidated.
     */
    private boolean bypassCacheForHasChild = false; 
    private boolean enableHasChildCache = false; 
    
    /**
     * Fallback size for an entities cache when the entity type's own mapping properties give none;
     * getCache turns it into a soft least-recently-used strategy.
     */
    private int entityCacheSizeLimit = 500;
    
    /**
     * Each cache kind has two timeouts in milliseconds: the since-last-accessed value feeds
     * LiveUntilUnusedStrategy and the since-loaded value feeds TimeToLiveStrategy. By default the
     * count cache expires by age, after 24 hours, and the other caches by idle time, after 15 or
     * 30 minutes.
     */
    private long countEntitiesCacheTimeoutSinceLastAccessed = DO_NOT_USE_STRATEGY;
    private long countEntitiesCacheTimeoutSinceLoaded = 24 * HOURS;
    private long hasChildCacheTimeoutSinceLastAccessed = 15 * MINUTES;
    private long hasChildCacheTimeoutSinceLoaded = DO_NOT_USE_STRATEGY;
    private long parentEntitiesCacheTimeoutSinceLastAccessed = 15 * MINUTES;
    private long parentEntitiesCacheTimeoutSinceLoaded = DO_NOT_USE_STRATEGY;
    private long childEntitiesCacheTimeoutSinceLastAccessed = 30 * MINUTES;
    private long childEntitiesCacheTimeoutSinceLoaded = DO_NOT_USE_STRATEGY;
    private long parentPrincipalCacheTimeoutSinceLastAccessed = 15 * MINUTES;
    private long parentPrincipalCacheTimeoutSinceLoaded = DO_NOT_USE_STRATEGY;
    private long childPrincipalCacheTimeoutSinceLastAccessed = 30 * MINUTES;
    private long childPrincipalCacheTimeoutSinceLoaded = DO_NOT_USE_STRATEGY;
    
    /**
     * Maps an entity type ID to its primary data source, and the plain concatenation of the parent
     * and child type IDs to the data source for that relationship. For example, parent "P" and
     * child "C" are stored under "PC". Both kinds of key share this one map.
     */
    private Map dataSources = new HashMap();
    /**
     * Shared with every UpdateCacheKeySetStrategy this object creates, so it tracks the keys of
     * all caches built here.
     */
    private CacheKeySet cacheKeySet = new CacheKeySet();
    /**
     * Set by init; every getCache call goes through it, so no cache can be used before init has
     * run.
     */
    private CacheFactory cacheFactory = null;
    
    /**
     * Fills dataSources from the composite entity type and relationship schemas, then looks up the
     * cache factory through the naming context. A naming failure is rethrown as
     * DataSourceInitException carrying only its message.
     */
    public void init() throws DataSourceInitException {
        super.init();
        
        Iterator iterator = getDataSourceConfig().getEntityTypeSchemas().iterator();
        while (iterator.hasNext()) {
        	CompositeEntityTypeSchema compositeSchema = (CompositeEntityTypeSchema)iterator.next();
        	String entityTypeID = compositeSchema.getEntityTypeID();
        	DataSource dataSource = compositeSchema.getPrimarySchemaMapping().getDataSource();

            // The key is the plain entity type ID; getDataSource(String) and
            // convertToCachingEntity look it up the same way.
            dataSources.put(entityTypeID, dataSource);

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            	StringBuffer msg = new StringBuffer();
            	msg.append("CachingDataSource.init(): found entity schema for entity type ");
            	msg.append(entityTypeID);
            	msg.append(" mapped to datasource ");
            	msg.append(dataSource.getDataSourceConfig().getID());
            	
            	LOG.debug(msg.toString());            	
            }
        }
        
        Iterator relationIterator = getDataSourceConfig().getEntityTypeRelationshipSchemas().iterator();
        while (relationIterator.hasNext()) {
        	CompositeEntityTypeRelationshipSchema compositeSchema = (CompositeEntityTypeRelationshipSchema)relationIterator.next();
        	String childEntityTypeID = compositeSchema.getChildEntityTypeID();
        	String parentEntityTypeID = compositeSchema.getParentEntityTypeID();
        	DataSource dataSource = compositeSchema.getDataSource();
            // The key is the parent ID followed directly by the child ID, with no separator,
            // matching getDataSource(String, String).
            dataSources.put(new StringBuffer().append(parentEntityTypeID).append(childEntityTypeID).toString(), dataSource);

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            	StringBuffer msg = new StringBuffer();
            	msg.append("CachingDataSource.init(): found entity relationship schema for parent entity type");
            	msg.append(parentEntityTypeID);
            	msg.append(" and child entity type ");
            	msg.append(childEntityTypeID);
            	msg.append(" mapped to datasource ");
            	msg.append(dataSource.getDataSourceConfig().getID());
            	
            	LOG.debug(msg.toString());            	
            }
        }
        
        try {
            PortalInitialContext context = new PortalInitialContext();
            cacheFactory = (CacheFactory)context.lookup(CacheFactory.CONTEXT_URI);
        } catch (NamingException e) {
            throw new DataSourceInitException(e.getMessage());
        }
        
        LOG.debug("CachingDataSource.init(): ");
    }
    
    /**
     * Reads each setting from the data source's config properties, passing the field's current
     * value as the default, so the initial values above stand unless configured. The timeouts are
     * read last, after the flags.
     */
    public void validate() throws DataSourceValidateException {
          
        disableAllCaches = StringUtils.parseBoolean(getConfigPropertyValue(CONFIG_PROPERTY_DISABLE_ALL_CACHES, dataSourceConfigProperties), disableAllCaches); 
        
        if (disableAllCaches) {
            LOG.warning("CachingDataSource.validate(): all caches are disabled");
        }
        
        entityCacheSizeLimit = StringUtils.parseInt(getConfigPropertyValue(CONFIG_PROPERTY_ENTITIES_CACHE_SIZE_LIMIT, dataSourceConfigProperties), entityCacheSizeLimit);
        
        bypassCacheForHasChild = StringUtils.parseBoolean(getConfigPropertyValue(CONFIG_PROPERTY_BYPASS_CACHE_FOR_HAS_CHILD, dataSourceConfigProperties), bypassCacheForHasChild);
        
        enableHasChildCache = StringUtils.parseBoolean(getConfigPropertyValue(CONFIG_PROPERTY_ENABLE_HAS_CHILD_CACHE, dataSourceConfigProperties), enableHasChildCache);
        
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        	StringBuffer msg = new StringBuffer();
        	msg.append("CachingDataSource.validate(): ");
        	
        	// Logs enableHasChildCache when it is on, and otherwise bypassCacheForHasChild,
        	// because the bypass flag is only consulted on the path used when the has-child cache
        	// is off.
        	if (enableHasChildCache) {
                msg.append("enableHasChildCache ");
                msg.append(enableHasChildCache);
        	} else {
                msg.append("bypassCacheForHasChild ");
                msg.append(bypassCacheForHasChild);
        	}

        	LOG.debug(msg.toString());
        }
        
        // Timeouts only take effect in getCache when a cache is first created; a cache that
        // already exists in the factory keeps the strategies it was built with.
        countEntitiesCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_COUNT_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), countEntitiesCacheTimeoutSinceLastAccessed);
        countEntitiesCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_COUNT_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), countEntitiesCacheTimeoutSinceLoaded);
       
        hasChildCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_HAS_CHILD_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), hasChildCacheTimeoutSinceLastAccessed);
        hasChildCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_HAS_CHILD_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), hasChildCacheTimeoutSinceLoaded);

        parentEntitiesCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_PARENT_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), parentEntitiesCacheTimeoutSinceLastAccessed);
        parentEntitiesCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_PARENT_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), parentEntitiesCacheTimeoutSinceLoaded);

        childEntitiesCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_CHILD_ENTITIES_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), childEntitiesCacheTimeoutSinceLastAccessed);
        childEntitiesCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_CHILD_ENTITIES_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), childEntitiesCacheTimeoutSinceLoaded);

        parentPrincipalCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_PARENT_PRINCIPAL_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), parentPrincipalCacheTimeoutSinceLastAccessed);
        parentPrincipalCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_PARENT_PRINCIPAL_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), parentPrincipalCacheTimeoutSinceLoaded);

        childPrincipalCacheTimeoutSinceLastAccessed = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_CHILD_PRINCIPAL_CACHE_TIMEOUT_SINCE_LAST_ACCESSED, dataSourceConfigProperties), childPrincipalCacheTimeoutSinceLastAccessed);
        childPrincipalCacheTimeoutSinceLoaded = StringUtils.parseLong(getConfigPropertyValue(CONFIG_PROPERTY_CHILD_PRINCIPAL_CACHE_TIMEOUT_SINCE_LOADED, dataSourceConfigProperties), childPrincipalCacheTimeoutSinceLoaded);
        
        LOG.debug("CachingDataSource.validate(): successful");
    }
          
    /**
     * Delegates to the entity type's primary data source; getDataSource throws
     * IllegalArgumentException for a type not mapped in init.
     */
    public Set getPropertiesSupported(EntityType entityType) {
        return getDataSource(entityType.getID()).getPropertiesSupported(entityType);
    }
    
    public boolean isPropertySupported(EntityType entityType, String propertyID) {
        return getDataSource(entityType.getID()).isPropertySupported(entityType, propertyID);
    }

    /**
     * Builds the prefix, divider and cache type, then a divider and the entity type ID when one is
     * given. With a null ID the name ends at the cache type, so the shared principal caches are
     * named, for example, the prefix followed by ":parent_principals_cache".
     */
    private String getCacheName(String cacheType, String entityTypeID) {
        StringBuffer cacheName = new StringBuffer();
        
        cacheName.append(CACHE_PREFIX);
        cacheName.append(DIVIDER);
        cacheName.append(cacheType);
        
        if (entityTypeID != null) {
            cacheName.append(DIVIDER);
            cacheName.append(entityTypeID);
        } else {
            cacheName.append("");
        }
        
        return cacheName.toString();
    }
    
    /**
     * Returns the named cache from the factory. When the factory's getCache throws CacheException,
     * the cache is taken to be absent and is created with strategies chosen by cache type. A
     * CacheException from createCache itself propagates to the caller, and callers wrap it in
     * their own exception types.
     */
    private Cache getCache(String cacheType, String entityTypeID) throws CacheException {
        Cache cache = null;

        String cacheName = getCacheName(cacheType, entityTypeID);
        
        try {
            cache = cacheFactory.getCache(cacheName);
        } catch (CacheException e) {
            List cacheStrategies = new LinkedList();
            int cacheSizeLimit = DO_NOT_USE_STRATEGY;
            long liveUntilUnusedTimeout = DO_NOT_USE_STRATEGY;
            long timeToLiveTimeout = DO_NOT_USE_STRATEGY;
            
            long startTime = DO_NOT_USE_STRATEGY;
            long elapsed = DO_NOT_USE_STRATEGY;
            
            // Only the entities cache gets a size limit, read per entity type so each type can
            // have its own. Every other listed type gets the two timeouts instead, and a cache
            // type matching no branch gets neither.
            if (CACHE_TYPE_ENTITIES.equals(cacheType)) {
                // For now, only CACHE_TYPE_ENTITIES will use different sized Cache based on EntityType
                
                EntityManager entityManager = EntityManager.getEntityManager(entityTypeID); 
                // The entity type is resolved from its ID only to reach its primary schema mapping
                // properties; the global entityCacheSizeLimit is the default when they give no
                // size.
                EntityType entityType = entityManager.getEntityType(entityTypeID);
                Set configProperties = getPrimarySchemaMappingConfigProperties(entityType);
                
                cacheSizeLimit = StringUtils.parseInt(getConfigPropertyValue(CONFIG_PROPERTY_ENTITIES_CACHE_SIZE_LIMIT, configProperties), entityCacheSizeLimit);
              
            } else if (CACHE_TYPE_COUNT_ENTITIES.equals(cacheType)) {
                liveUntilUnusedTimeout = countEntitiesCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = countEntitiesCacheTimeoutSinceLoaded;
                
            } else if (CACHE_TYPE_HAS_CHILD.equals(cacheType)) {
                liveUntilUnusedTimeout = hasChildCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = hasChildCacheTimeoutSinceLoaded;
                
            } else if (CACHE_TYPE_PARENT_ENTITIES.equals(cacheType)) {
                liveUntilUnusedTimeout = parentEntitiesCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = parentEntitiesCacheTimeoutSinceLoaded;
                
            } else if (CACHE_TYPE_CHILD_ENTITIES.equals(cacheType)) {
                liveUntilUnusedTimeout = childEntitiesCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = childEntitiesCacheTimeoutSinceLoaded;
                
            } else if (CACHE_TYPE_PARENT_PRINCIPALS.equals(cacheType)) {
                liveUntilUnusedTimeout = parentPrincipalCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = parentPrincipalCacheTimeoutSinceLoaded;
                
            } else if (CACHE_TYPE_CHILD_PRINCIPALS.equals(cacheType)) {
                liveUntilUnusedTimeout = childPrincipalCacheTimeoutSinceLastAccessed;
                timeToLiveTimeout = childPrincipalCacheTimeoutSinceLoaded;
            } 
   
            // Example: a count cache with the defaults has liveUntilUnusedTimeout -1 and
            // timeToLiveTimeout 86,400,000, so only a TimeToLiveStrategy is added below.
            if (cacheSizeLimit > 0) {
                cacheStrategies.add(new SoftLeastRecentlyUsedStrategy(cacheSizeLimit));
            }
            if (liveUntilUnusedTimeout > 0) {
                cacheStrategies.add(new LiveUntilUnusedStrategy(liveUntilUnusedTimeout));
            }

            if (timeToLiveTimeout > 0) {
                cacheStrategies.add(new TimeToLiveStrategy(timeToLiveTimeout));
            }
            
            // Added to every cache whatever its type. The key-set strategy keeps cacheKeySet in
            // step with the cache's keys, which updateHasChildCache, updateRelatedEntityCaches and
            // updatePrincipalCaches need because they read whole caches through getAll with those
            // recorded keys. The factory's broadcasting strategy comes last.
            cacheStrategies.add(new UpdateCacheKeySetStrategy(cacheKeySet, cacheType, entityTypeID));
            cacheStrategies.add(cacheFactory.createBroadcastingStrategy());
            
            cache = cacheFactory.createCache(cacheName, cacheStrategies);
            
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                elapsed = System.currentTimeMillis() - startTime;
                StringBuffer msg = new StringBuffer();
                msg.append("CachingDataSource.getCache(): created cache ");
                msg.append(cacheType);
                if (entityTypeID != null) {
                    msg.append(", for entity type ");
                    msg.append(entityTypeID);    
                }
                
                if (cacheSizeLimit > 0) {
                    msg.append(", with entityCacheSizeLimit of ");
                    msg.append(cacheSizeLimit);     
                }
                if (liveUntilUnusedTimeout > 0) {
                    msg.append(", with liveUntilUnusedTimeout of ");
                    msg.append(liveUntilUnusedTimeout);
                }
                if (timeToLiveTimeout > 0) {
                    msg.append(", with timeToLiveTimeout of ");
                    msg.append(timeToLiveTimeout);
                }

                LOG.debug(msg.toString());
            }
        }
        return cache;
    }
    
    /**
     * Empties each cache that holds data for this entity type, plus the two shared principal
     * caches, which hold every type. It does not check disableAllCaches, and it creates any cache
     * that does not exist yet, because getCache builds on demand. The has-child cache is cleared
     * only when it is enabled.
     */
    private void invalidateCachesByEntityType(EntityType entityType) throws CacheException {
        
        Cache entitiesCache = getCache(CACHE_TYPE_ENTITIES, entityType.getID());
        entitiesCache.invalidateAll();
        
        Cache countEntitiesCache = getCache(CACHE_TYPE_COUNT_ENTITIES, entityType.getID());
        countEntitiesCache.invalidateAll();
        
        if (enableHasChildCache) { 
        	Cache hasChildCache = getCache(CACHE_TYPE_HAS_CHILD, entityType.getID());
       		hasChildCache.invalidateAll();
        }
            

        Cache parentEntitiesCache = getCache(CACHE_TYPE_PARENT_ENTITIES, entityType.getID());
        parentEntitiesCache.invalidateAll();

        Cache childEntitiesCache = getCache(CACHE_TYPE_CHILD_ENTITIES, entityType.getID());
        childEntitiesCache.invalidateAll();

        Cache parentPrincipalsCache = getCache(CACHE_TYPE_PARENT_PRINCIPALS, null);
        parentPrincipalsCache.invalidateAll();
        
        Cache childPrincipalsCache = getCache(CACHE_TYPE_CHILD_PRINCIPALS, null);
        childPrincipalsCache.invalidateAll();
    }
    
    /* Ensure that the entity being returned is always a CachingEntity. */
    protected Entity convertToCachingEntity(Entity entity) {
        if (entity instanceof CachingEntity) {
            return entity;
        } else {
            // Wraps only entities whose type ID is a key in dataSources; entities of other types
            // come back unwrapped. The wrapper is given this data source.
            if (dataSources.get(entity.getEntityType().getID()) != null) {
                return new CachingEntity(entity, this);
            } else {
                return entity;
            }
        }
    }
    
    /* Ensure that the reference to an entity being passed to the underlying datasources is the non wrapped entity. */
    private Entity convertToEntity(Entity entity) {
        if (entity instanceof CachingEntity) {
            return ((CachingEntity)entity).getEntity();
        } else {
            return entity;
        }
    }
    
    /**
     * An unmapped entity type is treated as a caller error and raises IllegalArgumentException
     * rather than returning null.
     */
    private DataSource getDataSource(String entityTypeID) {
    	DataSource dataSource = (DataSource)dataSources.get(entityTypeID);
        if (dataSource == null) {
        	throw new IllegalArgumentException(new StringBuffer().append("Entity Type [").append(entityTypeID).append("] is not supported by the CachingDataSource.").toString());
        } else {
        	return dataSource;
        }
    }
    
    /**
     * Uses the concatenated parent-then-child key written in init; swapping the two IDs looks up a
     * different entry or none.
     */
    private DataSource getDataSource(String parentEntityTypeID, String childEntityTypeID) {
    	 DataSource dataSource = (DataSource)dataSources.get(new StringBuffer().append(parentEntityTypeID).append(childEntityTypeID).toString());
         if (dataSource == null) {
        	 throw new IllegalArgumentException(new StringBuffer().append("Entity Type relationship between parent [").append(parentEntityTypeID).append("] and child [").append(childEntityTypeID).append("] is not supported by the CachingDataSource.").toString());
         } else {
        	 return dataSource;
         }
    }
    
    /**
     * Creates the entity through its type's data source, then raises the cached count estimate by
     * one if a count is cached. The new entity is not put in the entities cache; the first
     * getObjectFromUID loads it. A cache failure after a successful create surfaces as
     * EntityPersistenceException.
     */
    public Entity createEntity(EntityType entityType, Map initialPropertySettings, String uid) throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException {

        Entity entity = getDataSource(entityType.getID()).createEntity(entityType, initialPropertySettings, uid);
        
        try {
            updateCountEntitiesCache(entity.getEntityType().getID(), true);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
        
        return convertToCachingEntity(entity);
    }
    
    /**
     * The underlying delete gets the unwrapped entity. Only after it returns are the caches
     * patched; the delete flag lowers the count and removes the entity from the relationship
     * caches.
     */
    public void deleteEntity(Entity entityToDelete) throws EntityPersistenceException, UnsupportedOperationException {
        getDataSource(entityToDelete.getEntityType().getID()).deleteEntity(convertToEntity(entityToDelete));
        
        try {
            updateCaches(convertToCachingEntity(entityToDelete), true);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
       
    }
    
    /**
     * After the underlying update, the wrapped entity replaces any cached copy under its UID, and
     * the relationship caches swap in the new instance.
     */
    public void updateEntity(Entity entityToSave) throws EntityPersistenceException, UnsupportedOperationException {
        getDataSource(entityToSave.getEntityType().getID()).updateEntity(convertToEntity(entityToSave));
        
        try {
            updateCaches(convertToCachingEntity(entityToSave), false);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
       
    }
    
    /**
     * Brings the caches in line after an entity changes. The entities cache entry is always
     * dropped, then re-added when the entity still exists. When updateRelationship is true, the
     * has-child, parent and child entity, and parent and child principal caches are patched as
     * well; the two-argument overload always passes true.
     */
    protected void updateCaches(Entity cachedEntity, boolean deleteEntity, boolean updateRelationship) throws CacheException {
        if (!disableAllCaches) {
            String uid = cachedEntity.getUID();
            String entityTypeID = cachedEntity.getEntityType().getID();
      
            /* Invalidate caches associated with this entity. */
            
            if (deleteEntity) {
                // Only deletion lowers the count here; creation raises it in createEntity.
                updateCountEntitiesCache(entityTypeID, false);
            }
          
            Cache cache = getCache(CACHE_TYPE_ENTITIES, entityTypeID);
            // Invalidating first means a delete leaves no entry under the UID, and an update
            // stores cachedEntity afresh.
            cache.invalidate(uid);
            if (!deleteEntity) {
                cache.put(uid, cachedEntity);
            }
 
            if (updateRelationship) {
                if (enableHasChildCache) {
                	// The has-child caches scanned are those of the related types of the valid
                	// parent relations, matching how the has-child cache is keyed by parent type
                	// ID elsewhere.
                	updateHasChildCache(cachedEntity, CACHE_TYPE_HAS_CHILD, cachedEntity.getEntityType().getValidParentRelations(), deleteEntity);
                }
                // For each valid parent relation, the parent-entities cache of the related type is
                // scanned; for each valid child relation, the child-entities cache of the related
                // type is scanned.
                updateRelatedEntityCaches(cachedEntity, CACHE_TYPE_PARENT_ENTITIES, cachedEntity.getEntityType().getValidParentRelations(), deleteEntity);
                updateRelatedEntityCaches(cachedEntity, CACHE_TYPE_CHILD_ENTITIES, cachedEntity.getEntityType().getValidChildRelations(), deleteEntity);
                updatePrincipalCaches(cachedEntity, CACHE_TYPE_PARENT_PRINCIPALS, deleteEntity);
                updatePrincipalCaches(cachedEntity, CACHE_TYPE_CHILD_PRINCIPALS, deleteEntity);
            }
        }
    }
    
    private void updateCaches(Entity cachedEntity, boolean deleteEntity) throws CacheException {
        updateCaches(cachedEntity, deleteEntity, true);
    }
    
    /**
     * Adjusts the cached count only when one is present; with no cached value nothing is stored,
     * and the next getEntityCountEstimate asks the data source. The method is synchronized, so two
     * concurrent creates through this object cannot both read 5 and write 6. Example: 5 becomes 6
     * on increment; 0 stays 0 on decrement, with a debug note.
     */
    private synchronized void updateCountEntitiesCache(String entityTypeID, boolean increment) throws CacheException {
        if (!disableAllCaches) {
            Cache cache = getCache(CACHE_TYPE_COUNT_ENTITIES, entityTypeID);
            // The count lives under one fixed key, the cache type string itself, in a separate
            // cache for each entity type.
            Integer countEstimate = (Integer)cache.get(CACHE_TYPE_COUNT_ENTITIES);
 
            if (countEstimate != null) {
                if (increment) {
                    countEstimate = new Integer(countEstimate.intValue() + 1);
                } else {
                    int updatedCount = countEstimate.intValue() - 1;
                    if (updatedCount < 0) {
                        updatedCount = 0;
                        LOG.debug("CachingDataSource.updateCountEntitiesCache(): count estimate should never be negative, reset to zero");
                    }
                    countEstimate = new Integer(updatedCount);
                }
                cache.put(CACHE_TYPE_COUNT_ENTITIES, countEstimate);
            }
        }
    }
    
    
    /* Note that the 'delete' flag is used in place of adding a new flag to indicate whether to update or delete the 
     * association between the passed cachedEntity and it's relationships, a delete is done when deleting an entity or
     * a change in it's relationships.
     */
    private void updateHasChildCache(Entity cachedEntity, String cacheType, Collection entityRelations, boolean delete) throws CacheException {
        
        /* Check the parent relationships. */
        String UID = cachedEntity.getUID();
        // Each value in a has-child cache maps parent UIDs to Boolean answers for one child UID.
        // For every relation, the has-child cache of the related type is read in full through the
        // tracked keys, the entity's UID is removed from every map that holds it, and each changed
        // map is written back. Only the delete case changes any entry.
        Iterator iterator = entityRelations.iterator();
        while (iterator.hasNext()) {
            EntityRelation entityRelation = (EntityRelation)iterator.next();
            String entityTypeID = entityRelation.getRelatedEntityTypeID();
            Cache cache = getCache(cacheType, entityTypeID);
            // getAll receives a copy of the tracked keys, so keys added by other threads during
            // the scan are not seen.
            Map cacheContents = cache.getAll(cacheKeySet.getKeys(cacheType, entityTypeID));
            Iterator keyIterator = cacheContents.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                Map relativeUIDs = (Map)cacheContents.get(key);
                if (delete) {
                    if (relativeUIDs.remove(UID) != null) {
                        cache.invalidate(key);
                        cache.put(key, relativeUIDs);
                    }
                }
            }
        }
    }
    
    /* Note that the 'delete' flag is used in place of adding a new flag to indicate whether to update or delete the 
     * association between the passed cachedEntity and it's relationships, a delete is done when deleting an entity or
     * a change in it's relationships.
     */
    private void updateRelatedEntityCaches(Entity cachedEntity, String cacheType, Collection entityRelations, boolean delete) throws CacheException {
        
        /* Check each of the given relationships. */
        Iterator iterator = entityRelations.iterator();
        // Scans every tracked entry of the given relationship cache for each related type. On
        // delete the entity is removed from each set that holds it; on update it is removed and
        // added again, so the set holds the new instance, relying on set equality to find the old
        // one. A set is written back only when it contained the entity.
        while (iterator.hasNext()) {
            EntityRelation entityRelation = (EntityRelation)iterator.next();
            String entityTypeID = entityRelation.getRelatedEntityTypeID();

            Cache cache = getCache(cacheType, entityTypeID);
            Map cacheContents = cache.getAll(cacheKeySet.getKeys(cacheType, entityTypeID));
            Iterator keyIterator = cacheContents.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                Set relatives = (Set)cacheContents.get(key);
                if (delete) {
                    if (relatives.remove(cachedEntity)) {
                        cache.invalidate(key);
                        cache.put(key, relatives);
                    }
                } else {
                    // remove returns false when the entity is absent, so && skips the add and sets
                    // that never held the entity stay unchanged; when it was present, add after
                    // remove returns true.
                    if (relatives.remove(cachedEntity) && relatives.add(cachedEntity)) {
                        cache.invalidate(key);
                        cache.put(key, relatives);
                    }
                }
            }
            // On delete, the deleted entity's own entry in this cache, keyed by its UID, is
            // dropped as well.
            if (delete) {
                cache.invalidate(cachedEntity.getUID());
            }
        }
    }
    
    /* Note that the 'delete' flag is used in place of adding a new flag to indicate whether to update or delete the 
     * association between the passed cachedEntity and it's relationships, a delete is done when deleting an entity or
     * a change in it's relationships.
     */
    private void updatePrincipalCaches(Entity cachedEntity, String cacheType, boolean delete) throws CacheException {  
        // Follows the same scheme as updateRelatedEntityCaches for the single shared principal
        // cache of the given kind, whose values are PrincipalSets keyed by entity UID. On delete,
        // the entity's own entry is dropped before the scan; the entity is cast to Principal for
        // every tracked entry.
        Cache cache = getCache(cacheType, null);
        if (delete) {
            cache.invalidate(cachedEntity.getUID());
        }  
        Map cacheContents = cache.getAll(cacheKeySet.getKeys(cacheType, null));
        Iterator iterator = cacheContents.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            PrincipalSet principals = (PrincipalSet)cacheContents.get(key);
            if (delete) {
                if (principals.remove((Principal)cachedEntity)) {
                    cache.invalidate(key);
                    cache.put(key, principals);
                }
            } else {
                if (principals.remove((Principal)cachedEntity) && principals.add((Principal)cachedEntity)) {
                    cache.invalidate(key);
                    cache.put(key, principals);
                }
            }
        }
    }

    /**
     * Always reports true, so callers always reach sync, which at least clears the caches even
     * when the underlying data source cannot sync.
     */
    public boolean canSync(EntityType entityType) {
        return true;
    }
    
    /**
     * Clears every cache tied to the type first, then lets the underlying data source sync only if
     * it says it can. A cache failure stops the call before the data source is reached.
     */
    public void sync(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException {
        try {
            invalidateCachesByEntityType(entityType);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
        
        DataSource ds = getDataSource(entityType.getID());
        if (ds.canSync(entityType)) {
            ds.sync(entityType);
        }
    }
    
    /**
     * Reads the count from the cache under its fixed key. A miss, or caches being disabled, asks
     * the type's data source, and the result is cached unless caching is off. createEntity and
     * deleteEntity then adjust that cached value by one rather than querying again.
     */
    public int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException {
        Integer entityCountEstimate = null;
        try {
            
            if (!disableAllCaches) {
                entityCountEstimate = (Integer)getCache(CACHE_TYPE_COUNT_ENTITIES, entityType.getID()).get(CACHE_TYPE_COUNT_ENTITIES);
            }
            
            if (entityCountEstimate == null) {
                
                long startTime = DO_NOT_USE_STRATEGY;
                long elapsed = DO_NOT_USE_STRATEGY;
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    startTime = System.currentTimeMillis();
                }
                int countEstimate = getDataSource(entityType.getID()).getEntityCountEstimate(entityType);
                
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    elapsed = System.currentTimeMillis() - startTime;
                    StringBuffer msg = new StringBuffer();
                    msg.append("CachingDataSource.getEntityCountEstimate(): entity count estimate for entity type ");
                    msg.append(entityType.getID());
                    msg.append(", is ");
                    msg.append(countEstimate);
                    msg.append(", took ");
                    msg.append(elapsed);
                    msg.append(" ms.");
                    
                    LOG.debug(msg.toString());
                }
                
                entityCountEstimate = new Integer(countEstimate);
                
                if (!disableAllCaches) {
                    getCache(CACHE_TYPE_COUNT_ENTITIES, entityType.getID()).put(CACHE_TYPE_COUNT_ENTITIES, entityCountEstimate);
                }
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
        return entityCountEstimate.intValue();
    }
    
    /**
     * Looks in the type's entities cache first; a miss asks the data source, wraps the result and
     * caches it under the requested uid. A null result is neither wrapped nor cached, so every
     * lookup of an unknown UID reaches the data source again and returns null. Cache failures are
     * logged at debug level and rethrown as UIDException.
     */
    public UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid) throws UIDException {
        /* This method is not intended to support non Entity objects; in fact a ClassCastException may occur, however we'll still declare
         * the parameter to be UniquelyIdentifable so as to avoid redundancies in having more code restrictions here than any such
         * restriction that might exist at the Portal Entity framework's level.
         */
        
        Entity cachingEntity = null;
        String entityTypeID = entityType.getID();

        try {
            if (!disableAllCaches) {
                // The cast expects what this class stores in the entities cache: entities passed
                // through convertToCachingEntity.
                cachingEntity = (CachingEntity)getCache(CACHE_TYPE_ENTITIES, entityTypeID).get(uid);
            }
            
            if (cachingEntity == null) {                
                long startTime = DO_NOT_USE_STRATEGY;
                long elapsed = DO_NOT_USE_STRATEGY;
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    startTime = System.currentTimeMillis();
                }
                
                Entity entity = (Entity)getDataSource(entityTypeID).getObjectFromUID(entityType, uid);
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    elapsed = System.currentTimeMillis() - startTime;
                    StringBuffer msg = new StringBuffer();
                    msg.append("CachingDataSource.getObjectFromUID(): getting entity type ");
                    msg.append(entityType.getID());
                    msg.append(", with ");
                    msg.append(uid);
                    msg.append(", took ");
                    msg.append(elapsed);
                    msg.append(" ms.");
                    
                    LOG.debug(msg.toString());
                }
                
                if (entity != null) {
                    cachingEntity = convertToCachingEntity(entity);
                   
                    if (!disableAllCaches) {
                        getCache(CACHE_TYPE_ENTITIES, entityTypeID).put(uid, cachingEntity);
                    }
                }
            }
            
            return cachingEntity;
        } catch (CacheException e) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                
                StringBuffer msg = new StringBuffer();
                msg.append("CachingDataSource.getObjectFromUID(): failed to find entity with UID ");
                msg.append(uid);
                msg.append(", and entity type ");
                msg.append(entityTypeID);

                LOG.debug(msg.toString());
            }
            throw new UIDException(e);
        } 
    }

    /**
     * Reports whether a parent set for the child's UID is currently cached under the parent type.
     * It ignores disableAllCaches and returns false for a null UID instead of throwing.
     * hasChildWithChildrenCache uses it to decide whether the bypass applies.
     */
    public boolean areDirectParentsLoadedInCache(ChildEntity childEntity, EntityType parentEntityType) throws EntityPersistenceException {
        String parentEntityTypeID = parentEntityType.getID();
        Set cachedParents = null;
        try {
            Cache cache = getCache(CACHE_TYPE_PARENT_ENTITIES, parentEntityTypeID);
            String childUID = childEntity.getUID();
            if (childUID != null) {
                cachedParents = (Set)cache.get(childUID);
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        } 
        return cachedParents != null;
    }
    
    /**
     * Loads the child's direct parents of one type, from the cache when present. The
     * parent-entities cache is keyed by parent type ID and holds, per child UID, the set of
     * wrapped parents. On a miss, the relationship data source's getParents gets the unwrapped
     * child and false, for direct parents only.
     */
    public Set getDirectParents(ChildEntity childEntity, EntityType parentEntityType) throws EntityPersistenceException {
        Set parents = new HashSet();
        String parentEntityTypeID = parentEntityType.getID();
        String childEntityTypeID = childEntity.getEntityType().getID();

        try {
            Cache cache = getCache(CACHE_TYPE_PARENT_ENTITIES, parentEntityTypeID);
            String childUID = childEntity.getUID();
            if (childUID != null) {

                Set cachedParents = null;
                
                if (!disableAllCaches) {
                    cachedParents = (Set)cache.get(childUID);
                }
  
                if (cachedParents == null) {

                    long startTime = DO_NOT_USE_STRATEGY;
                    long elapsed = DO_NOT_USE_STRATEGY;

                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        startTime = System.currentTimeMillis();
                    }
                    
                    Set freshParents = getDataSource(parentEntityTypeID, childEntityTypeID).getParents((ChildEntity)convertToEntity(childEntity), parentEntityType, false);
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        elapsed = System.currentTimeMillis() - startTime;
                        StringBuffer msg = new StringBuffer();
                        msg.append("CachingDataSource.getDirectParents(): found ");
                        msg.append(freshParents.size());
                        msg.append(" parents of entity type ");
                        msg.append(parentEntityTypeID);
                        msg.append(", for child entity type ");
                        msg.append(childEntityTypeID);
                        msg.append(", with UID ");
                        msg.append(childUID);
                        msg.append(", took ");
                        msg.append(elapsed);
                        msg.append(" ms.");
                        
                        LOG.debug(msg.toString());
                    }
                    
                    // Parents are wrapped before caching so cached sets hold CachingEntity
                    // instances, which the relationship update methods add and compare against.
                    cachedParents = new HashSet();
                    Iterator iterator = freshParents.iterator();
                    while (iterator.hasNext()) {
                        cachedParents.add(convertToCachingEntity((Entity)iterator.next()));
                    }
                    
                    if (!disableAllCaches) {
                        cache.put(childUID, cachedParents);
                    }
                }
                // Returned as a copy, so callers adding or removing members cannot change the
                // cached set.
                parents = new HashSet(cachedParents);
            } else {
                // A null child UID is an error, thrown as CacheException so the catch below
                // rewraps it; the message gets the data source ID by casting the child to
                // DataSourceEntity.
                throw new CacheException(new StringBuffer().append("CachingDataSource.getDirectParents(): can't look up cache CACHE_TYPE_PARENT_ENTITIES as child UID is null, datasource ID is ").append(((DataSourceEntity)childEntity).getDataSource().getDataSourceConfig().getID()).toString());
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }   
        return parents;
    }
    
    /**
     * The link is made in the relationship's data source with unwrapped entities. Caches are
     * patched only after that succeeds, so a cache failure surfaces as EntityPersistenceException
     * after the link already exists.
     */
    public void addChild(ParentEntity parentEntity, ChildEntity entityToAdd) throws EntityPersistenceException, UnsupportedOperationException {
        getDataSource(parentEntity.getEntityType().getID(), entityToAdd.getEntityType().getID()).addChild((ParentEntity)convertToEntity(parentEntity), (ChildEntity)convertToEntity(entityToAdd));
        
        try {
            updateRelationshipCaches(parentEntity, entityToAdd, false);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
    }
    
    /**
     * Mirrors addChild with remove set, so cached sets lose the child and parent instead of
     * gaining them.
     */
    public void removeChild(ParentEntity parentEntity, ChildEntity entityToRemove) throws EntityPersistenceException, UnsupportedOperationException {
        getDataSource(parentEntity.getEntityType().getID(), entityToRemove.getEntityType().getID()).removeChild((ParentEntity)convertToEntity(parentEntity), (ChildEntity)convertToEntity(entityToRemove));
        
        try {
            updateRelationshipCaches(parentEntity, entityToRemove, true);
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }         
    }
    
    /**
     * Patches, in order, the parent's children set, the child's has-child map when enabled, the
     * child's parents set, the parent's child principals and the child's parent principals. Only
     * entries already cached are changed; a missing entry is left for the next read to load. A
     * null UID stops the walk with a CacheException when the nested checks reach it, possibly
     * after earlier caches were patched.
     */
    private void updateRelationshipCaches(ParentEntity parentEntity, ChildEntity childEntity, boolean remove) throws CacheException {
        if (disableAllCaches) {
            return;
        }
        
        Cache cache = null;
        String parentEntityTypeID = parentEntity.getEntityType().getID();
        String childEntityTypeID = childEntity.getEntityType().getID();
        String parentUID = parentEntity.getUID();
        String childUID = childEntity.getUID();
            
        // The children cache is keyed by child type ID and, within it, by parent UID.
        cache = getCache(CACHE_TYPE_CHILD_ENTITIES, childEntityTypeID);
        if (parentUID != null) {
            Set children = (Set)cache.get(parentUID);
            if (children != null) {
                if (remove) {
                    if (children.remove(childEntity)) {
                        cache.invalidate(parentUID);
                        cache.put(parentUID, children);
                    }
                } else {
                    Entity cachedChildEntity;
                    try {
                        // The child is fetched through getObjectFromUID so the cached set gains
                        // the wrapped instance from the entities cache, not the caller's object.
                        // If that lookup fails, the parent's entry is dropped so the next read
                        // reloads it.
                        cachedChildEntity = (CachingEntity)getObjectFromUID(childEntity.getEntityType(), childUID);
                        if (children.add(cachedChildEntity)) {
                            cache.invalidate(parentUID);
                            cache.put(parentUID, children);
                        }
                    } catch (UIDException e) {
                        // Ignore this exception, this child entity doesn't really exist in yet.
                        cache.invalidate(parentUID);
                    }
                }
            }
                
            if (enableHasChildCache) {
            	// The has-child cache is keyed by parent type ID; each child UID maps parent UIDs
            	// to Boolean. Adding sets true for this parent, and the entry is written back only
            	// when the old value was absent or false. Example: {P1=false} becomes {P1=true}
            	// and is stored; {P1=true} needs no write.
            	cache = getCache(CACHE_TYPE_HAS_CHILD, parentEntityTypeID);
                if (childUID != null) {
                    Map parentUIDs = (Map)cache.get(childUID);
                    if (parentUIDs != null) {
                        if (remove) {
                            // Removing deletes the parent's key instead of storing false, so the
                            // next hasChild for that pair misses and is worked out again.
                            if (parentUIDs.remove(parentUID) != null) {
                                cache.invalidate(childUID);
                                cache.put(childUID, parentUIDs);
                            }
                        } else {
                            Boolean tmp = (Boolean)parentUIDs.put(parentUID, new Boolean(true));
                            if (tmp == null || !tmp.booleanValue()) {
                                cache.invalidate(childUID);
                                cache.put(childUID, parentUIDs);
                            }
                        }
                    }
                } else {
                    throw new CacheException(new StringBuffer().append("CachingDataSource.updateChildRelationships(): can't look up cache CACHE_TYPE_HAS_CHILD as child UID is null, datasource ID is ").append(((DataSourceEntity)childEntity).getDataSource().getDataSourceConfig().getID()).toString());
                }
            }
                
            // The parents cache is keyed by parent type ID and, within it, by child UID; the add
            // branch fetches the wrapped parent through getObjectFromUID for the same reason as
            // the children case.
            cache = getCache(CACHE_TYPE_PARENT_ENTITIES, parentEntityTypeID);
            if (childUID != null) {
                Set parents = (Set)cache.get(childUID);
                if (parents != null) {
                    if (remove) {
                        if (parents.remove(parentEntity)) {
                            cache.invalidate(childUID);
                            cache.put(childUID, parents);  
                        }
                    } else {
                        Entity cachedParentEntity;
                        try {
                            cachedParentEntity = (CachingEntity)getObjectFromUID(parentEntity.getEntityType(), parentUID);
                            if (parents.add(cachedParentEntity)) {
                                cache.invalidate(childUID);
                                cache.put(childUID, parents);
                            }
                        } catch (UIDException e) {
                            // Ignore this exception, this parent entity doesn't really exist in yet.
                            cache.invalidate(childUID);
                        }
                        
                    }
                }
                    
                // The principal caches are shared across types: child principals are keyed by
                // parent UID and parent principals by child UID. The entities are cast to
                // Principal, as in updatePrincipalCaches.
                cache = getCache(CACHE_TYPE_CHILD_PRINCIPALS, null);
                if (parentUID != null) {
                    PrincipalSet childPrincipals = (PrincipalSet)cache.get(parentUID);
                    if (childPrincipals != null) {
                            
                        if (remove) {
                            if (childPrincipals.remove((Principal)childEntity)) {
                                cache.invalidate(parentUID);
                                cache.put(parentUID, childPrincipals);  
                            }
                        } else {
                            Entity cachedChildEntity;
                            try {
                                cachedChildEntity = (CachingEntity)getObjectFromUID(childEntity.getEntityType(), childUID);
                                if (childPrincipals.add((Principal)cachedChildEntity)) {
                                    cache.invalidate(parentUID);
                                    cache.put(parentUID, childPrincipals);
                                }
                            } catch (UIDException e) {
                                // Ignore this exception, this child entity doesn't really exist in yet.
                                cache.invalidate(parentUID);
                            }
                        }
                    }
                        
                    cache = getCache(CACHE_TYPE_PARENT_PRINCIPALS, null);
                    if (childUID != null) {
                        PrincipalSet parentPrincipals = (PrincipalSet)cache.get(childUID);
                            
                        if (parentPrincipals != null) {
                            if (remove) {
                                if (parentPrincipals.remove((Principal)parentEntity)) {
                                    cache.invalidate(childUID);
                                    cache.put(childUID, parentPrincipals);  
                                }
                            } else {
                                Entity cachedParentEntity;
                                try {
                                    cachedParentEntity = (CachingEntity)getObjectFromUID(parentEntity.getEntityType(), parentUID);
                                    if (parentPrincipals.add((Principal)cachedParentEntity)) {
                                        cache.invalidate(childUID);
                                        cache.put(childUID, parentPrincipals);
                                    }
                                } catch (UIDException e) {
                                    // Ignore this exception, this parent entity doesn't really exist in yet.
                                    cache.invalidate(childUID);
                                }
                                
                            }
                                
                        }
                            
                    } else {
                        throw new CacheException(new StringBuffer().append("CachingDataSource.updateChildRelationships(): can't look up cache CACHE_TYPE_PARENT_PRINCIPALS as child UID is null, datasource ID is ").append(((DataSourceEntity)childEntity).getDataSource().getDataSourceConfig().getID()).toString());
                    }
                } else {
                    throw new CacheException(new StringBuffer().append("CachingDataSource.updateChildRelationships(): can't look up cache CACHE_TYPE_CHILD_PRINCIPALS as parent UID is null, datasource ID is ").append(((DataSourceEntity)parentEntity).getDataSource().getDataSourceConfig().getID()).toString());
                }
            } else {
                throw new CacheException(new StringBuffer().append("CachingDataSource.updateChildRelationships(): can't look up cache CACHE_TYPE_PARENT_ENTITIES as child UID is null, datasource ID is ").append(((DataSourceEntity)childEntity).getDataSource().getDataSourceConfig().getID()).toString());
            }
        } else {
            throw new CacheException(new StringBuffer().append("CachingDataSource.updateChildRelationships(): can't look up cache CACHE_TYPE_CHILD_ENTITIES as parent UID is null, datasource ID is ").append(((DataSourceEntity)parentEntity).getDataSource().getDataSourceConfig().getID()).toString());
        }
    }
    
    /**
     * Counterpart of areDirectParentsLoadedInCache for the children cache;
     * hasChildWithHasChildCache uses it to tell whether cached children can answer without a data
     * source call.
     */
    public boolean areDirectChildrenLoadedInCache(ParentEntity parentEntity, EntityType childEntityType) throws EntityPersistenceException {
        String childEntityTypeID = childEntityType.getID();
        Set cachedChildren = null;
        try {
            Cache cache = getCache(CACHE_TYPE_CHILD_ENTITIES, childEntityTypeID);
            String parentUID = parentEntity.getUID();
            if (parentUID != null) {
                cachedChildren = (Set)cache.get(parentUID);
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        } 
        return cachedChildren != null;
    }
    
    /**
     * Loads a parent's direct children of one type, from the cache when present, with the same
     * wrapping, copying and null-UID rules as getDirectParents. The data source is chosen by the
     * parent and child type pair.
     */
    public Set getDirectChildren(ParentEntity parentEntity, EntityType childEntityType) throws EntityPersistenceException {
        Set children = new HashSet();
        String parentEntityTypeID = parentEntity.getEntityType().getID();
        String childEntityTypeID = childEntityType.getID();
      
        try {
            Cache cache = getCache(CACHE_TYPE_CHILD_ENTITIES, childEntityTypeID);
            String parentUID = parentEntity.getUID();
            if (parentUID != null) {

                Set cachedChildren = null;

                if (!disableAllCaches) {
                    cachedChildren = (Set)cache.get(parentUID);
                }
                
                if (cachedChildren == null) {
                    
                    long startTime = DO_NOT_USE_STRATEGY;
                    long elapsed = DO_NOT_USE_STRATEGY;
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        startTime = System.currentTimeMillis();
                    }
                    
                    Set freshChildren = getDataSource(parentEntityTypeID, childEntityTypeID).getChildren((ParentEntity)convertToEntity(parentEntity), childEntityType, false);
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        elapsed = System.currentTimeMillis() - startTime;
                        StringBuffer msg = new StringBuffer();
                        msg.append("CachingDataSource.getDirectChildren(): found ");
                        msg.append(freshChildren.size());
                        msg.append(" children of entity type ");
                        msg.append(childEntityTypeID);
                        msg.append(", for parent entity type ");
                        msg.append(parentEntityTypeID);
                        msg.append(", with UID ");
                        msg.append(parentUID);
                        msg.append(", took ");
                        msg.append(elapsed);
                        msg.append(" ms.");

                        LOG.debug(msg.toString());
                    }
                    
                    cachedChildren = new HashSet();
                    Iterator iterator = freshChildren.iterator();
                    while (iterator.hasNext()) {
                        cachedChildren.add(convertToCachingEntity((Entity)iterator.next()));
                    }
                    
                    if (!disableAllCaches) {
                        cache.put(parentUID, cachedChildren);
                    }
                }
                children = new HashSet(cachedChildren);
            } else {
                throw new CacheException(new StringBuffer().append("CachingDataSource.getDirectChildren(): can't look up cache CACHE_TYPE_CHILD_ENTITIES as parent UID is null, datasource ID is ").append(((DataSourceEntity)parentEntity).getDataSource().getDataSourceConfig().getID()).toString());
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        } 
        return children;
    }
    
    /**
     * Uses the has-child cache path when it is enabled and otherwise answers from parent sets.
     * Timing is gathered only for the debug message.
     */
    public boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException {
        
        long startTime = DO_NOT_USE_STRATEGY;
        long elapsed = DO_NOT_USE_STRATEGY;
        
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            startTime = System.currentTimeMillis();
        }
        
        boolean hasChild = false;
        if (enableHasChildCache) {
            hasChild = hasChildWithHasChildCache(parentEntity, childEntity, recursive);
        } else {
            hasChild = hasChildWithChildrenCache(parentEntity, childEntity, recursive);
        }
        
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            elapsed = System.currentTimeMillis() - startTime;
            String parentUID = parentEntity.getUID();
            String childUID = childEntity.getUID();

            StringBuffer msg = new StringBuffer();
            msg.append("CachingDataSource.hasChild(): will return ");
            msg.append(hasChild);
            msg.append(" for parent ");
            msg.append(parentUID);
            msg.append(" and child ");
            msg.append(childUID);
            msg.append(", recursive ");
            msg.append(recursive);
            msg.append(", took ");
            msg.append(elapsed);
            msg.append(" ms.");
            
            LOG.debug(msg.toString());
        }
        return hasChild;
    }
    
    
    /**
     * Normally loads the child's parents of the parent's type, recursively if asked, and tests
     * whether the wrapped parent is among them. For one literal pair of type IDs, when the
     * question is recursive or the child's direct parents are not cached, it calls the
     * relationship data source's hasChild directly instead, but only when bypassCacheForHasChild
     * is configured.
     */
    private boolean hasChildWithChildrenCache(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException {
        String parentEntityTypeID = parentEntity.getEntityType().getID();
        String childEntityTypeID = childEntity.getEntityType().getID();
        boolean checkBypassCacheForHasChild = false;
        // if recursive or a direct parent that has children that's not loaded or
        // if not recursive and then need to check all parents if just direct.
        if (parentEntityTypeID.equals("epi:usergroup.standard") && childEntityTypeID.equals("epi:user.standard") && 
                (recursive || !areDirectParentsLoadedInCache(childEntity, parentEntity.getEntityType()))) {
            // Because && short-circuits, the cache check runs only for that type pair and only
            // when recursive is false.
            checkBypassCacheForHasChild = true;
        }
        
        boolean hasChild = false;
        
        if (checkBypassCacheForHasChild && bypassCacheForHasChild) {
            hasChild = getDataSource(parentEntityTypeID, childEntityTypeID).hasChild((ParentEntity)convertToEntity(parentEntity), (ChildEntity)convertToEntity(childEntity), recursive);
        } else {
            // getParents is not defined in this class, so it comes from DataSourceBase. The parent
            // is wrapped before contains because the parent sets built here hold wrapped entities.
            Set parents = getParents(childEntity, parentEntity.getEntityType(), recursive); 
            hasChild = parents.contains(convertToCachingEntity(parentEntity));
        }
        
        return hasChild;
    }
    
    /**
     * Answers from the has-child cache, then from cached direct children, then from the data
     * source, and stores only direct, non-recursive answers. A cached true also settles a
     * recursive question, since a direct child is a descendant; a cached false does not. Example:
     * a recursive question with cached {P=false}, where P's cached children lack C, leaves
     * notFound set, so the data source decides and its answer is not stored.
     */
    private boolean hasChildWithHasChildCache(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException {
        
        boolean hasChild = false;
        String parentEntityTypeID = parentEntity.getEntityType().getID();
        String childEntityTypeID = childEntity.getEntityType().getID();

        try {
            Cache cache = getCache(CACHE_TYPE_HAS_CHILD, parentEntityTypeID);            
            String parentUID = parentEntity.getUID();
            String childUID = childEntity.getUID();

            if (childUID != null) {

                boolean notFound = false;
                // checkRecursive starts true, so a recursive question goes to the data source
                // unless a cached or directly found true has cleared it.
                boolean checkRecursive = true;
                boolean updateCache = false;
                Map cachedParentUIDS = null;
                
                if (!disableAllCaches) {
                    cachedParentUIDS = (Map)cache.get(childUID);
                }
                 
                if (cachedParentUIDS == null) {
                    notFound = true;
                } else {
                    Boolean cachedValue = (Boolean)cachedParentUIDS.get(parentUID);
                    if (cachedValue != null) {
                        hasChild = cachedValue.booleanValue();
                        if (recursive) {
                            if (hasChild) {
                                checkRecursive = false;
                            } else {
                                notFound = true;
                            }
                        }
                    } else {
                        notFound = true;
                    }
                }
                
                if (notFound) {
                    // Direct children are used only when already cached, so this step never loads
                    // children. For a recursive question only a hit settles it.
                    if (areDirectChildrenLoadedInCache(parentEntity, childEntity.getEntityType())) {
                        Set directChildren = getDirectChildren(parentEntity, childEntity.getEntityType());
                        hasChild = directChildren.contains(convertToCachingEntity(childEntity));
                        if (recursive) {
                            if (hasChild) {
                                checkRecursive = false;
                                notFound = false;
                                updateCache = true;
                            }
                        } else {
                            notFound = false;
                            updateCache = true;
                        }
                    }
                }
                
                // The data source is asked when nothing cached gave an answer, or for any
                // recursive question not already proven true.
                if (notFound || (checkRecursive && recursive)) {
                   
                    long startTime = DO_NOT_USE_STRATEGY;
                    long elapsed = DO_NOT_USE_STRATEGY;
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        startTime = System.currentTimeMillis();
                    }

                    hasChild = getDataSource(parentEntityTypeID, childEntityTypeID).hasChild((ParentEntity)convertToEntity(parentEntity), (ChildEntity)convertToEntity(childEntity), recursive);
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        elapsed = System.currentTimeMillis() - startTime;
                        StringBuffer msg = new StringBuffer();
                        msg.append("CachingDataSource.hasChildWithHasChildCache(): will return ");
                        msg.append(hasChild);
                        msg.append(" for parent ");
                        msg.append(parentUID);
                        msg.append(" and child ");
                        msg.append(childUID);
                        msg.append(", recursive ");
                        msg.append(recursive);
                        msg.append(", took ");
                        msg.append(elapsed);
                        msg.append(" ms.");
                        
                        LOG.debug(msg.toString());
                    }
                    
                    // A recursive answer is not cached, because the map holds direct-child answers
                    // that later non-recursive questions read as final.
                    if (!recursive) {
                        updateCache = true;
                    }
                }
                
                // A new map is made when none was cached; an existing map is invalidated and put
                // back with the new pair, keeping the answers for other parents. Example:
                // {P1=true} plus false for P2 becomes {P1=true, P2=false}.
                if (updateCache && !disableAllCaches) {
                    if (cachedParentUIDS == null) {
                        cachedParentUIDS = new HashMap();
                    } else {
                        cache.invalidate(childUID);
                    }
                    
                    cachedParentUIDS.put(parentUID, new Boolean(hasChild));
                    cache.put(childUID, cachedParentUIDS);
                }
            } else {
                // A null child UID is an error; this message takes its data source ID from the
                // parent.
                throw new CacheException(new StringBuffer().append("CachingDataSource.hasChild(): can't look up cache CACHE_TYPE_HAS_CHILD as child UID is null, datasource ID is ").append(((DataSourceEntity)parentEntity).getDataSource().getDataSourceConfig().getID()).toString());                    
            }
        } catch (CacheException e) {
            throw new EntityPersistenceException(e);
        }
        return hasChild;
    }
    
    /**
     * Loads one entity's direct child or parent principals, from the shared principal cache of
     * that kind when present, keyed by entity UID. On a miss, the entity is cast to Principal and
     * asked for its direct principals, passing false; each result is wrapped and the set is
     * cached. Cache errors and a null UID come out as AuthorizationException.
     */
    private PrincipalSet getPrincipals(Entity entity, boolean inclusive, boolean getChildren) throws AuthorizationException {
        PrincipalSet principals = new PrincipalSet();
        
        try {
            String cacheType = getChildren ? CACHE_TYPE_CHILD_PRINCIPALS : CACHE_TYPE_PARENT_PRINCIPALS;
            
            Cache cache = getCache(cacheType, null);
            
            String entityUID = entity.getUID();
            if (entityUID != null) {
     
                principals = null;
                if (!disableAllCaches) {
                    principals = (PrincipalSet)cache.get(entityUID);
                }
                
                if (principals == null) {

                    long startTime = DO_NOT_USE_STRATEGY;
                    long elapsed = DO_NOT_USE_STRATEGY;
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        startTime = System.currentTimeMillis();
                    }
                    
                    PrincipalSet freshPrincipals = null;
                    
                    if (getChildren) {
                        freshPrincipals = ((Principal)entity).getChildPrincipals(false);
                    } else {
                        freshPrincipals = ((Principal)entity).getParentPrincipals(false);
                    }

                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        elapsed = System.currentTimeMillis() - startTime;
                        StringBuffer msg = new StringBuffer();
                        msg.append("CachingDataSource.getPrincipals(): found ");
                        msg.append(freshPrincipals.size());
                        if (getChildren) {
                            msg.append(" child principals for entity with uid ");
                        } else {
                            msg.append(" parent principals for entity with uid ");
                        }
                        msg.append(entityUID);
                        msg.append(", took ");
                        msg.append(elapsed);
                        msg.append(" ms.");
                        
                        LOG.debug(msg.toString());
                    }
                    
                    principals = new PrincipalSet();
                    Iterator iterator = freshPrincipals.iterator();
                    while (iterator.hasNext()) {
                        principals.add((Principal)convertToCachingEntity((Entity)iterator.next()));
                    }
                    
                    if (!disableAllCaches) {
                        cache.put(entityUID, principals);
                    }
                }
            
                // Inclusive results are built in a new set, so adding the entity itself never
                // changes the cached set.
                if (inclusive) {
                    PrincipalSet inclusivePrincipals = new PrincipalSet();
                    inclusivePrincipals.addAll(principals);
                    inclusivePrincipals.add((Principal)convertToCachingEntity(entity));
                    principals = inclusivePrincipals;
                }
                    
            } else {
                throw new CacheException(new StringBuffer().append("CachingDataSource.getPrincipals(): can't look up cache ").append(cacheType).append(" as entity UID is null, datasource ID is ").append(((DataSourceEntity)entity).getDataSource().getDataSourceConfig().getID()).toString());
            }
        } catch (CacheException e) {
            throw new AuthorizationException(e);
        }
        
        return principals;

    }
    
    
    /**
     * Copies the members yielded by the PrincipalSet's iterator into a new HashSet, which the
     * queue code below can pass to the LinkedList constructor and to addAll.
     */
    private Collection convertPrincipalSetToCollection(PrincipalSet set) {
        Collection collection = new HashSet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            collection.add(iterator.next());
        }
        return collection;
    }
    
    /**
     * Direct parents only; inclusive also adds the entity itself.
     */
    protected PrincipalSet getParentPrincipals(Entity entity, boolean inclusive) throws AuthorizationException {
        return getPrincipals(entity, inclusive, false);
    }
    
    /**
     * Walks the parent principals breadth-first, calling getPrincipals at each level. The result
     * set doubles as the visited set, so shared ancestors are added once and cycles end. Example:
     * A's parents are {B}, B's are {C}, C's are {}: queue [B] adds B and queues C, then C is
     * added, giving {B, C}. With inclusive, each call also returns the entity asked about, so A
     * ends up in the result.
     */
    protected PrincipalSet getAllParentPrincipals(Entity entity, boolean inclusive) throws AuthorizationException {
        PrincipalSet principals = new PrincipalSet();
        List queue = new LinkedList(convertPrincipalSetToCollection(getPrincipals(entity, inclusive, false)));
        while (!queue.isEmpty()) {
            Principal principal = (Principal)queue.remove(0);
            if (principals.contains(principal)) {
                continue;
            }
            principals.add(principal);
            queue.addAll(convertPrincipalSetToCollection(getPrincipals((Entity)principal, inclusive, false)));
        }
        return principals;
    }
    
    /**
     * Direct children only, with the same inclusive rule as getParentPrincipals.
     */
    protected PrincipalSet getChildPrincipals(Entity entity, boolean inclusive) throws AuthorizationException {
        return getPrincipals(entity, inclusive, true);
    }
    
    /**
     * The same breadth-first walk as getAllParentPrincipals, following child principals downward.
     */
    protected PrincipalSet getAllChildPrincipals(Entity entity, boolean inclusive) throws AuthorizationException {
        PrincipalSet principals = new PrincipalSet();
        List queue = new LinkedList(convertPrincipalSetToCollection(getPrincipals(entity, inclusive, true)));
        while (!queue.isEmpty()) {
            Principal principal = (Principal)queue.remove(0);
            if (principals.contains(principal)) {
                continue;
            }
            principals.add(principal);
            queue.addAll(convertPrincipalSetToCollection(getPrincipals((Entity)principal, inclusive, true)));
        }
        return principals;
    }

    /**
     * Wraps the underlying data source's query in a CachingDataSourceEntityQuery, which also
     * receives this data source.
     */
    public DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter resultsFormatter) throws UnsupportedOperationException {
        return new CachingDataSourceEntityQuery(entityType, resultsFormatter, getDataSource(entityType.getID()).createQuery(entityType, resultsFormatter), this);
    }
    
    /**
     * Resolves a class by name for the LOG initializer. A missing class becomes
     * NoClassDefFoundError, an Error, so static initialization fails instead of going on with a
     * null class.
     */
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * One of these is attached to each cache. It mirrors the cache's keys into the shared
     * CacheKeySet under that cache's type and entity type ID, because the update methods reach
     * cache entries only through those recorded keys. onAdd records a key, onRemove drops one and
     * onRemoveAll clears the cache's set.
     */
    private static class UpdateCacheKeySetStrategy extends CacheStrategyAdapter {
       
        CacheKeySet cacheKeySet;
        String cacheType;
        String entityTypeID;
        
        public UpdateCacheKeySetStrategy (CacheKeySet cacheKeySet, String cacheType, String entityTypeID) {
            this.cacheKeySet = cacheKeySet;
            this.cacheType = cacheType;
            this.entityTypeID = entityTypeID;
        }
        
        public void onAdd(Object key, Object value, Map properties) {
            cacheKeySet.addKey(cacheType, entityTypeID, key);
        }
        
        public void onRemove(Object key) {
            cacheKeySet.removeKey(cacheType, entityTypeID, key);
        }
        
        public void onRemoveAll() {
            cacheKeySet.removeKeys(cacheType, entityTypeID);
        }
    }
    
    /**
     * Two-level map from cache type, then entity type ID, to the set of keys currently in that
     * cache; a null entity type ID, used by the principal caches, is stored under PRINCIPAL_TYPE.
     * Every public method is synchronized on this object, and keys is called only from them.
     */
    private static class CacheKeySet {
        private static final String PRINCIPAL_TYPE = "principal_type";
        
	    Map allKeys = new HashMap();
	    
	    /* Add a key to the cache set. */
	    public synchronized void addKey(String cacheType, String entityTypeID, Object key) {
	        keys(cacheType, entityTypeID).add(key);     
	    }
	    
	    /* Remove a key from the cache set. */
	    public synchronized boolean removeKey(String cacheType, String entityTypeID, Object key) {
	        // Returns whether the key was present.
	        return keys(cacheType, entityTypeID).remove(key);     
	    }

	    /* Remove the cache set for the cacheType. */
	    public synchronized void removeKeys(String cacheType, String entityTypeID) {
	        keys(cacheType, entityTypeID).clear();     
	    }
	    
	    /* Returns a copy of all the keys for the cacheType; the caches add keys from other threads. */
	    public synchronized Set getKeys(String cacheType, String entityTypeID) {
	        return new HashSet(keys(cacheType, entityTypeID));
	    }

	    private Set keys(String cacheType, String entityTypeID) {
	        // When no map or set exists for the pair, a new empty one is created, stored and
	        // returned.
	        Map keysForCacheType = (Map)allKeys.get(cacheType);
	        if (keysForCacheType == null) {
	            keysForCacheType = new HashMap();   
	            allKeys.put(cacheType, keysForCacheType);
	        }
	        
	        // Example: addKey("parent_principals_cache", null, "u1") puts "u1" in the set stored
	        // under allKeys "parent_principals_cache" and then "principal_type".
	        Set keysForCacheTypeAndEntityType = (Set)keysForCacheType.get(entityTypeID != null ? entityTypeID : PRINCIPAL_TYPE);
	        if (keysForCacheTypeAndEntityType == null) {
	            keysForCacheTypeAndEntityType = new HashSet();    
	            keysForCacheType.put(entityTypeID != null ? entityTypeID : PRINCIPAL_TYPE, keysForCacheTypeAndEntityType);
	        }
	        
	        return keysForCacheTypeAndEntityType;
	    }
	}
}
