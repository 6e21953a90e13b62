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
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.internal.cache.CachingEntity;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Manager for <code>User</code>s.
 *
 */
public class UserManager implements UniquelyIdentifiableManager, ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {

	
	/**
	 * Log file for this class
	 */
	private static final LogWrapper LOG = new LogWrapper(UserManager.class, "com.ixrotia.user");
    
    
    /**
     * Singleton instance of this class.
     */
    private static volatile UserManager singletonInstance = null;
    
    
    /**
     * Mutex used for synchronization purposes. 
     */
    private static Object singletonMutex = new Object();
    
    
    
    /**
     * Collection of supported UID entity types.
     */
    private static final Collection supportedUIDTypes = new ArrayList(2);
    static {
    	// These are the type IDs this manager answers for in getObjectFromUID and
    	// deleteObjectFromUID; getSupportedUIDTypes hands out this same shared collection.
    	supportedUIDTypes.add("epi:user.standard");
    	supportedUIDTypes.add("epi:user.guest");
    }
    
    
    
    /**
     * Name of the property tracking whether user listing is disabled. Used 
     * for storing values in the <code>MetaStore</code>.
     */
    private static final String USER_LISTING_DISABLED_PROPERTY = "diableUserListing";
    
    
    /**
     * Value of the USER_LISTING_DISABLED_PROPERTY property indicating
     * user listing is disabled. Used for storing values in the
     * <code>MetaStore</code>.
     */
    private static final String USER_LISTING_DISABLED = "true";
    
    
    /**
     * Value of the USER_LISTING_DISABLED_PROPERTY property indicating
     * user listing is enabled. Used for storing values in the
     * <code>MetaStore</code>.
     */
    private static final String USER_LISTING_ENABLED = "false";
    
    
    
	/**
	 * <code>EntityManager</code> used for creating, retrieving, and deleting
	 * <code>User</code>s.
	 */
	private EntityManager entityManager = null;
	
	
	/**
	 * <code>EntityQueryManager</code> used for retrieving lists of 
	 * <code>User</code>s.
	 */
	private EntityQueryManager entityQueryManager = null;
	
	
	
	/**
	 * Cached standard user EntityType instance for the current user entity data
	 * source
	 */
	private EntityType standardUserEntityType = null;
	
	
	
