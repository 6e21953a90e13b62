package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.common.ReflectionUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.PropertyNotUniqueException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * All legacy user management entities have an ID and an
 * entity type.  In order to keep the legacy implementation different
 * from the vignette implementation, an abstract legacy entity has been created.
 * Any method which is to be used only by the legacy implementation should
 * be donated to this class.
 */
abstract public class LegacyUMEntity implements ChildEntity,Serializable{

	private static final LogWrapper LOG = new LogWrapper(LegacyUMEntity.class,"com.ixrotia.entity.implementations.usermanagement.legacy");

	/**
	 * Not serialized; getEntityType rebuilds it from entityTypeID after readObject.
	 */
	private transient EntityType entityType;

	private String entityTypeID;

	private static final long serialVersionUID = 4603724472367878722L;

	/**
	 * Constructs a LegacyUMEntity.  This constructor
	 * is put here for serialization purpose only.  All
	 * user management entities must be serializable.
	 */
	public LegacyUMEntity(){
	}


	/**
	 * Constructs a LegacyUMEntity.  This constructor
	 * can only be called from implementation subclasses.
	 */
	protected LegacyUMEntity(EntityType entityType){
		// Only the no-arg constructor may leave entityType null; subclasses must supply it here.
		super();
		if (entityType == null){
			throw new NullPointerException("LegacyUMEntity Constructor: entityType is null.");
		}
		this.entityType = entityType;
	}

	/**********************************************
	 * public implementations of defined methods
	 *********************************************/
	/**
	 * Returns the entity type for the given entity instance.
	 */
	public EntityType getEntityType(){
		// entityType is transient, so after deserialization it is null and is looked up again from
		// entityTypeID, which writeObject saved. An instance built with the no-arg constructor and
		// never deserialized has neither value set.
		if (entityType == null){
			EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
			this.entityType= entityManager.getEntityType(entityTypeID);
		}
		return entityType;
	}

	/**
	 * The UID type is the entity type ID.
	 */
	public String getUIDType(){
		return getEntityType().getID();
	}
	
	/***********************************************
	 * protected implementations of defined methods
	 ***********************************************/

	/**
	 * Verifies that a new value attempted to be set as a property value
	 * is valid.  To be valid,
	 * <ul>
	 * <li> The property ID must be valid for the given entity type.
	 * <li> The data type of the value must match the data type of the entity property.
	 * <li> If the value is null, then the property cannot be required.
	 * <li> If the property is unique, then there cannot already be another
	 * entity of the same entity type with the same unique property value.
	 * </ul>
	 */
	protected void verifyInputForSetProperty(String propertyID,Object value) throws PropertyNotFoundException,UniquePropertyValueConflictException,PropertyDataTypeMismatchException,PropertyRequiredException,EntityPersistenceException{

		EntityProperty propertyToSet = getEntityType().getProperty(propertyID);

		// A null value is checked only against the required flag. The type and uniqueness checks
		// apply only to non-null values.
		if (value == null){
			if (propertyToSet.isRequired() == true){
				throw new PropertyRequiredException(getEntityType().getID(),propertyToSet.getID());
			}
		}
		else {
			Class valueDataType = propertyToSet.getDataType();
			if (valueDataType.isInstance(value) == false){
				throw new PropertyDataTypeMismatchException(propertyToSet.getID(),propertyToSet.getDataType(),value.getClass());
			}
			// If the type or property cannot be searched, uniqueness cannot be checked. The value
			// is then accepted with only a warning, so duplicates are possible.
			try {
				// The query runs only for unique properties, because the && stops when isUnique is
				// false.
				if ((propertyToSet.isUnique()) && (entityAlreadyExistsWithPropertyValue(propertyToSet,value))){
					throw new UniquePropertyValueConflictException(getEntityType().getID(), propertyToSet.getID(), value);
				}
			}
			catch (PropertyNotSearchableException exception){
				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("Unable to check for existing entity with unique property value.");
				errorMessage.append("  The property, ");
				errorMessage.append(propertyToSet.getID());
				errorMessage.append(", is not searchable.");
				errorMessage.append("Two entities with the same unique property value may exist.");
				LOG.warning(errorMessage.toString());
			} catch (EntityTypeNotSearchableException exception){
				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("Unable to check for existing entity with unique property value.");
				errorMessage.append("  The entity type, ");
				errorMessage.append(getEntityType().getID());
				errorMessage.append(", is not searchable.");
				errorMessage.append("Two entities with the same unique property value may exist.");
				LOG.warning(errorMessage.toString());
			}
		}
	}

	/**
	 * Returns <code>true</code> if the given ParentEntity
	 * be added to this entity;  <code>false</code> otherwise.
	 */
	public boolean canAddParent(ParentEntity parentEntity){
		boolean result = false;
		try {
			// A relation that is not allowed between the two types gives false instead of an
			// exception.
			EntityRelation parentRelation = getEntityType().getValidParentRelation(parentEntity.getEntityType());
			result = parentRelation.canAdd();
		}
		catch (IllegalEntityRelationshipException exception){
			result = false;
		}
		return result;
	}

	/**
	 * Returns <code>true</code> if the given ParentEntity
	 * be removed from this entity;  <code>false</code> otherwise.
	 */
	public boolean canRemoveParent(ParentEntity parentEntity){
		boolean result = false;
		try {
			EntityRelation parentRelation = getEntityType().getValidParentRelation(parentEntity.getEntityType());
			result = parentRelation.canRemove();
		}
		catch (IllegalEntityRelationshipException exception){
			result = false;
		}
		return result;
	}


