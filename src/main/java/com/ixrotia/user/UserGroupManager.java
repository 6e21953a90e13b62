/*
 * Manages user groups as entities of one entity type. Storage, lookup, counting, syncing and
 * listing are handed to the entity manager registered for that type ID, and each returned entity
 * or result set is wrapped in UserGroup or UserGroupQueryResults. One lazily created instance is
 * shared, and creating it registers it with the UID registry so UIDs of the group type are
 * resolved and deleted through it. The entity manager, query manager and entity type are each
 * looked up on first use and cached in instance fields. Search filters built by getSearchFilter
 * feed getList, where a reject-all filter turns the query into an empty page set.
 */
package com.ixrotia.user;

import com.ixrotia.common.DateUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.EntityQueryTermFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.filter.UIDTypeFilter;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.EmptyPagedIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserGroupManager implements UniquelyIdentifiableManager,
        ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {

    private static final LogWrapper LOG = new LogWrapper(UserGroupManager.class, "com.ixrotia.user");

    /**
     * The one entity type ID that every lookup in this class resolves against; it is also the only
     * entry in the supported UID types.
     */
    private static final String STANDARD_USER_GROUP_ENTITY_TYPE_ID = "epi:usergroup.standard";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile UserGroupManager singletonInstance = null;

    private static Object singletonMutex = new Object();

    /**
     * Sized one because the static block adds exactly one type ID; getObjectFromUID and
     * deleteObjectFromUID go on only when a UID's type ID is in here.
     */
    private static final Collection supportedUIDTypes = new ArrayList(1);
    static {
        supportedUIDTypes.add(UserGroupManager.STANDARD_USER_GROUP_ENTITY_TYPE_ID);
    }

    /**
     * Cached by getUserGroupEntityManager on the first non-null lookup; a null lookup is not
     * cached, so the next call asks again.
     */
    private EntityManager entityManager = null;

    /**
     * Cached by getUserGroupEntityQueryManager in the same way as the entity manager field above.
     */
    private EntityQueryManager entityQueryManager = null;

    /**
     * Filled by the first call to getUserGroupEntityType and reused after that;
     * isEntityTypeUserGroupCastable compares against this reference.
     */
    private EntityType standardUserGroupEntityType = null;

    /**
     * Private so instances come only from getInstance; the registry therefore learns about this
     * manager the first time getInstance runs, not when the class loads.
     */
    private UserGroupManager() {
        UIDRegistry.getInstance().registerUIDManager(this);
    }

    public static UserGroupManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two threads that both saw null from each constructing and registering an instance.
        if (singletonInstance == null) {
            synchronized (singletonMutex) {
                if (singletonInstance == null) {
                    singletonInstance = new UserGroupManager();
                }
            }
        }
        return singletonInstance;
    }

    /**
     * Passes the settings map straight to the entity manager with the group type; a
     * unique-property clash surfaces as UniquePropertyValueConflictException and nothing is
     * wrapped.
     */
    public UserGroup createUserGroup(Map initialPropertySettings)
            throws UniquePropertyValueConflictException,
            EntityPersistenceException {
        EntityManager userGroupEntityManager = getUserGroupEntityManager();
        Entity entityCreated = userGroupEntityManager.createEntity(
                getUserGroupEntityType(), initialPropertySettings);
        return new UserGroup(entityCreated);
    }

    /**
     * Finds one group by a property ID and value; a miss surfaces as EntityNotFoundException from
     * the entity manager rather than as a null return.
     */
    public UserGroup getUserGroup(String propertyID, Object propertyValue)
            throws EntityNotFoundException, EntityPersistenceException {
        EntityManager userGroupEntityManager = getUserGroupEntityManager();
        Entity entityRetrieved = userGroupEntityManager.getEntity(
                getUserGroupEntityType(), propertyID, propertyValue);
        return new UserGroup(entityRetrieved);
    }

    /**
     * Unlike getUserGroup this can match many groups and goes through the query manager; the raw
     * results are wrapped so callers see user groups.
     */
    public UserGroupQueryResults getUserGroups(String propertyID,
            Object propertyValue) throws EntityPersistenceException {
        EntityQueryManager userGroupEntityQueryManager = getUserGroupEntityQueryManager();
        EntityQueryResults userGroupResults = userGroupEntityQueryManager
                .getEntities(getUserGroupEntityType(), propertyID,
                        propertyValue);
        return new UserGroupQueryResults(userGroupResults);
    }

    public boolean userGroupExists(String propertyID, Object propertyValue)
            throws EntityPersistenceException {
        EntityManager userGroupEntityManager = getUserGroupEntityManager();
        return userGroupEntityManager.entityExists(getUserGroupEntityType(),
                propertyID, propertyValue);
    }

    /**
     * Rejects null first with NullPointerException, then accepts only entities whose type passes
     * isEntityTypeUserGroupCastable; a mismatch reports the expected group type and the actual
     * one.
     */
    public UserGroup castToUserGroup(Entity entityToCast)
            throws EntityTypeMismatchException {
        if (entityToCast == null) {
            throw new NullPointerException("Provided entity is null");
        }
        EntityType entityToCastType = entityToCast.getEntityType();
        if (!isEntityTypeUserGroupCastable(entityToCastType)) {
            throw new EntityTypeMismatchException(getUserGroupEntityType(),
                    entityToCastType);
        }
        return new UserGroup(entityToCast);
    }

    /**
     * Uses reference identity, not equals, so only the very EntityType object returned by
     * getUserGroupEntityType matches; another object describing the same type fails.
     */
    boolean isEntityTypeUserGroupCastable(EntityType entityTypeToTest) {
        boolean result = false;
        if (entityTypeToTest == getUserGroupEntityType()) {
            result = true;
        }
        return result;
    }

    public EntityType getUserGroupEntityType() {
        // If the lookup returns null the field stays null and the next call looks it up again.
        if (standardUserGroupEntityType == null) {
            standardUserGroupEntityType = getUserGroupEntityManager()
                    .getEntityType(STANDARD_USER_GROUP_ENTITY_TYPE_ID);
        }
        return standardUserGroupEntityType;

    }

    public UserGroupQueryResults getAllUserGroups()
            throws EntityPersistenceException {
        EntityQueryManager userGroupEntityQueryManager = getUserGroupEntityQueryManager();
        EntityQueryResults allUserGroupEntities = userGroupEntityQueryManager
                .getAllEntitiesOfType(getUserGroupEntityType());
        return new UserGroupQueryResults(allUserGroupEntities);
    }

    public int getNumUserGroups() throws EntityPersistenceException {
        EntityQueryManager userGroupEntityQueryManager = getUserGroupEntityQueryManager();
        return userGroupEntityQueryManager
                .getNumEntitiesOfType(getUserGroupEntityType());
    }

    /**
     * Resolves a UID in steps: take its type ID, check it is the supported group type, find that
     * type's entity manager, load the entity and cast it. An unsupported type, a null manager or
     * EntityTypeNotFoundException all fall through to the same UIDException below.
     */
    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        try {
            String entityTypeID = EntityManager.getEntityTypeID(uid);
            if (getSupportedUIDTypes().contains(entityTypeID)) {
                EntityManager entityManager = EntityManager
                        .getEntityManager(entityTypeID);
                if (entityManager != null) {
                    Entity entity = (Entity) entityManager
                            .getObjectFromUID(uid);
                    return castToUserGroup(entity);
                }
            }
        } catch (EntityTypeNotFoundException ex) {
            // Throw the UIDException below
        }
        // Reached only when nothing above returned; the message names the UID that could not be
        // resolved.
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("Can't find entity manager for uid ").append(uid);
        throw new UIDException(errorMessage.toString());
    }

    /**
     * Runs the same type check as getObjectFromUID but deletes instead of loading, returning once
     * the entity manager has handled the delete; every other path ends in the UIDException below.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        try {
            String entityTypeID = EntityManager.getEntityTypeID(uid);
            if (getSupportedUIDTypes().contains(entityTypeID)) {
                EntityManager entityManager = EntityManager
                        .getEntityManager(uid);
                if (entityManager != null) {
                    entityManager.deleteObjectFromUID(uid);
                    return;
                }
            }
        } catch (EntityTypeNotFoundException ex) {
            // Throw the UIDException below
        }
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("Can't find entity manager for uid ").append(uid);
        throw new UIDException(errorMessage.toString());
    }

    public Collection getSupportedUIDTypes() {
        return supportedUIDTypes;
    }

    /**
     * Each sync method delegates to the group entity manager scoped to the group entity type, so
     * sync state and timestamps are those that manager keeps for this type.
     */
    public boolean canSync() {
        return getUserGroupEntityManager().canSync(getUserGroupEntityType());
    }

    public void sync() throws EntityPersistenceException {
        getUserGroupEntityManager().sync(getUserGroupEntityType());
    }

    public boolean isSyncing() {
        return getUserGroupEntityManager().isSyncing(getUserGroupEntityType());
    }

    public Date getLastSyncStartTime() {
        return getUserGroupEntityManager().getLastSyncStartTime(
                getUserGroupEntityType());
    }

    public Date getLastSyncCompleteTime() {
        return getUserGroupEntityManager().getLastSyncCompleteTime(
                getUserGroupEntityType());
    }

    /**
     * Only the first sort specification is used and the rest are ignored. With null or empty
     * specifications it sorts ascending on the empty field name, leaving that ordering to the
     * entity manager.
     */
    public PagedIterator getList(Collection sortSpecifications,
            Collection filters, int rowsPerPage) throws ListGeneratorException {
        boolean sortAscending = true;
        String fieldToSortOn = "";
        if ((sortSpecifications != null) && !sortSpecifications.isEmpty()) {
            SortSpecification spec = (SortSpecification) sortSpecifications
                    .iterator().next();
            fieldToSortOn = spec.getFieldName();
            sortAscending = spec.isAscendingSort();
        }

        return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
    }

    /**
     * Filters are copied into a new list so the type filter added below never changes the caller's
     * collection.
     */
    public PagedIterator getList(String fieldToSortOn, boolean sortAscending,
            Collection filters, int rowsPerPage) throws ListGeneratorException {

        PagedIterator iterator = null;

        boolean rejectAll = false;
        List actualFilters = new LinkedList();
        if (filters != null)
            actualFilters.addAll(filters);

        Iterator i = actualFilters.iterator();
        // Stops scanning at the first reject-all filter, since one is enough to make the whole
        // result empty.
        while (i.hasNext() && !rejectAll) {
            Object filter = i.next();
            if (filter instanceof UserGroupManager.RejectAllGroupsSearchFilter) {
                rejectAll = true;
            }
        }

        if (rejectAll) {
            // No query is issued here; a date search term that could not be parsed yields no
            // groups.
            iterator = new EmptyPagedIterator();
        } else {
            // Narrows the raw results to the user group type ID, on top of the caller's filters.
            actualFilters
                    .add(new UIDTypeFilter(getUserGroupEntityType().getID()));
            EntityQueryResults rawList = getUserGroupEntityManager()
                    .getListRawResults(fieldToSortOn, sortAscending,
                            actualFilters, rowsPerPage);
            // rowsPerPage goes to both the raw query and the paged iterator, so their page sizes
            // match.
            iterator = new CollectionPagedIterator(new UserGroupQueryResults(
                    rawList), rowsPerPage);
        }

        return iterator;
    }

    private EntityManager getUserGroupEntityManager() {
        EntityManager entityManager = null;
        if (this.entityManager == null) {
            entityManager = EntityManager
                    .getEntityManager(STANDARD_USER_GROUP_ENTITY_TYPE_ID);
            this.entityManager = entityManager;
        } else {
            entityManager = this.entityManager;
        }
        return entityManager;
    }

    /**
     * Needs the entity manager and the entity type first, so it calls both getters, each of which
     * may do its own lookup.
     */
    private EntityQueryManager getUserGroupEntityQueryManager() {
        EntityQueryManager queryManager = null;
        if (this.entityQueryManager == null) {
            queryManager = getUserGroupEntityManager().getQueryManager(
                    getUserGroupEntityType());
            entityQueryManager = queryManager;
        } else {
            queryManager = entityQueryManager;
        }
        return queryManager;
    }

    public SortSpecification getSortSpecification(String sortField,
            boolean isAscending) {
        return new SortSpecification(sortField, isAscending);
    }

    /**
     * Picks the comparison from the property's data type: Date and Integer use "equals" with a
     * converted value, and any other type uses "like" with the trimmed term. For example, an
     * Integer property searched with " 42 " gives an equals filter on 42, while "4x" throws
     * NumberFormatException, which is logged, and null is returned. A null or empty property
     * returns null without any lookup.
     */
    public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
        SearchFilter filter = null;

        if ((searchProperty != null) && !searchProperty.equals("")) {
            try {
                EntityManager entityManager = EntityManager
                        .getEntityManager(STANDARD_USER_GROUP_ENTITY_TYPE_ID);
                EntityType entityTypeToSearch = entityManager
                        .getEntityType(STANDARD_USER_GROUP_ENTITY_TYPE_ID);
                EntityProperty queryProperty = entityTypeToSearch
                        .getProperty(searchProperty);
                Class entityPropertyDataType = queryProperty.getDataType();

                String queryOperatorID = null;
                Object queryValue = null;
                boolean badDate = false;

                if (Date.class.equals(entityPropertyDataType)) {
                    queryOperatorID = "equals";
                    queryValue = DateUtils.mmddyyToDate(searchTerm);
                    // A date term that converts to null sets badDate, which leads to a reject-all
                    // filter instead of no filter at all.
                    if (queryValue == null)
                        badDate = true;
                } else if (Integer.class.equals(entityPropertyDataType)) {
                    queryOperatorID = "equals";
                    queryValue = new Integer(searchTerm.trim());
                } else {
                    queryOperatorID = "like";
                    queryValue = searchTerm.trim();
                }

                // queryValue can be null only on the date path, so the else branch is reached only
                // for unparsable dates.
                if (queryValue != null) {
                    filter = new UserGroupSearchFilter(searchTerm,
                            searchProperty, queryOperatorID, queryValue);
                } else if (badDate) {
                    filter = new RejectAllGroupsSearchFilter(searchTerm,
                            searchProperty);
                }
            } catch (Exception e) {
                // Any exception while resolving the property or converting the term, such as from
                // a null search term, is logged and leaves filter null, so callers get no filter
                // rather than an exception.
                LOG
                        .error(
                                "UserGroupManager.getSearchFilter: unable to create search filter.",
                                e);
            }
        }

        return filter;
    }

    /**
     * A search filter that also carries a query term (property, operator, value) through its
     * superclass, so the entity manager can apply it when listing; it keeps the untrimmed term for
     * getSearchTerm.
     */
    private static class UserGroupSearchFilter extends EntityQueryTermFilter
            implements SearchFilter {

        String searchTerm;
        String searchProperty;

        public UserGroupSearchFilter(String searchTerm, String searchProperty,
                String queryOperatorID, Object queryValue) {
            super(searchProperty, queryOperatorID, queryValue);
            this.searchTerm = searchTerm;
            this.searchProperty = searchProperty;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public String getSearchProperty() {
            return searchProperty;
        }
    }

    /**
     * Marker filter: getList looks for this class and returns an empty iterator without querying,
     * and accept turns away every object if the filter is applied directly.
     */
    private static class RejectAllGroupsSearchFilter implements SearchFilter {

        String searchTerm;
        String searchProperty;

        public RejectAllGroupsSearchFilter(String searchTerm,
                String searchProperty) {
            this.searchTerm = searchTerm;
            this.searchProperty = searchProperty;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public String getSearchProperty() {
            return searchProperty;
        }

        public boolean accept(Object obj) {
            return false;
        }
    }
}