	/**
	 * Singleton constructor. Registers this as a uid manager with 
	 * <code>UIDRegistry</code>.
	 * 
	 * @see UIDRegistry
	 */
	private UserManager() {
		// Registration happens inside the constructor, and getInstance is the only caller, so the
		// registry learns of this manager exactly when the single instance is built.
		UIDRegistry.getInstance().registerUIDManager(this);
	}
    
    
	/**
	 * Returns the singleton UserManager instance.
	 *
	 * @return the singleton UserManager instance.
	 */
    public static UserManager getInstance () {
        // The first check runs without the lock, so once the instance exists getInstance never
        // synchronizes.
        if (singletonInstance == null) {
            synchronized (singletonMutex) {
                // The check is repeated under the lock so that two threads which both saw null
                // create only one instance and register with UIDRegistry only once.
                if (singletonInstance == null) {
                    singletonInstance = new UserManager();
                }
            }
        }
        
        return singletonInstance;
    }
    
    
    /**
     * Creates a <code>User</code> with the provided properties.
     * 
     * @param properties Properties for the <code>Entity</code> represented by
     * the returned <code>User</code>
     * @return <code>User</code> with the provided properties
     * @throws UniquePropertyValueConflictException A property defined by this
     * <code>UserManager</code> to be unique has a value which conflicts with existing
     * <code>User</code> data.
     * @throws EntityPersistenceException Error creating the <code>User</code>
     * @see #castToUser(Entity)
     * @see #getUser(String, Object)
     */    
    public User createUser(Map properties)	throws UniquePropertyValueConflictException,
    															EntityPersistenceException {
    	// The result goes through castToUser, so an entity of an unexpected type surfaces as
    	// EntityTypeMismatchException.
    	return castToUser(getUserEntityManager().createEntity(getUserEntityType(), properties));
    }
    
    
    /**
     * Returns the <code>User</code> found with the provided 
     * <code>propertyName</code> equal to the provided <code>value</code>.
     * 
     * @param propertyName Name of the <code>Entity</code> property of the 
     * <code>User</code> to be returned.
     * @param value Value of the <code>Entity</code> property of the 
     * <code>User</code> to be returned.
     * @return The <code>User</code> found with the provided 
     * <code>propertyName</code> equal to the provided <code>value</code>.
     * @throws EntityPersistenceException An error occurred retrieving the
     * <code>User</code>.
     * @throws EntityNotFoundException No <code>User</code> exists with the provided 
     * <code>propertyName</code> equal to the provided <code>value</code>.
     * @see #castToUser(Entity)
     * @see #createUser(Map)
     */
    public User getUser(String propertyName, Object value) throws EntityPersistenceException, EntityNotFoundException {
    	return castToUser(getUserEntityManager().getEntity(getUserEntityType(), propertyName, value));
    }
    
    
    /**
     * Returns a UserQueryResults containing all <code>User</code>s that match the query 
     * parameters.
     * 
     * @param propertyName Name of the property to test
     * @param value Value of the property to test
     * @return A UserQueryResults instance containing all <code>User</code>s that 
     * match the query parameters.
     * @throws EntityPersistenceException Error during query execution
     */
    public UserQueryResults getUsers(String propertyName, Object value)	throws EntityPersistenceException {
    	EntityQueryResults queryResults = getUserEntityQueryManager().getEntities(getUserEntityType(), propertyName, value);
    	return new UserQueryResults(queryResults);
    }
    
    
    /**
     * Tests if a <code>User</code> exists with the provided 
     * <code>propertyName</code> equal to the provided <code>value</code>.
     * 
     * @param propertyName Name of the property to test
     * @param value Value of the property to test
     * @return True if and only if a <code>User</code> exists with the provided 
     * <code>propertyName</code> equal to the provided <code>value</code>
     * @throws EntityPersistenceException Error querying for existence of <code>User</code>
     */
    public boolean userExists(String propertyName, Object value) throws EntityPersistenceException {
    	return getUserEntityManager().entityExists(getUserEntityType(), propertyName, value);
    }
    
    
    
    /**
     * Casts the provided <code>Entity</code> to a <code>User</code>. If the
     * <code>Entity</code> (or the entity wrapped by a caching entity) already
     * is a <code>User</code>, it is returned; otherwise its entity type is
     * checked and a new <code>User</code> wrapping it is returned.
     * 
     * @param entity <code>Entity</code> to cast to a <code>User</code>
     * @return <code>User</code> represented by the provided <code>Entity</code>
     * @throws EntityTypeMismatchException The provided <code>Entity</code> is not
     * of type <code>User</code>
     * @throws NullPointerException The provided <code>entity</code> is null
     */
    public User castToUser(Entity entity) throws EntityTypeMismatchException {
    	if (entity == null) {
    		throw new NullPointerException("Provided entity is null");
    	}
    	
    	if (entity instanceof User) {
    		return (User) entity;
    	}
    	// A caching wrapper may already hold a built User. Returning it avoids putting a second
    	// User around the same data.
    	if (entity instanceof CachingEntity) {
    		Entity underlyingEntity = ((CachingEntity) entity).getEntity();
    		if (underlyingEntity instanceof User) {
    			return (User) underlyingEntity;
    		}
    	}
    	
    	// This is reached only when neither the entity nor its wrapped entity is a User. A
    	// matching type is then wrapped in a new User.
    	EntityType providedEntityType = entity.getEntityType();
    	if (!isEntityTypeUserCastable(providedEntityType)) {
    		// The mismatch names the standard user type as the expected one, even though guest
    		// entities are also accepted.
    		throw new EntityTypeMismatchException(getUserEntityType(), providedEntityType);
    	}
    	return new User(entity);
    }
    
    
    
