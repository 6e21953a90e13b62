package com.ixrotia.entity;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Base for entity managers. Each instance adds itself to one static set when constructed, and
 * getEntityManager finds the manager for a type by scanning that set. Unless a subclass overrides
 * them, the sync methods and the createEntity that takes a UID only throw here.
 */
public abstract class EntityManager
	implements com.ixrotia.uid.internal.UniquelyIdentifiableManager, com.ixrotia.common.listgenerator.ListGenerator
{
	// Class object for EntityManager, loaded on first use
	static Class entityManagerClass;

	// Logger for this class
	private static final LogWrapper LOG = new LogWrapper( entityManagerClass == null ? entityManagerClass = loadClass("com.ixrotia.entity.EntityManager") : entityManagerClass, "com.ixrotia.entity");

	/**
	The delimeter used in the UIDs assigned to entities to separate the entity type 
	prefix from the EntityManager implementation specific UID for the entity.
	*/
	public static final String UID_TOKEN_DELIMETER = ";";

	/**
	*
	*	Map of supported EntityTypes by UID (String).
	*	@see #addEntityType
	*/
	private final Map supportedEntityTypes;

	/**
	Set of all EntityManager's registered with the entity management system.
	*/
	private static final Set entityManagers;

	/**
	*
	*	Initializes the instance variables of EntityManager and registers 
	*	this EntityManager in the set of all entity managers.
	*/
	protected EntityManager() {
		// Each manager has its own map from entity type ID to EntityType. A later addEntityType
		// with the same ID replaces the earlier entry.
		this.supportedEntityTypes = new HashMap();
		// This runs before any subclass constructor body, so getEntityManager can already see the
		// manager while it is still being built. This class only ever adds to the set.
		this.entityManagers.add(this);
	}

	/**
	*
	*	Returns the EntityManager implementation which manages 
	* 	entities of the specified entity type.
	*	@param entityTypeID The UID (String) of an entity type managed by the entity management system.
	*	@return The class implementing the EntityManager interface which manages this type of entity.
	*/
	public static EntityManager getEntityManager(String entityTypeID) throws EntityTypeNotFoundException
	{
		// The lookup result is not kept. A NamingException becomes an IllegalStateException with
		// the NamingException as its cause, and then no manager is searched.
		try { 
			PortalInitialContext pic = new PortalInitialContext();
			pic.lookup( (EntityManager.entityManagerClass == null ? EntityManager.entityManagerClass = loadClass("com.ixrotia.entity.EntityManager") : EntityManager.entityManagerClass).getName() );
		} catch( NamingException ne ) { 
			IllegalStateException ise = new IllegalStateException("EntityManager lookup failed.");
			ise.initCause(ne);
			throw ise;
		}

		// A full UID is first cut down to its type prefix, so both "user" and "user;42" find the
		// manager for "user".
		entityTypeID = EntityManager.getEntityTypeID(entityTypeID);
		EntityManager nextManager;
		// The set is a HashSet, so if two managers support the same type ID, the one returned does
		// not follow registration order. When nothing matches, EntityTypeNotFoundException is
		// thrown with the cut-down ID.
		Iterator entityManagerIterator = entityManagers.iterator();
		while (entityManagerIterator.hasNext()) {
			nextManager = (EntityManager)entityManagerIterator.next();
			if (nextManager.isEntityTypeSupported(entityTypeID)) {
				return nextManager;
			}
		}
		throw new EntityTypeNotFoundException(entityTypeID);
	}

	/**
	*
	*	Returns the EntityTypeID as parsed out of the UID.
	* 	@param	uid	The UID from which you would like to extract the entity type ID.
	*/
	public static String getEntityTypeID(String uid) {
		// The string is split at the first delimiter: "a;b;c" gives "a", a string without ";"
		// comes back whole, and ";x" gives the empty string. A null uid throws
		// NullPointerException.
		int indexOfToken = uid.indexOf(EntityManager.UID_TOKEN_DELIMETER);
		if (indexOfToken != -1) {
			return uid.substring(0,indexOfToken);
		} else {
			return uid;
		}
	}

	/**
	*
	*	Returns the implementation specific query manager for executing queries against the specified entity type.
	*	@param entityType The entity type that the query manager is created to run queries against.
	*/
	public abstract EntityQueryManager getQueryManager(EntityType entityType)
			throws EntityTypeNotSupportedException, EntityTypeNotSearchableException;

	/**
	*
	*	Adds the new EntityType to the Map of supported EntityTypes.
	*	Adds the new EntityType's id as a Map element's key to the Map of
	*	supported EntityTypes.  Adds the EntityType object as the element's value
	*	to the Map of supported EntityTypes.
	*	@param typeToAdd The EntityType to be added.
	*/
	void addEntityType(EntityType typeToAdd)
	{
		// The type is registered before the query manager is touched. A failure below therefore
		// leaves it supported but not queriable. Both query manager exceptions are only logged and
		// never reach the caller.
		this.supportedEntityTypes.put(typeToAdd.getID(),typeToAdd);
		if (typeToAdd.isSearchable()) {
			// Add the new Entity Schema to the query manager to it will be queriable.
			try { 
				EntityQueryManager queryManager = this.getQueryManager(typeToAdd);
				queryManager.addEntityType(typeToAdd);
			} catch( EntityTypeNotSearchableException entityTypeNotSearchableException ) {
				LOG.error("Failed to add entity type to query manager",entityTypeNotSearchableException);
			} catch( EntityTypeNotSupportedException entityTypeNotSupportedException ) {
				LOG.error("Failed to add entity type to query manager",entityTypeNotSupportedException);
			}
		}
	}

	/**
	*
	* 	@param entityTypeID The systemwide unique id for the entity type. Will also 
	* 	be generated by the entity manager. Mapped to the entity type's String ID
	*	@throws EntityTypeNotSupportedException This exception is thrown if 
	*	the entity type ID requested has not be added to the Map of supported 
	*	entity type UIDs.
	*/
	public EntityType getEntityType(String entityTypeID) throws EntityTypeNotSupportedException
	{
		// containsKey is checked first, so an unknown ID throws instead of returning null.
		if (!this.isEntityTypeSupported(entityTypeID)) {
			throw new EntityTypeNotSupportedException(entityTypeID);
		}
		return (EntityType)this.supportedEntityTypes.get(entityTypeID);
	}

	/**
	*
	*	Returns true if an EntityType with the entity type UID has been added
	*	to the Map of entity types.
	* 	@param id The UID (String) of an entity type.
	*/
	public boolean isEntityTypeSupported(String id) {
		return this.supportedEntityTypes.containsKey(id);
	}

	/**
	*
	*	Returns an Collection of all of the entity types supported
	*	by the EntityManager. 
	*	@return an Collection containing the EntityType objects for all
	*	 entity types supported by this EntityManager.
	*/
	public Collection getSupportedEntityTypes() {
		// This is a read-only view over the live map, so types added later appear in it. Callers
		// cannot add or remove through it.
		return Collections.unmodifiableCollection(this.supportedEntityTypes.values());
	}

	/**
	*
	*	Returns an Collection of all of the entity type UIDs 
	*	 supported by the EntityManager.
	*	@return an Collection containing String IDs for all
	*	 entity types supported by this EntityManager.
	*/
	public Collection getSupportedUIDTypes() {
		// This is a read-only view of the live key set, with the same rules as
		// getSupportedEntityTypes.
		return Collections.unmodifiableCollection(this.supportedEntityTypes.keySet());
	}

	/**
	*
	* 	Creates an Entity of the specified entity type and assigns the values 
	*	of the entity's properties from the specified initialPropertySettings.  
	*	If no property settings for a property are provided, the property is 
	*	set to its default value.  An UniquePropertyValueConflictException is 
	*	thrown if the Entity has a unique property and the value of the 
	*	property is the same as the value of that property of another Entity.  
	*	If the type of Entity is not supported, an 
	*	EntityTypeNotSupportedException is thrown.  If the type of Entity is not 
	*	able to be created an EntityTypeNotCreatableException is thrown.  If a 
	*	property is not found, a PropertyNotFoundException is thrown.  If a 
	*	required property is set to a null value, a 
	*	PropertyRequiredException is thrown.
	*	@param entityType The type of entity to create.
	*	@param initialPropertySettings A map of EntityPropertyValues by property UID.
	*	@return Returns a new entity of the requested entity type.  Properties 
	*	on the Entity will be set with values defined in initialPropertySettings 
	*	or default values if the property was not found in initialPropertySettings.
	*/
	public abstract Entity createEntity(
		EntityType entityType,
		Map initialPropertySettings
	)throws	EntityTypeNotSupportedException, 
			EntityTypeNotCreatableException, 
			PropertyNotFoundException, 
			PropertyRequiredException,	
			UniquePropertyValueConflictException,
			PropertyDataTypeMismatchException,
			EntityPersistenceException;

	/**
	*
	* 	Creates an Entity with the specified UID and entity type, 
	* 	and assigns the values of the entity's properties from the specified 
	* 	initialPropertySettings.
	* 	<p>This operation is not supported by the EntityManager implementation;
	* 	it always throws an UnsupportedOperationException.
	*	@param entityType	The type of entity to create
	* 	@param entityUID The new entity's UID
	*	@param initialPropertySettings A map of EntityPropertyValues by property UID.
	*	@return Returns a new entity of the requested entity type.
	*/
	protected Entity createEntity(
		EntityType entityType,
		Map initialPropertySettings,
		String entityUID
	)throws	EntityTypeNotSupportedException, 
			EntityTypeNotCreatableException, 
			PropertyNotFoundException, 
			PropertyRequiredException,	
			UniquePropertyValueConflictException,				
			PropertyDataTypeMismatchException,
			EntityPersistenceException,
			UnsupportedOperationException
	{

		// Managers that create entities with a UID chosen by the caller must override this.
		throw new UnsupportedOperationException("Operation not supported by this entity manager");
	}

	/**
	*
	*	Returns true if the entity synchronizer through which this entity manager 
	*	pulls data is capable of being synced.
	* 	<p>This implementation always returns false.
	*/
	public boolean canSync(EntityType entityType)
		throws EntityTypeNotSupportedException
	{ 
		// A false answer lets callers skip syncing. The other sync methods here throw
		// UnsupportedOperationException whatever entityType is.
		return false; 
	}

	/**
	*
	*	Syncs all Entities of the specified entity type cached by the 
	*	entity manager.
	* 	<p>This operation is not supported by the EntityManager implementation.
	*	@throws EntityTypeNotSupportedException
	*	@throws EntityPersistenceException
	*	@throws UnsupportedOperationException
	*/
	public void sync(EntityType entityType)
		throws EntityTypeNotSupportedException, EntityPersistenceException, UnsupportedOperationException
	{ 
		throw new UnsupportedOperationException("sync operation not supported by this entity manager"); 
	}

	/**
	*
	*	Returns true if the Entities and Entity relationships of the specified 
	*	entity type are currently being synced.
	* 	<p>This operation is not supported by the EntityManager implementation.
	*	@throws EntityTypeNotSupportedException
	*	@throws UnsupportedOperationException
	*/
	public boolean isSyncing(EntityType entityType)
		throws EntityTypeNotSupportedException, UnsupportedOperationException
	{ 
		throw new UnsupportedOperationException("isSyncing operation not supported by this entity manager"); 
	}

	/**
	*
	*	Returns the time the last sync of Entities and Entity relationships 
	*	of the specified type was started.
	* 	<p>This operation is not supported by the EntityManager implementation.
	*	@throws EntityTypeNotSupportedException
	*	@throws UnsupportedOperationException
	*/
	public Date getLastSyncStartTime(EntityType entityType)
		throws EntityTypeNotSupportedException, UnsupportedOperationException
	{
		throw new UnsupportedOperationException("getLastSyncStartTime operation not supported by this entity manager"); 
	}

	/**
	*
	*	Returns the time the last sync of Entities and Entity relationships 
	*	of the specified type was completed.
	* 	<p>This operation is not supported by the EntityManager implementation.
	*	@throws EntityTypeNotSupportedException
	*/
	public Date getLastSyncCompleteTime(EntityType entityType)
		throws EntityTypeNotSupportedException
	{
		throw new UnsupportedOperationException("getLastSyncCompleteTime operation not supported by this entity manager"); 
	}

	/**
	*
	*	Finds an Entity of the given entity type by the value of one of its properties.
	*	@param entityType The Entity's entity type.
	*	@param propertyID The ID of the property to match.
	*	@param propertyValue The value of the property to match.
	*	@return The Entity having the requested property value.
	*	@throws EntityNotFoundException This exception is thrown if no 
	*	matching Entity is found.
	*/
	public abstract Entity getEntity(
		EntityType entityType,
		String propertyID, 
		Object propertyValue
	)throws	EntityNotFoundException, 
			PropertyNotFoundException, 
			EntityTypeNotSupportedException,				
			PropertyNotUniqueException,
			PropertyNotSearchableException,
			EntityTypeNotSearchableException,
			EntityPersistenceException,
			PropertyDataTypeMismatchException;

	/**
	*
	* 	Returns true if an Entity of the given entity type has the given property value.
	*	@param entityType The Entity's entity type.
	*	@param propertyID The ID of the property to match.
	*	@param propertyValue The value of the property to match.
	*/
	public abstract boolean entityExists(
		EntityType entityType,
		String propertyID, 
		Object propertyValue
	)throws	PropertyNotFoundException, 
			EntityTypeNotSupportedException,				
			PropertyNotUniqueException,
			PropertyNotSearchableException,
			EntityTypeNotSearchableException,
			EntityPersistenceException,
			PropertyDataTypeMismatchException;	

	/**
	*	Sorting by multiple sort specifications is not supported;
	*	this method always throws an UnsupportedOperationException.
	*	@param sortSpecifications	Not used
	*	@param filters				Not used
	*	@param rowsPerPage			Not used
	*/
	public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage)
	{
		throw new UnsupportedOperationException("The Entity system doesn't supported multiple sorting parameters");
	}

	/**
	* Runs the actual query that generates the entity list
	*
	*/
	public PagedIterator getList(String fieldToSortBy, boolean sortAscending, Collection Filters, int rowsPerPage)
		throws ListGeneratorException
	{
		// The raw results are paged with the same rowsPerPage given to the query. A
		// ListGeneratorException from getListRawResults passes through unchanged.
		FilteredEntityQueryResults filteredList = getListRawResults(fieldToSortBy, sortAscending, Filters, rowsPerPage);
		return new CollectionPagedIterator(filteredList, rowsPerPage);
	}

	/**
	 * Subclasses run the actual query here and return the unpaged results that getList wraps.
	 */
	public abstract FilteredEntityQueryResults getListRawResults(String fieldToSortBy, boolean sortAscending, Collection Filters, int rowsPerPage)
		throws ListGeneratorException;

	/**
	 * The checked ClassNotFoundException becomes a NoClassDefFoundError, so this can be called
	 * from static field initializers, which cannot throw checked exceptions.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch( ClassNotFoundException cnfexc ) { throw new NoClassDefFoundError( cnfexc.getMessage() ); }
	}

	/**
	* Initializes the entity management system.
	*/
	public static class EntityManagementCore
	{
		/**
		 * This must be set through setPortalSystem before init. Otherwise init boots with null.
		 */
		private PortalSystem portalSystem;

		/**
		 * Boots entity management from its descriptor file. Failures to read or parse the file are
		 * both rethrown as EntityManagementException with the original exception as cause.
		 */
		public void init()
			throws EntityManagementException
		{
			EntityManagementBootstrap entityManagementBootstrap = new EntityManagementBootstrap();
			try
			{
				entityManagementBootstrap.bootEntityManagement(portalSystem);
				// The returned instance is not kept. This call only runs after
				// bootEntityManagement has returned without an exception.
				com.ixrotia.user.internal.EntityUIDManager
					.getInstance();

				LOG.info("Entity Management System initialized.");

			} catch( java.io.IOException ie ) {
				EntityManagementException portalSystemInitializationException = new EntityManagementException("Error reading entity management descriptor file");
				portalSystemInitializationException.initCause(ie);
				throw portalSystemInitializationException;
			} catch( org.xml.sax.SAXException se ) {
				StringBuffer SAXExceptionMessage = new StringBuffer();
				SAXExceptionMessage.append("Error parsing entity management descriptor file.\n");
				// Only SAXParseException carries a file location, so line and column numbers are
				// added just for it.
				if (se instanceof org.xml.sax.SAXParseException)
				{
					SAXExceptionMessage.append("Problem occured at the following file location:");
					SAXExceptionMessage.append("\nColumn number: ");
					SAXExceptionMessage.append(((org.xml.sax.SAXParseException)se).getColumnNumber());
					SAXExceptionMessage.append("\nLine number: ");
					SAXExceptionMessage.append(((org.xml.sax.SAXParseException)se).getLineNumber());
				}
				// A SAXException may wrap another exception. Its text and full stack trace are
				// copied into the message, because only the SAXException itself is set as cause.
				Exception embeddedException = se.getException();
				if (embeddedException != null)
				{
					SAXExceptionMessage.append("\n\nThe following embedded exception was found ");
					SAXExceptionMessage.append("in the previous SAXException.\n");
					SAXExceptionMessage.append(embeddedException.toString());
					StringWriter exceptionWriter = new StringWriter();
					embeddedException.printStackTrace(new PrintWriter(exceptionWriter));
					SAXExceptionMessage.append(exceptionWriter.toString());
				}
				EntityManagementException portalSystemInitializationException = new EntityManagementException(SAXExceptionMessage.toString());
				portalSystemInitializationException.initCause(se);
				throw portalSystemInitializationException;
			}

		}

		public void setPortalSystem( PortalSystem portalSystem ) {
			this.portalSystem = portalSystem;
		}
	}

	static {
		// The set is created during class initialization, before any constructor can run, because
		// every constructor adds to it. It is shared by all managers.
		entityManagers = new HashSet();
	}
}