	/**
	 * Takes a store to put the mapping from property ID to get/set method
	 * object.  
	 * Method parameters is an array of Classes that represent
	 * the methods formal parameters.
	 * 
	 * This mapping will be used to generically call getProperty()
	 * and setProperty().
	 */
	static protected void addPropertyToLegacyMethodMapping(Map mappingStore,String propertyID,Class legacyClass,String legacyMethodName,Class[] methodParameters) throws NoSuchMethodException{
		Method mappedMethod = ReflectionUtils.getMethod(legacyClass,legacyMethodName,methodParameters);
		// A later mapping for the same property ID replaces the earlier method.
		mappingStore.put(propertyID,mappedMethod);
	}

	/**
	 * Code common to invoking legacy get/set methods for legacy users and legacy
	 * groups.
	 */
	protected Object invokeLegacyGetOrSetMethod(Object legacyInstance,Method methodToInvoke,Object[] arguments){
		// Invocation failures are logged, not rethrown. The caller then receives null, the same as
		// a getter that returns null or a void setter.
		Object returnValue = null;
		try {
			returnValue = methodToInvoke.invoke(legacyInstance,arguments);
		}
		catch (IllegalAccessException exception){
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("Error accessing property value for entity of entity type, ");
			exceptionMessage.append(getEntityType().getID());
			exceptionMessage.append(".  The method, ");
			exceptionMessage.append(methodToInvoke.getName());
			exceptionMessage.append("could not be invoked because ");
			exceptionMessage.append("the method is not accessible from package, ");
			exceptionMessage.append(getClass().getPackage().getName());
			exceptionMessage.append(".");
			LOG.error(exceptionMessage.toString(),exception);
		}
		catch (InvocationTargetException exception){
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("Error accessing property value for entity of entity type, ");
			exceptionMessage.append(getEntityType().getID());
			exceptionMessage.append(".  The method, ");
			exceptionMessage.append(methodToInvoke.getName());			
			exceptionMessage.append(", threw an exception. ");
			Throwable nestedThrowable = exception.getTargetException();
			if (nestedThrowable != null){
				exceptionMessage.append("The stack trace of this exception is printed below.");
			}
			LOG.error(exceptionMessage.toString(),exception);
			if (nestedThrowable != null){
				LOG.error(nestedThrowable);
			}
		}
		return returnValue;
	}

	/**********************************************
	 * private implementations of defined methods
	 *********************************************/
	/**
	 * Returns true if there already exists an entity with the given
	 * property value except for this existing entity (if this entity exists in
	 * the datastore.)
	 */
	private boolean entityAlreadyExistsWithPropertyValue(EntityProperty propertyToTest,Object valueToTest) throws EntityTypeNotSearchableException,PropertyNotSearchableException,PropertyDataTypeMismatchException,PropertyNotFoundException,EntityPersistenceException{

		boolean result = false;
		EntityQueryResults entityIterator = null;

		//Call query manager to find existing entity
		try {
			EntityManager legacyEntityManager = EntityManager.getEntityManager(getEntityType().getID());
			EntityQueryManager legacyEntityQueryManager = legacyEntityManager.getQueryManager(getEntityType());
			entityIterator = legacyEntityQueryManager.getEntities(getEntityType(), propertyToTest.getID(),valueToTest);

			//Iterate through results to verify that none of the returned results
			//match this entity
			while ((entityIterator.hasNext() == true) && (result == false)){
				Entity nextEntity = (Entity) entityIterator.next();
				//if this entity is not the returned entity, then there
				//is already an entity with the given value
				if (nextEntity.equals(this) == false){
					result = true;
				}
			}
		}
		catch (EntityTypeNotFoundException exception){
			LOG.error("Could not find EntityManager for entity type: " + getEntityType().getID(), exception);
			return result;
		}
		catch (EntityTypeNotSupportedException exception){
			LOG.error("Query manager did not support entity type: " + getEntityType().getID(), exception);
			return result;
		} 
		finally{
			if (entityIterator != null){
				entityIterator.close();
			}
		}
		return result;
	}

	/**
	 * Get an entity by unique property
	 * @param entityType the entity type of the entity to fetch
	 * @param propertyID the unique property to search by
	 * @param value the value of the unique property
	 */
	protected Entity getEntityByUniqueProperty(
			EntityType entityType, String propertyID,
			Object value) throws EntityTypeNotFoundException, EntityPersistenceException, EntityNotFoundException, PropertyNotUniqueException, EntityTypeNotSupportedException, PropertyNotSearchableException,
			PropertyNotFoundException, EntityTypeNotSearchableException,
			PropertyDataTypeMismatchException {
		EntityManager legacyEntityManager = EntityManager.getEntityManager(entityType.getID());
		return legacyEntityManager.getEntity(entityType, propertyID, value);
	}
 
	/***************************************
	 * Defined object methods
	 **************************************/
	public boolean equals(Object objectToTest){
		
		if(objectToTest==this){
			return true;
		} 
		// Entity types are compared by reference, not with equals. Two entities are equal only
		// when both share the same EntityType instance and have equal UIDs.
		if(objectToTest==null||!(objectToTest instanceof Entity)||((Entity)objectToTest).getEntityType()!=getEntityType()){
			return false;
		}

		String objectToTestUID=((UniquelyIdentifiable)objectToTest).getUID();
		return objectToTestUID.equals(getUID());
				
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {

		// Matches equals: equal entities have equal UIDs and so equal hash codes.
		return getUID().hashCode();
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
	// defaultWriteObject runs before entityTypeID is filled in, so on first serialization the
	// default field can hold null. The explicit write after it carries the real ID, and readObject
	// must read the values back in this same order.
	out.defaultWriteObject();
	if (entityTypeID == null){
	    entityTypeID = getEntityType().getID();
	}
	out.writeObject(entityTypeID);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	entityTypeID = (String) in.readObject();
    }

}