    /**
     * Tests if the provided <code>EntityType</code> is compatible with
     * the User interface: it is either the standard user entity type or
     * the guest user entity type.
     * 
     * @param potentialUserType EntityType to test
     * @return True if the provided type is the standard user type or
     * the guest user type
     */
    boolean isEntityTypeUserCastable(EntityType potentialUserType) {
    	boolean b = false;
    	// The standard type is compared by reference against the cached instance, and the guest
    	// type by its ID string. The null guard keeps a null type from throwing here.
    	if (potentialUserType == getUserEntityType() ||
    		(potentialUserType != null && potentialUserType.getID().equals("epi:user.guest"))) {
    		b = true;
    	}
    	return b;
    }
    
    
    
    
    /**
     * Returns the EntityType for the standard User type for the current 
     * user data source.
     * 
     * @return EntityType for the standard User type for the current 
     * user data source
     */
    public EntityType getUserEntityType() {
    	EntityType entityType = null;
    	// The type is looked up once and reused for the life of the singleton; nothing resets the
    	// field, so a later change of user data source is not seen here.
    	if (standardUserEntityType == null) {
    		entityType = getUserEntityManager().getEntityType("epi:user.standard");
    		standardUserEntityType = entityType;
    	}
    	else {
    		entityType = standardUserEntityType;
    	}
    	return entityType;
    }
    
    

	/**
	 * Returns a <code>UserQueryResults</code> containing all <code>User</code>s.
	 * The returned <code>UserQueryResults</code> should be close()d when no 
	 * longer in use.
	 *
	 * @return a collection of all <code>User</code>s.
	 * @throws EntityPersistenceException An error occurred retrieving the 
	 * <code>User</code>s
	 * @see UserQueryResults#close()
	 */
	public UserQueryResults getAllUsers() throws EntityPersistenceException {
		EntityQueryResults entityQueryResults = getUserEntityQueryManager().getAllEntitiesOfType(getUserEntityType());
		return new UserQueryResults(entityQueryResults);
	}
	
	
	
	/**
	 * Returns the number of users in the system.
	 * 
	 * @return The number of users in the system.
	 * @throws EntityPersistenceException Error querying the number of
	 * users
	 */
	public int getNumUsers() throws EntityPersistenceException {
		return getUserEntityQueryManager().getNumEntitiesOfType(getUserEntityType());
	}
	
	
	
