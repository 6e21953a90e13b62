/*
 * Presents one entity built from several delegate entities held by different data sources behind
 * an aggregate data source. A constructor picks the primary delegate, whose data source matches
 * the aggregate's configured primary, copies its UID onto the other delegatable entities, and
 * copies each delegate's property values into a cache where the data source with the lowest search
 * order wins. Reads go through that cache and load supporting delegates lazily when a property is
 * missing. Writes go to every delegate whose data source supports the property and then refresh
 * the cache. Null values are held as a sentinel string so that a cached null can be told apart
 * from a property never loaded.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AggregateEntity extends DataSourceEntity {

    /**
     * Cached class reference, filled through loadClass the first time the logger below is built.
     */
    static Class aggregateEntityClass;

    /**
     * Logger created once when the class loads; the class reference is resolved by name and stored
     * in aggregateEntityClass.
     */
    private static final LogWrapper LOG = new LogWrapper((aggregateEntityClass == null ? (aggregateEntityClass = loadClass("com.ixrotia.entity.datasource.internal.aggregate.AggregateEntity")) : aggregateEntityClass), "com.ixrotia.entity.datasource.internal.aggregate");
    /**
     * Sentinel stored in place of null property values; the code below uses the same literal
     * directly, so the two must stay equal.
     */
    protected static final String NULL_VALUE = "AGGREGATE_NULL_VALUE";
    /**
     * Maps a property ID to an AggregatePropertyWrapper holding the value and the search order of
     * the data source it came from.
     */
    protected Map aggregatedProperties = new HashMap();
    /**
     * Delegate from the data source whose ID equals primaryDataSourceID; its UID is copied onto
     * delegatable secondaries.
     */
    protected DataSourceEntity primaryEntity;
    /**
     * Delegates from every other data source; as a HashSet it gives no defined iteration order to
     * the lookups below.
     */
    protected Set secondaryEntities = new HashSet();
    /**
     * Set at construction from the aggregate's primary data source for this entity type; every
     * delegate is sorted into primary or secondary by comparing against it.
     */
    private String primaryDataSourceID;

    /**
     * Builds the aggregate from delegates already fetched, in three passes: find the primary, give
     * the secondaries its UID, then cache values. Caching runs last so that values read from
     * secondaries come after their UID has been set. If no delegate comes from the primary data
     * source, the UID pass is skipped and primaryEntity stays null.
     */
    public AggregateEntity(EntityType entityType, AggregateDataSource aggregateDataSource, List delegateEntities) {
        super(entityType, aggregateDataSource, new HashMap());
        this.primaryDataSourceID = aggregateDataSource.getPrimaryDataSource(entityType).getDataSourceConfig().getID();
        Iterator i = delegateEntities.iterator();

        while (i.hasNext()) {

            DataSourceEntity delegateEntity = (DataSourceEntity) i.next();

            this.storeDelegateEntityReference(delegateEntity);
        }

        if (this.primaryEntity != null) {

            String uid = this.primaryEntity.getUID();

            i = delegateEntities.iterator();

            while (i.hasNext()) {

                DataSourceEntity delegateEntity = (DataSourceEntity) i.next();
                String delegateEntityDataSourceID = delegateEntity.getDataSource().getDataSourceConfig().getID();

                // The primary is excluded by ID; only secondaries that are DelegatableEntity
                // receive the primary's UID and are stored again.
                if (!delegateEntityDataSourceID.equals(this.primaryDataSourceID) && delegateEntity instanceof DelegatableEntity) {
                    ((DelegatableEntity) delegateEntity).setUID(uid);
                    this.storeDelegateEntityReference(delegateEntity);
                }
            }
        }

        // List order does not decide which value is cached, because a lower search order replaces
        // an earlier value; only between equal search orders is the first delegate in the list
        // kept.
        i = delegateEntities.iterator();

        while (i.hasNext()) {

            DataSourceEntity delegateEntity = (DataSourceEntity) i.next();

            this.cachePropertiesFromDelegateEntity(delegateEntity);
        }
    }

    /**
     * Builds the aggregate around one delegate: it finds or creates the primary, then loads every
     * other data source that supports one of the delegate's properties. A null foreign key on the
     * delegate raises AggregateForeignKeyException.
     */
    public AggregateEntity(EntityType entityType, AggregateDataSource aggregateDataSource, DataSourceEntity delegateEntity) throws EntityPersistenceException, AggregateForeignKeyException, EntityNotFoundException {

        super(entityType, aggregateDataSource, new HashMap());
        this.primaryDataSourceID = aggregateDataSource.getPrimaryDataSource(entityType).getDataSourceConfig().getID();

        String delegateEntityDataSourceID = delegateEntity.getDataSource().getDataSourceConfig().getID();

        this.storeDelegateEntityReference(delegateEntity);

        // primaryEntity is still null only when the given delegate came from a secondary data
        // source, so the primary must be found through the foreign keys the aggregate defines
        // between the two data sources.
        if (this.primaryEntity == null) {

            try {

                this.primaryEntity = this.getPrimaryDelegateEntity(aggregateDataSource.getPrimaryDataSource(entityType), delegateEntity, aggregateDataSource.getForeignKeys(entityType, delegateEntity.getDataSource()));

            } catch (EntityPersistenceException e) {

                // A failed lookup is taken to mean no primary exists yet: the aggregate data
                // source is asked to create one, and the lookup runs once more; a second failure
                // propagates from this constructor.
                try {

                    aggregateDataSource.createAggregateEntity(entityType, delegateEntity);

                } catch (EntityManagementException eme) {

                    throw new EntityPersistenceException(eme, "Failed to create primary delegate entity for aggregate entity");
                }

                this.primaryEntity = this.getPrimaryDelegateEntity(aggregateDataSource.getPrimaryDataSource(entityType), delegateEntity, aggregateDataSource.getForeignKeys(entityType, delegateEntity.getDataSource()));
            }

            // The primary is cached before the given delegate, so when both data sources have
            // equal search orders the primary's values are kept.
            this.cachePropertiesFromDelegateEntity(this.primaryEntity);
        }

        String uid = this.primaryEntity.getUID();

        // Skipped when the delegate is the primary itself; its own UID is then the aggregate's
        // UID.
        if (!delegateEntityDataSourceID.equals(this.primaryDataSourceID) && delegateEntity instanceof DelegatableEntity) {

            ((DelegatableEntity) delegateEntity).setUID(uid);
            this.storeDelegateEntityReference(delegateEntity);
        }

        this.cachePropertiesFromDelegateEntity(delegateEntity);

        // For each property the delegate's data source supports, every other data source
        // supporting that property is loaded once; hasEntityForDataSourceBeenLoaded prevents
        // reloading a data source already held.
        Set supportedPropertyIDs = delegateEntity.getDataSource().getPropertiesSupported(entityType);
        Iterator i = supportedPropertyIDs.iterator();

        while (i.hasNext()) {

            String propertyID = (String) i.next();

            List supportingDataSources = this.getAggregateDataSource().getSupportingDataSources(entityType, propertyID);
            Iterator itCopy = supportingDataSources.iterator();

            while (itCopy.hasNext()) {

                DataSource dataSource = (DataSource) itCopy.next();

                if (this.hasEntityForDataSourceBeenLoaded(dataSource)) {

                    continue;
                }

                // The fetch is keyed by property and primary, not by the dataSource in this loop.
                // Every returned entity is stored and cached, which also marks its data source as
                // loaded for later iterations.
                List delegateEntities = this.getAggregateDataSource().getSupportingEntitiesForProperty(propertyID, this.getEntityType(), this.primaryEntity);
                Iterator it2 = delegateEntities.iterator();

                while (it2.hasNext()) {

                    DataSourceEntity dataSourceEntity = (DataSourceEntity) it2.next();

                    // The UID is applied before caching, so the values cached from the new
                    // delegate reflect the aggregate UID.
                    if (dataSourceEntity instanceof DelegatableEntity) {

                        ((DelegatableEntity) dataSourceEntity).setUID(uid);
                    }

                    this.storeDelegateEntityReference(dataSourceEntity);
                    this.cachePropertiesFromDelegateEntity(dataSourceEntity);
                }
            }
        }
    }

    /**
     * Returns the delegate for a data source ID. The primary is returned when its ID matches;
     * otherwise the first matching secondary in set iteration order; otherwise the primary as a
     * fallback, which is null when there is no primary.
     */
    protected Entity getEntity(String dataSourceID) {

        Entity delegateEntity = null;
        String uid = null;

        if (this.primaryEntity != null) {

            uid = this.primaryEntity.getUID();
        }

        label77:
        {
            if (this.primaryEntity == null || !this.primaryEntity.getDataSource().getDataSourceConfig().getID().equals(dataSourceID)) {

                Iterator it = this.secondaryEntities.iterator();
                DataSourceEntity dataSourceEntity;
                String delegateEntityDataSourceID;

                do {

                    // Running out of secondaries without a match leaves the labelled block with
                    // delegateEntity still null, and the fallback below handles that case.
                    if (!it.hasNext()) {

                        break label77;
                    }

                    dataSourceEntity = (DataSourceEntity) it.next();
                    delegateEntityDataSourceID = dataSourceEntity.getDataSource().getDataSourceConfig().getID();

                } while (!delegateEntityDataSourceID.equals(dataSourceID));

                delegateEntity = dataSourceEntity;

                // The current primary UID is set each time a secondary is handed out, so a
                // secondary added later without a UID, such as by getProperty's lazy loading,
                // still carries the aggregate UID when returned.
                if (uid != null && delegateEntity instanceof DelegatableEntity) {

                    ((DelegatableEntity) delegateEntity).setUID(uid);
                }
            } else {

                delegateEntity = this.primaryEntity;
            }
        }

        if (delegateEntity == null) {

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {

                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("AggregateEntity.getEntity: unable to retrieve delegate entity from datasource ");
                errorMessage.append(dataSourceID);
                errorMessage.append(", will return primary entity");
                LOG.debug(errorMessage.toString());
            }

            delegateEntity = this.primaryEntity;
        }

        return delegateEntity;
    }

    /**
     * Queries the primary data source with one equals term per foreign key, each valued from the
     * given entity, and returns the first match. For foreign keys a and b with values 3 and 7, the
     * query gets the terms a equals 3 and b equals 7. A null key value raises
     * AggregateForeignKeyException before any query runs; an empty result raises
     * EntityPersistenceException, which the second constructor treats as a missing primary.
     */
    private DataSourceEntity getPrimaryDelegateEntity(DataSource primaryDataSource, Entity entity, Collection foreignKeys) throws EntityPersistenceException, AggregateForeignKeyException {

        EntityType entityType = entity.getEntityType();
        EntityQueryManager queryManager = EntityManager.getEntityManager(entityType.getID()).getQueryManager(entityType);
        QueryResultsFormatter queryFormatter = queryManager.getDefaultResultsFormatter(entityType);
        QueryOperator equalsOperator = queryManager.getQueryOperator(entityType, "equals");
        DataSourceEntityQuery query = primaryDataSource.createQuery(entityType, queryFormatter);
        Iterator it = foreignKeys.iterator();

        while (it.hasNext()) {

            String foreignKeyID = (String) it.next();
            Object foreignKeyValue = entity.getProperty(foreignKeyID);

            if (foreignKeyValue == null) {

                StringBuffer error = new StringBuffer();

                error.append("Unable to locate primary delegate entity using foreign key ");
                error.append(foreignKeyID).append(", because it's null.");

                throw new AggregateForeignKeyException(error.toString());
            }

            query.addTerm(foreignKeyID, equalsOperator, foreignKeyValue);
        }

        EntityQueryResults queryResults = query.runQueryRawResultsImpl();

        // The results are closed on both paths, before throwing and before returning.
        if (!queryResults.hasNext()) {

            queryResults.close();

            StringBuffer error = new StringBuffer(500);

            error.append("Unable to locate primary delegate entity using foreign keys { ");

            // Each key is listed with its value, giving a message ending in "{ a=3 b=7 }." for the
            // example above.
            Iterator foreignKeyIterator = foreignKeys.iterator();

            while (foreignKeyIterator.hasNext()) {

                String foreignKey = (String) foreignKeyIterator.next();
                Object foreignKeyValue = entity.getProperty(foreignKey);

                error.append(foreignKey).append("=").append(foreignKeyValue).append(" ");
            }

            error.append("}.");

            throw new EntityPersistenceException(error.toString());
        }

        // Only the first result is used; any further matches are ignored.
        DataSourceEntity resEntity = (DataSourceEntity) queryResults.next();
        queryResults.close();

        return resEntity;
    }

    /**
     * Classifies a delegate by data source ID alone. A primary replaces any earlier primary, while
     * secondaries are added to the set, where adding an equal entity again leaves a single entry.
     */
    private void storeDelegateEntityReference(DataSourceEntity delegateEntity) {

        String dataSourceID = delegateEntity.getDataSource().getDataSourceConfig().getID();

        if (dataSourceID.equals(this.primaryDataSourceID)) {

            this.primaryEntity = delegateEntity;
        } else {

            this.secondaryEntities.add(delegateEntity);
        }
    }

    /**
     * True when a delegate from this data source is already held: the primary is checked by ID
     * first, then each secondary in turn.
     */
    private boolean hasEntityForDataSourceBeenLoaded(DataSource dataSource) {

        boolean loaded = false;
        String dataSourceID = dataSource.getDataSourceConfig().getID();

        if (this.primaryEntity != null && this.primaryDataSourceID.equals(dataSourceID)) {

            loaded = true;
        } else {

            Iterator it = this.secondaryEntities.iterator();

            while (it.hasNext()) {

                DataSourceEntity entity = (DataSourceEntity) it.next();
                String delegateDataSourceID = entity.getDataSource().getDataSourceConfig().getID();

                if (dataSourceID.equals(delegateDataSourceID)) {

                    loaded = true;
                    break;
                }
            }
        }

        return loaded;
    }

    /**
     * Copies each supported property from one delegate into the cache, where a lower search order
     * takes precedence. If the cached value came from order 1 and this delegate's data source has
     * order 2, the cached value is kept; if it came from order 3, this delegate's value replaces
     * it. Ties keep the value that was cached first.
     */
    private void cachePropertiesFromDelegateEntity(DataSourceEntity delegateEntity) {

        DataSource delegateDataSource = delegateEntity.getDataSource();
        EntityType entityType = delegateEntity.getEntityType();
        int searchOrder = this.getAggregateDataSource().getSearchOrder(delegateDataSource);
        Set supportedPropertyIDs = delegateDataSource.getPropertiesSupported(delegateEntity.getEntityType());
        Iterator i = supportedPropertyIDs.iterator();

        while (i.hasNext()) {

            String propertyID = (String) i.next();

            // skip properties the entity type does not define
            try {

                entityType.getProperty(propertyID);
            } catch (PropertyNotFoundException pnfe) {

                continue;
            }

            Object cachedValue = this.aggregatedProperties.get(propertyID);

            if (cachedValue instanceof AggregatePropertyWrapper && ((AggregatePropertyWrapper) cachedValue).getSearchOrder() <= searchOrder) {

                continue;
            }

            Object newValue = delegateEntity.getProperty(propertyID);

            // Null is cached as the sentinel so the key still exists and getProperty does not
            // treat the property as unloaded.
            if (newValue == null) {

                this.aggregatedProperties.put(propertyID, new AggregatePropertyWrapper("AGGREGATE_NULL_VALUE", searchOrder));
            } else {

                this.aggregatedProperties.put(propertyID, new AggregatePropertyWrapper(newValue, searchOrder));
            }
        }
    }

    /**
     * The cast holds because both constructors pass an AggregateDataSource to the superclass.
     */
    protected AggregateDataSource getAggregateDataSource() {

        return (AggregateDataSource) this.getDataSource();
    }

    /**
     * Resolves a property from the cache and loads supporting delegates on a miss. IDs not defined
     * on the entity type are accepted only when they start with "vgn:datasource" and equal the ID
     * of one of the aggregate's data sources; the delegate for that data source is then returned
     * as the value.
     */
    public Object getProperty(String propertyID) throws PropertyNotFoundException {

        EntityType entityType = this.getEntityType();

        if (!entityType.containsProperty(propertyID)) {

            label76:
            {
                if (propertyID.startsWith("vgn:datasource")) {

                    Iterator it = this.getAggregateDataSource().getDataSources(entityType).iterator();

                    while (it.hasNext()) {

                        DataSource dataSource = (DataSource) it.next();
                        String dataSourceID = dataSource.getDataSourceConfig().getID();

                        if (propertyID.equals(dataSourceID)) {

                            return this.getDelegateEntityForDataSource(dataSource);
                        }
                    }

                    break label76;
                }
            }

            throw new PropertyNotFoundException(this.getEntityType().getID(), propertyID);
        }

        // Replaces the requested ID with the ID reported by the type's property definition; that
        // ID is the cache key below.
        propertyID = entityType.getProperty(propertyID).getID();

        if (!this.getDataSource().isPropertySupported(entityType, propertyID)) {

            throw new PropertyNotFoundException(this.getEntityType().getID(), propertyID, "Property not supported by the Aggregate DataSource");
        }

        Object cachedPropertyValue = this.aggregatedProperties.get(propertyID);
        // A miss means no delegate held so far supplied the property, so the delegates supporting
        // it are fetched through the primary and cached, then the cache is read again.
        if (cachedPropertyValue == null) {

            try {

                List delegateEntities = this.getAggregateDataSource().getSupportingEntitiesForProperty(propertyID, this.getEntityType(), this.primaryEntity);
                Iterator i = delegateEntities.iterator();

                while (i.hasNext()) {

                    DataSourceEntity delegateEntity = (DataSourceEntity) i.next();

                    this.secondaryEntities.add(delegateEntity);
                    this.cachePropertiesFromDelegateEntity(delegateEntity);
                }

                cachedPropertyValue = this.aggregatedProperties.get(propertyID);

            } catch (EntityManagementException e) {

                LOG.error((new StringBuffer()).append("AggregateEntity.getProperty: an error occured while loading property ").append(propertyID).append(" from delegate entities").toString(), e);

                throw new PropertyNotFoundException(this.getEntityType().getID(), propertyID, "An error occured while loading this property from delegate entities");
            }
        }

        // A value still missing after loading means no delegate supplied one, not even null.
        if (cachedPropertyValue == null) {

            throw new PropertyNotFoundException(this.getEntityType().getID(), propertyID, "Property not supported by the Aggregate DataSource");
        }

        Object propertyValue = ((AggregatePropertyWrapper) cachedPropertyValue).getValue();

        // Turns the sentinel back into null for callers.
        if ("AGGREGATE_NULL_VALUE".equals(propertyValue)) {
            propertyValue = null;
        }

        return propertyValue;
    }

    /**
     * Writes a property to every held delegate whose data source supports it, then updates the
     * cache. The leading getProperty call rejects unknown or unsupported IDs with
     * PropertyNotFoundException before anything is written, and loads the property if it was not
     * yet cached. A failure from one delegate stops the loop, leaving delegates written before it
     * already updated.
     */
    public void setProperty(String propertyID, Object value) throws PropertyNotFoundException, PropertyNotEditableException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {

        this.getProperty(propertyID);

        EntityType entityType = this.getEntityType();

        // Normalised the same way as in getProperty, so the delegates and the cache use one ID.
        propertyID = entityType.getProperty(propertyID).getID();

        if (this.primaryEntity.getDataSource().isPropertySupported(entityType, propertyID)) {

            this.primaryEntity.setProperty(propertyID, value);
        }

        Iterator it = this.secondaryEntities.iterator();

        while (it.hasNext()) {

            DataSourceEntity dataSourceEntity = (DataSourceEntity) it.next();

            if (dataSourceEntity.getDataSource().isPropertySupported(entityType, propertyID)) {


                dataSourceEntity.setProperty(propertyID, value);
            }
        }

        // The written value is recorded at search order 1, so a later caching pass from a data
        // source with order 1 or higher leaves it in place.
        if (value == null) {

            this.aggregatedProperties.put(propertyID, new AggregatePropertyWrapper("AGGREGATE_NULL_VALUE", 1));
        } else {

            this.aggregatedProperties.put(propertyID, new AggregatePropertyWrapper(value, 1));
        }
    }

    /**
     * Builds a new map of the cached property values, leaving out properties held as null.
     */
    public Map getPropertySettings() {

        Map initialPropertySettings = new HashMap();
        Iterator keysIt = this.aggregatedProperties.keySet().iterator();

        while (keysIt.hasNext()) {

            String key = (String) keysIt.next();
            AggregatePropertyWrapper aggregatePropertyWrapper = (AggregatePropertyWrapper) this.aggregatedProperties.get(key);
            Object value = aggregatePropertyWrapper.getValue();

            // An identity comparison finds the sentinel because the code stores it only from the
            // same string literal, and Java interns string literals.
            if (value != "AGGREGATE_NULL_VALUE") {

                initialPropertySettings.put(key, value);
            }
        }

        return initialPropertySettings;
    }

    /**
     * The aggregate UID is read through getProperty like any other property, so it follows the
     * search-order rules; a missing property is logged and gives null.
     */
    public String getUID() {

        try {

            return (String) this.getProperty("uid");
        } catch (PropertyNotFoundException pnfe) {
            LOG.error("AggregateEntity.getUID: unable to retrieve UID property.", pnfe);

            return null;
        }
    }

    protected DataSourceEntity getPrimaryEntity() {

        return this.primaryEntity;
    }

    /**
     * Returns the live set, so changes made by callers affect this aggregate's lookups.
     */
    protected Set getSecondaryEntities() {

        return this.secondaryEntities;
    }

    /**
     * Returns the primary when its data source ID matches; otherwise the matching secondary, or
     * null when none matches, because both ways out of the loop leave the labelled block before
     * the primary assignment.
     */
    protected DataSourceEntity getDelegateEntityForDataSource(DataSource delegateDataSource) {

        DataSourceEntity delegateEntity = null;
        String delegateDataSourceID = delegateDataSource.getDataSourceConfig().getID();

        label64:
        {
            if (!this.primaryEntity.getDataSource().getDataSourceConfig().getID().equals(delegateDataSourceID)) {

                Iterator it = this.secondaryEntities.iterator();

                while (true) {

                    if (!it.hasNext() || delegateEntity != null) {

                        break label64;
                    }

                    DataSourceEntity entity = (DataSourceEntity) it.next();

                    if (entity.getDataSource().getDataSourceConfig().getID().equals(delegateDataSourceID)) {

                        delegateEntity = entity;
                    }
                }
            }

            // Reached only when the primary's ID matched.
            delegateEntity = this.primaryEntity;
        }

        return delegateEntity;
    }

    // Resolves a class by name for the cached class reference used by the logger.
    static Class loadClass(String className) {

        // ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so the
        // static logger initialisation needs no checked-exception handling.
        try {

            return Class.forName(className);

        } catch (ClassNotFoundException classnotfoundexception) {

            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