	/**
	 * Returns the guest user. Looks the guest user up in the UIDRegistry,
	 * or creates a new guest user if it is not found there.
	 *
	 * @return the guest user.
	 * @throws EntityPersistenceException Error retrieving guest user
	 */
	public User getGuestUser() throws EntityPersistenceException {
		
		User guestUser = null;
		User user;
		
		String guestUserUID = "epi:user.guest";
		String entityCategoryID = "Entities";
		
		try {
			// The guest is looked up under the fixed UID "epi:user.guest" in the "Entities"
			// category. The cast assumes the registry returns a User for it.
			Object obj = UIDRegistry.getInstance().getObjectFromUIDandType(guestUserUID, entityCategoryID);
			user = (User) obj;
			LOG.debug("UserManager.getGuestUser(): using API " +
			"UIDRegistry.getObjectFromUIDandType.");
		}
		catch (UIDNotFoundException uidnfx) {
			// A missing guest is created and persisted on demand, so the first call after the
			// guest disappears writes a new entity.
			user = createUser(guestUserUID);
			LOG.debug("UserManager.getGuestUser(): caught " +
					"UIDNotFoundException. Call createUser() instead.");
		}
		catch (UIDException uidx) {
			// Any other UID failure is rewrapped, so callers of getGuestUser only see
			// EntityPersistenceException.
			throw new EntityPersistenceException(guestUserUID, uidx, "Error getting guest user from UIDRegistry");
		}
		
		guestUser = user;
		
		return guestUser;
	}
	
	
	/**
	 * Attempts to create a new <code>User</code> with the provided
	 * UID, throwing an exception if an error occurs.
	 * <p>Used internally to create a new guest user in case one can't
	 * be loaded from the UIDRegistry
	 *
	 * @param uid UID of the <code>User</code> to create.
	 * @return A <code>User</code> with the provided
	 * UID.
	 * @throws EntityPersistenceException Unable to create a <code>User</code>
	 * with the provided uid
	 * @see #getGuestUser()
	 */
	private User createUser(String uid) throws EntityPersistenceException {
		
		User newUser = null;
		Entity entity = null;
		
		String userUID = uid;
		// Unlike the public createUser, the entity manager and type come from the given uid, not
		// from the cached standard user type.
		EntityManager userEntityManager = EntityManager.getEntityManager(userUID);
		EntityType userEntityType = userEntityManager.getEntityType(userUID);
		
		try {
			Map properties = new HashMap();
			// The uid is the only property set on the new entity, and a unique-value conflict on
			// creation is rethrown as EntityPersistenceException.
			properties.put("uid", userUID);
			
			Entity newEntity = userEntityManager.createEntity(userEntityType, properties);
			// The new entity is wrapped directly, without the type check done by castToUser.
			newUser = new User(newEntity);
			
		}
		catch (UniquePropertyValueConflictException e) {
			throw new EntityPersistenceException(uid, e, 
				"Error creating user " + uid);
		}
		
		return newUser;
	}
	
	
	/**
	 * Returns the user <code>EntityManager</code>. Only creates
	 * and stores the entityManager on first request for later
	 * reference.
	 * 
	 * @return The user <code>EntityManager</code>.
	 * @see #getUserEntityQueryManager()
	 */
	private EntityManager getUserEntityManager() {
		EntityManager em = null;
		// The standard user type ID selects the entity manager on first use, and every later call
		// returns that same cached instance.
		if (this.entityManager == null) {
			em = EntityManager.getEntityManager("epi:user.standard");
			this.entityManager = em;
		}
		else {
			em = this.entityManager;
		}
		return em;
	}
	
	
	/**
	 * Returns the user <code>EntityQueryManager</code>. Only creates
	 * and stores the entityQueryManager on first request for later
	 * reference.
	 * 
	 * @return The user <code>EntityQueryManager</code>.
	 * @see #getUserEntityManager()
	 */
	private EntityQueryManager getUserEntityQueryManager() {
		EntityQueryManager eqm = null;
		if (entityQueryManager == null) {
			// This builds on getUserEntityManager and getUserEntityType, so both are initialized
			// first if they are not already.
			eqm = getUserEntityManager().getQueryManager(getUserEntityType());
			entityQueryManager = eqm;
		}
		else {
			eqm = entityQueryManager;
		}
		return eqm;
	}
	

	/**
	 * Returns the UniquelyIdentifiable object associated with the given UID.
	 * A missing guest user is created on demand.
	 * 
	 * @param uid the uid of an object.
	 * @return the object associated with the given uid.
	 * @throws UIDException when UID is not associated with an entity.
	 */
	public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
		
//		check to see whether this manager is supposed to handle this uid
		try {
			// An unknown uid may throw EntityTypeNotFoundException. That is swallowed below and
			// reported as the generic UIDException.
			String entityTypeID = EntityManager.getEntityTypeID(uid);
			if (getSupportedUIDTypes().contains(entityTypeID)) {

	//    	check whether there is an entity manager to handle this uid, and if so use that
				EntityManager em = EntityManager.getEntityManager(entityTypeID);
				if (em != null) {
					User user;
					try {
						// The entity manager is chosen by type ID, but the object is fetched by
						// the full uid.
						user = castToUser((Entity) em.getObjectFromUID(uid));
					} catch (UIDNotFoundException uidnfx) {
	        			try {
							// Only the guest user is created when missing. Any other missing uid
							// is rethrown as UIDNotFoundException with the original message.
							if (uid.equals("epi:user.guest")) {
								user = createUser(uid);
								return user;
							}
							else {
								throw new UIDNotFoundException(uidnfx.getMessage());
							}
						} catch (EntityPersistenceException e) {
	        				// A failure while creating the guest is reported as
	        				// UIDNotFoundException carrying the persistence error message.
	        				throw new UIDNotFoundException(e.getMessage());
						}
					}

					return user;
				}
			}
		} catch (EntityTypeNotFoundException e) {
		}
		// This is reached when the type is unsupported, unknown, or has no entity manager.
		StringBuffer sb = new StringBuffer();
		sb.append("Can't find entity manager for uid ");
		sb.append(uid);
		throw new UIDException(sb.toString());
	}
	
	
	/**
	 * Deletes the object identified by the provided uid. 
	 * 
	 * @param uid UID of the object to delete.
	 * @throws UIDException when UID is not associated with an object to delete.
	 */
	public void deleteObjectFromUID(String uid) throws UIDException {
		
//      check to see whether this manager is supposed to handle this uid
		try {
			String entityTypeID = EntityManager.getEntityTypeID(uid);
			if (getSupportedUIDTypes().contains(entityTypeID)) {
		
//		check whether there is an entity manager to handle this uid, and if so use that
			EntityManager em = EntityManager.getEntityManager(uid);
			// A null manager falls through to the same UIDException as an unsupported type.
			if (em != null) {
		        em.deleteObjectFromUID(uid);
		        return;
			}
		}
	} catch (EntityTypeNotFoundException e) {	
		}
		StringBuffer sb = new StringBuffer();
		sb.append("Can't find entity manager for uid ");
		sb.append(uid);
		throw new UIDException(sb.toString());
	}
	
	
	/**
	 * Returns all of the uid types that this manager will create uids for,
	 * and also can return and delete objects for.
	 * 
	 * @return A Collection containing all of the Strings representing
	 * the types of uid this manager controls.
	 */
	public Collection getSupportedUIDTypes() {	
		// This returns the shared static collection itself rather than a copy, so changes made by
		// a caller affect every later supported-type check.
		return supportedUIDTypes;
	}
	
	
    //----------------------- data synchronization -----------------------
    /**
     * Tests if the underlying data source supports synchronization.
     * 
     * @return True if the underlying data source supports synchronization for
     * <code>User</code> data.
     */
    public boolean canSync() {
    	return getUserEntityManager().canSync(getUserEntityType());
    }
    
    
    /**
     * Synchronizes <code>User</code> data with the underlying data source.
     * 
     * @throws EntityPersistenceException An error occurred attempting synchronization 
     * with the underlying data source.
     * @see #isSyncing()
     * @see #getLastSyncStartTime()
     * @see #getLastSyncCompleteTime()
     */
    public void sync() throws EntityPersistenceException {
    	getUserEntityManager().sync(getUserEntityType());
    }
    
    
    /**
     * Tests if a synchronization of <code>User</code> data is in progress.
     * 
     * @return True if synchronization is in progress, false otherwise
     * @see #sync()
     */
    public boolean isSyncing() {
    	return getUserEntityManager().isSyncing(getUserEntityType());
    }
    
    
    /**
     * Returns the time the last synchronization was started.
     * 
     * @return The time the last synchronization was started.
     * @see #isSyncing()
     * @see #getLastSyncCompleteTime()
     */
    public Date getLastSyncStartTime() {
    	return getUserEntityManager().getLastSyncStartTime(getUserEntityType());
    }
    
    
    /**
     * Returns the time the last synchronization was completed.
     * 
     * @return The time the last synchronization was completed.
     * @see #isSyncing()
     * @see #getLastSyncStartTime()
     */
    public Date getLastSyncCompleteTime() {
    	return getUserEntityManager().getLastSyncCompleteTime(getUserEntityType());
    }
    
    
    //------------------ user administration settings -----------------------
    /**
     * Tests whether a list of users should be displayed in the user
     * administration application.
     *
     * @return boolean true to indicate user listing is displayed, false otherwise.
     */
    public boolean isUserListingDisplayed() {
    	MetaStoreDocument doc = getUserManagementOptions();
    	// The stored flag means disabled. When it is missing, it defaults to the enabled value, so
    	// listing is displayed until set otherwise. Any stored value other than "false" hides it.
    	String enabled = doc.getProperty(USER_LISTING_DISABLED_PROPERTY, USER_LISTING_ENABLED);
    	return enabled.equals(USER_LISTING_ENABLED);
    }
    
    
    /**
     * Sets whether a list of users should be displayed in the user
     * administration application.
     *
     * @param displayUserListing use true to display a list of user names
     * in the user administration application, false otherwise.
     */
    public void setUserListingDisplayed(boolean displayUserListing) {
    	MetaStoreDocument userDoc = getUserManagementOptions();
    	if (displayUserListing) {
    		// The meaning is inverted: showing the listing stores the enabled value under the
    		// disabled property, and hiding it stores the disabled value.
    		userDoc.setProperty(USER_LISTING_DISABLED_PROPERTY, USER_LISTING_ENABLED);
    	}
    	else {
    		userDoc.setProperty(USER_LISTING_DISABLED_PROPERTY, USER_LISTING_DISABLED);
    	}
    }
    
    
    /**
     * Returns the MetaStoreDocument storing user management settings.
     *
     * @return MetaStoreDocument storing user management settings
     */
    private MetaStoreDocument getUserManagementOptions() {
    	String parent = "/system";
    	String name = "UserManager";
    	boolean installationScoped = true;
    	// Both the getter and the setter read this one installation-scoped document named
    	// "UserManager" under "/system".
    	return MetaStore.getDefaultMetaStore().getDocument(parent, name, installationScoped);
    }
    
    
    //----------------- ListGenerator, SearchFilterGenerator and SortSpecification interface implementation ---------------
    
    /**
     * Returns a list representing a set of entities that match the 
     * criteria defined by <code>sortSpecifications</code> and 
     * <code>filters</code>. Only the first sort specification is used.
     *
     * @param sortSpecifications Specification that the entities to
     * be returned should match.
     * @param filters Filters that the entities to be returned should
     * match. The set of accepted filter types varies depending on the
     * specific <code>ListGenerator</code> implementation.
     * @param pageSize The maximum number of entities to be returned per
     * page.
     * @return A list representing the set of entities that match the 
     * criteria defined by <code>sortSpecifications</code> and 
     * <code>filters</code>.
     * @throws ListGeneratorException Error generating the list
     * @see #getSortSpecification(String, boolean)
     * @see #getSearchFilter(String, String)
     */
    public PagedIterator getList(Collection sortSpecifications, Collection filters, int pageSize) throws ListGeneratorException {
    	String sortField = "title";
    	boolean ascending = true;
    	// Only the first sort specification is used. When it is null or empty, the list is sorted
    	// ascending on "title".
    	if (sortSpecifications != null && !sortSpecifications.isEmpty()) {
    		SortSpecification ss = (SortSpecification) sortSpecifications.iterator().next();
    		sortField = ss.getFieldName();
    		ascending = ss.isAscendingSort();
    	}
    	
    	return getList(sortField, ascending, filters, pageSize);
    }
    
    
    /**
     * Returns a list representing a set of entities sorted on 
     * <code>sortField</code> in the direction (ascending or
     * descending) defined by <code>ascending</code> that match the 
     * criteria defined by <code>filters</code>.
     * 
     * @param sortField Field on which the returned list of entities
     * should be sorted
     * @param ascending True to sort the returned list of entities in
     * ascending order on sortField, false to sort the list on sortField
     * in descending order.
     * @param filters Filters that the entities to be returned should
     * match. The set of accepted filter types varies depending on the
     * specific <code>ListGenerator</code> implementation.
     * @param pageSize The maximum number of entities to be returned per
     * page.
     * @return A list representing the set of entities sorted on 
     * <code>sortField</code> in the direction (ascending or
     * descending) defined by <code>ascending</code> that match the 
     * criteria defined by <code>filters</code>.
     * @throws ListGeneratorException Error generating the list
     * @see #getSortSpecification(String, boolean)
     * @see #getSearchFilter(String, String)
     */
    public PagedIterator getList(final String sortField, final boolean ascending, 
    								Collection filters, int pageSize) throws ListGeneratorException {
    	
    	PagedIterator pagedIterator = null;
    	
    	boolean rejectAllEntities = false;
    	
    	// Copy the filters so the user type filter can be added without
    	// modifying the caller's collection
    	List storableFilters = new LinkedList();
    	if (filters != null) {
    		storableFilters.addAll(filters);
    	}
    	
    	// The loop stops at the first RejectAllUsersSearchFilter, because one such filter is
    	// enough to make the whole result empty.
    	for (Iterator iSearchFilters = storableFilters.iterator(); iSearchFilters.hasNext() && !rejectAllEntities;) {
    		rejectAllEntities = iSearchFilters.next() instanceof RejectAllUsersSearchFilter;
    	}
    	
    	if (rejectAllEntities) {
    		// With a reject-all filter present, the data source is never queried.
    		pagedIterator = new EmptyPagedIterator();
    	}
    	else {
    	
	    	// Restrict the results to the standard user entity type
	    	String standardUserEntityTypeID = getUserEntityType().getID();

	    	// The type filter goes on the copied list, so it restricts results to the standard
	    	// user type without altering the caller's filters.
	    	storableFilters.add(new UIDTypeFilter(standardUserEntityTypeID));
	    	EntityManager nonCachingEntityManager = getUserEntityManager();
			// Raw results are wrapped so each entity comes out as a User, and
			// CollectionPagedIterator splits them into pages of pageSize.
			FilteredEntityQueryResults list = nonCachingEntityManager.getListRawResults(sortField, ascending, storableFilters, pageSize);
	    	pagedIterator = new CollectionPagedIterator(new UserQueryResults(list), pageSize);
    	}
    	
    	return pagedIterator;
    }
    

	public SortSpecification getSortSpecification(String fieldName,
			boolean ascending) {
		return new SortSpecification(fieldName, ascending);
	}

	
	public SearchFilter getSearchFilter(String searchTerm,
			String propertyName) {
		
		SearchFilter searchFilter = null;
		
		// A null or empty property name yields a null filter rather than an exception.
		if ((propertyName != null) && !propertyName.equals("")) {
		
			try {
				// The data type comes from the standard user type's property definition. An
				// unknown property or any other failure in this block is caught below, logged, and
				// yields null.
				Class dataType = EntityManager.getEntityManager("epi:user.standard").getEntityType("epi:user.standard").getProperty(propertyName).getDataType();
				
				Object properlyTypedSearchTerm = null;
				String operator = null;
				boolean rejectAllUsersFilter = false;
				String operatorProperty = "ui.user.search.operator";
				if (Date.class.equals(dataType)) {
					operator = "equals";
					// Dates are parsed by DateUtils.mmddyyToDate. A null result marks the term as
					// one no user can match.
					Date d = DateUtils.mmddyyToDate(searchTerm);
					properlyTypedSearchTerm = d;
					if (d == null) {
						// The search term isn't a valid date, so no user can match
						rejectAllUsersFilter = true;
					}
				}
				else if (Integer.class.equals(dataType)) {
					operator = "equals";
					try {
						// Trimming before parsing means " 42 " becomes 42. A null search term
						// throws here and is caught by the outer handler, giving a null filter.
						properlyTypedSearchTerm = new Integer(searchTerm.trim());
					}
					catch (NumberFormatException nfx) {
						LOG.debug("Invalid user input provided for Integer data type. " + nfx.getMessage());
						// The search term isn't a valid integer, so no user can match
						rejectAllUsersFilter = true;
					}
				}
				else if (Float.class.equals(dataType)) {
					operator = "equals";
					try {
						properlyTypedSearchTerm = new Float(searchTerm.trim());
					}
					catch (NumberFormatException nfx) {
						LOG.debug("Invalid user input provided for Float data type. " + nfx.getMessage());
						// The search term isn't a valid float, so no user can match
						rejectAllUsersFilter = true;
					}
				}
				else {
					// Other data types use the operator from the system property
					// "ui.user.search.operator", defaulting to "like", with the trimmed term as
					// the value.
					operator = System.getProperty(operatorProperty, "like");
					properlyTypedSearchTerm = searchTerm.trim();
				}
				
				// we have all of the info we need in order to create a SearchFilter object
				if (properlyTypedSearchTerm != null) {
					// The untrimmed term is kept for getSearchTerm, while the query uses the typed
					// value.
					searchFilter = new UserSearchFilter(searchTerm, propertyName, operator, properlyTypedSearchTerm);
				}
				else if (rejectAllUsersFilter) {
					searchFilter = new RejectAllUsersSearchFilter(searchTerm, propertyName);
				}
			}
			catch (Exception e) {
				LOG.error("UserManager.getSearchFilter: unable to create search filter.", e);
			}
			
		}
		
		return searchFilter;
	}
    
    
    /**
     * Used when one of the search criteria doesn't validate, such as attempting to
     * define an Integer search filter where the user input isn't castable to an integer.
     * When this filter is among the filters of a list request, an empty list is returned.
     */
    private static class RejectAllUsersSearchFilter implements SearchFilter {
    	String searchTerm;
    	String searchProperty;
    	public RejectAllUsersSearchFilter(String searchTerm, String searchProperty) {
    		this.searchTerm = searchTerm;
    		this.searchProperty = searchProperty;
    	}
		public String getSearchTerm() {
			return searchTerm;
		}
		public String getSearchProperty() {
			return searchProperty;
		}
    	public boolean accept(Object object) {
    		// Nothing is ever accepted. getList also checks for this class and returns an empty
    		// list before querying.
    		return false;
    	}
    }
    
    
    
    
    /**
     * SearchFilter used to search for users matching specified
     * search parameters.
     */
    private static class UserSearchFilter extends EntityQueryTermFilter implements SearchFilter {
    	
    	String searchTerm;
    	String searchProperty;
    	
    	/**
    	 * Instantiates a new SearchFilter with the given search parameters
    	 * 
    	 * @param searchTerm Search term that the property identified
    	 * by <code>searchProperty</code> should contain
    	 * @param searchProperty Name of the property that should contain
    	 * <code>searchTerm</code>
    	 * @param operator Operator to use for testing the user's property
    	 * value against the value specified by the user
    	 * @param value Test value specified by the user
    	 */
    	public UserSearchFilter(String searchTerm, String searchProperty, String operator, Object value) {
    		// The query term is built from the property, operator and typed value. The term as
    		// entered is kept separately for display.
    		super(searchProperty, operator, value);
    		this.searchTerm = searchTerm;
    		this.searchProperty = searchProperty;
    	}
    	
    	
    	/**
    	 * Returns the <code>User</code> property value to be searched for.
    	 * 
    	 * @return The <code>User</code> property value to be searched for.
    	 * @see #getSearchProperty()
    	 */
    	public String getSearchTerm() {
    		return searchTerm;
    	}
    	
    	/**
    	 * Returns the name of the <code>User</code> property to be searched.
    	 * 
    	 * @return The name of the <code>User</code> property to be searched.
    	 * @see #getSearchTerm()
    	 */
    	public String getSearchProperty() {
    		return searchProperty;
    	}
    }
	
	
}
