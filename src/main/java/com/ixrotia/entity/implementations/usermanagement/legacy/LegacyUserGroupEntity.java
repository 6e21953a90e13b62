/*
 * Presents a legacy user group object as a parent-and-child entity, an authorization principal and
 * a permissionable element, translating each entity call into calls on the wrapped group. Property
 * reads and writes go through two static maps, filled once at class load by reflection, that pair
 * each property ID with a getter or setter on the legacy group class. Parent and child queries
 * read the group's stored integer IDs and resolve each one through the EntityManager of the
 * requested entity type, matching on the "id" property. Standard user children (type
 * "epi:user.standard") are written and checked through the group's own user-membership calls,
 * while group children are handled by calling the child's addParent or removeParent. Principal
 * queries are built from getParents and getChildren, and configuration errors during lookups are
 * logged and produce empty sets or false rather than exceptions.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.PropertyNotUniqueException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.generic.GenericUserGroup;
import com.ixrotia.users.system.SystemUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class masks a legacy user group as an entity.  It wraps an existing
 * Vignette user group object and exposes it in terms of the Entity Framework.
 */
public abstract class LegacyUserGroupEntity extends LegacyUMEntity implements ParentEntity, Principal, Permissionable, ShareableRepositoryElement {
  
  /**
   * Logger shared by all instances; the parent and child lookup paths, the static initializer and
   * getAuthorizationSpace write their recovered errors here.
   */
  private static final LogWrapper LOG = new LogWrapper( LegacyUserGroupEntity.class, "com.ixrotia.entity.implementations.usermanagement.legacy" );
  
  private static final long serialVersionUID = -5667527061328002503L;
  
  /**
   * The name of the legacy user group class that we will attempt to reflect upon.
   */
  private static final String USER_GROUP_CLASS_NAME = "com.ixrotia.users.generic.GenericUserGroup";

  /**
   * The id of the user group property as defined in the UM descriptor file
   * and as reflected-upon in the legacy user group class.
   */
  private static final String ID_PROPERTY_ID = "id";
  /**
   * Name of the no-argument getter and the single-int setter that the static initializer looks up
   * for the "id" property.
   */
  private static final String GET_ID_LEGACY_METHOD_NAME = "getID";
  private static final String SET_ID_LEGACY_METHOD_NAME = "setID";

  /**
   * The uid of the user group property as defined in the UM descriptor file
   * and as reflected-upon in the legacy user group class.
   */
  private static final String UID_PROPERTY_ID = "uid";
  /**
   * Getter and setter names resolved for the "uid" property; the setter is looked up with one
   * String parameter.
   */
  private static final String GET_UID_LEGACY_METHOD_NAME = "getUniqueID";
  private static final String SET_UID_LEGACY_METHOD_NAME = "setUniqueID";

  /**
   * The title of the user group property as defined in the UM descriptor file
   * and as reflected-upon in the legacy user group class.
   */
  private static final String TITLE_PROPERTY_ID = "title";
  /**
   * The "title" property is read and written through the legacy group's name accessors, so titles
   * and legacy names are one and the same value.
   */
  private static final String GET_TITLE_LEGACY_METHOD_NAME = "getName";
  private static final String SET_TITLE_LEGACY_METHOD_NAME = "setName";

  /**
   * The description of the user group property as defined in the UM descriptor file
   * and as reflected-upon in the legacy user group class.
   */
  private static final String DESCRIPTION_PROPERTY_ID = "description";
  /**
   * Getter and setter names resolved for the "description" property, the setter taking one String.
   */
  private static final String GET_DESCRIPTION_LEGACY_METHOD_NAME = "getDescription";
  private static final String SET_DESCRIPTION_LEGACY_METHOD_NAME = "setDescription";

  /**
   * The created_date of the user group property as defined in the UM descriptor file
   * and as reflected-upon in the legacy user group class.
   */
  private static final String CREATED_DATE_PROPERTY_ID = "created_date";
  /**
   * Getter and setter names resolved for the "created_date" property, the setter taking one
   * java.util.Date.
   */
  private static final String GET_CREATED_DATE_LEGACY_METHOD_NAME = "getCreatedDate";
  private static final String SET_CREATED_DATE_LEGACY_METHOD_NAME = "setCreatedDate";

  /**
   * The wrapped legacy group that every property read, property write, membership change and save
   * is delegated to; the constructor guarantees it is non-null.
   */
  protected UserGroup legacyUserGroup;
  /**
   * Maps canonical property ID to the reflected setter on the legacy group class; static, so all
   * instances share it, and it is filled only by the static initializer.
   */
  protected static final Map propertiesToLegacySetMethods = new HashMap();
  /**
   * Maps canonical property ID to the reflected no-argument getter; shared by all instances in the
   * same way as the setter map.
   */
  protected static final Map propertiesToLegacyGetMethods = new HashMap();

  private LegacyUserGroupEntity() throws PropertyNotFoundException,
      UniquePropertyValueConflictException, PropertyDataTypeMismatchException,
      PropertyRequiredException, EntityPersistenceException {

    this(null, null, null);

  }

  /**
   * Applies any initial property values after the legacy group is attached; a failure on any entry
   * propagates out of the constructor, so no instance is returned with a partial set of initial
   * values.
   */
  protected LegacyUserGroupEntity(EntityType entityType, UserGroup legacyUserGroup, Map initialPropertySettings) throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {

    // The entity type is handed to the superclass first, because setPropertyImpl below reads it
    // back through getEntityType to resolve property IDs.
    super(entityType);
    // The null check must precede the loop, since every property write is a reflective call on
    // this object.
    if (legacyUserGroup==null) {
      throw new NullPointerException("LegacyUserGroup instance cannot be null");
    }
    this.legacyUserGroup = legacyUserGroup;
    
    // A null map means the group is wrapped with its current values unchanged.
    if (initialPropertySettings!=null) {
      String propertyID;
      Object propertyValue;
      
      Iterator initialPropertySettingsIterator = initialPropertySettings.keySet().iterator();
      while (initialPropertySettingsIterator.hasNext()) {
        
        propertyID = (String)initialPropertySettingsIterator.next();
        propertyValue = initialPropertySettings.get(propertyID);
        // Goes through setPropertyImpl rather than setProperty, so initial values skip the
        // editability check and can populate properties that callers may not later change, such as
        // created_date when it is not editable.
        setPropertyImpl(propertyID, propertyValue);
        
      }
    }
    
  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#setProperty(java.lang.String, java.lang.Object)
   */
  public void setProperty(String propertyID, Object value) throws PropertyNotFoundException, PropertyNotEditableException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {
    
    // Editability is checked before any validation or reflective call, so a read-only property
    // fails with PropertyNotEditableException and the legacy group is left untouched.
    if (!super.getEntityType().getProperty(propertyID).isEditable()) {
      throw new PropertyNotEditableException(super.getEntityType().getID(), propertyID);
    }
    
    // Validation, ID resolution and the reflective write are shared with the constructor through
    // this method.
    setPropertyImpl(propertyID, value);

  }
  
  /**
   * Runs the inherited input verification, replaces the given ID with the ID the entity type
   * reports, looks up the setter under that ID and invokes it with the value as its only argument;
   * the value's runtime type must suit the setter's parameter (Integer for "id", String for "uid",
   * "title" and "description", Date for "created_date").
   */
  private void setPropertyImpl(String propertyID, Object value) throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {
    
    verifyInputForSetProperty(propertyID, value);
    
    // we've already verified this property is in the default property configuration,
    // so null should never come back
    propertyID = getEntityType().getProperty(propertyID).getID();
    
    // get the reflected-upon method associated with this property 
    Method methodToInvoke = (Method)propertiesToLegacySetMethods.get(propertyID);
    
    // invoke the associated method on the legacy user group object
    Object[] arguments = {value};
    // Because the map holds a Method, the write reaches the legacy object only through the
    // superclass helper; the change is not persisted until save is called.
    super.invokeLegacyGetOrSetMethod(legacyUserGroup, methodToInvoke, arguments);

  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#getProperty(java.lang.String)
   */
  public Object getProperty(String propertyID) throws PropertyNotFoundException {

    // Unlike setProperty, reading checks only that the property exists, so non-editable properties
    // such as "id" can always be read.
    EntityType entityType = super.getEntityType();
    if (!entityType.containsProperty(propertyID)) {
      throw new PropertyNotFoundException(super.getEntityType().getID(), propertyID);
    }
    
    // The ID the entity type reports is the form used as a key in the getter map, so the lookup
    // below is made with it rather than with the caller's string.
    propertyID = entityType.getProperty(propertyID).getID();
    
    // get the reflected-upon method associated with this property
    Method methodToInvoke = (Method)propertiesToLegacyGetMethods.get(propertyID);
    
    // invoke the associated method on the legacy user group object
    Object[] arguments = new Object[0];
    // Invokes the mapped getter with an empty argument array and returns whatever the legacy
    // object returns, for example the Integer group ID for "id".
    return super.invokeLegacyGetOrSetMethod(legacyUserGroup, methodToInvoke, arguments);
    
  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.ChildEntity#addParent(com.ixrotia.entity.ParentEntity)
   */
  public void addParent(ParentEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException {
    
    // Uses the inherited relationship check, not the cycle-aware override in this class; the cycle
    // test follows separately so it can fail with a persistence exception rather than a
    // relationship exception.
    if (!super.canAddParent(entityToAdd)) {
      throw new IllegalEntityRelationshipException(entityToAdd.getEntityType(), super.getEntityType());
    }
    
    // determine if this relationship would be cyclical.  if so, throw EPE.
    if (isEntityRelationshipCyclical(entityToAdd, this)) {
      throw new EntityPersistenceException("Relationship would be cyclical.  Can't add.");
    }
    
    // do not invoke the legacy api if the relationship already exists
    if (!hasParent(entityToAdd, false)) {
      // Only a direct (non-recursive) parent link is checked, so a group that is already an
      // indirect descendant of the new parent can still be linked to it directly.
      addParentImpl(entityToAdd);
    }
    
  }
  
  /**
   * Subclasses perform the actual legacy write for a new parent; it is called only after the
   * relationship, cycle and duplicate checks in addParent have passed.
   */
  protected abstract void addParentImpl(ParentEntity parentToAdd) throws EntityPersistenceException;

  /* (non-Javadoc)
   * @see com.ixrotia.entity.ChildEntity#removeParent(com.ixrotia.entity.ParentEntity)
   */
  public void removeParent(ParentEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException {
    
    // Uses the inherited removal check; no membership test is made, so removing a parent that is
    // not linked is passed straight to removeParentImpl.
    if (!canRemoveParent(entityToRemove)) {
      throw new IllegalEntityRelationshipException(entityToRemove.getEntityType(), super.getEntityType());
    }
    
    removeParentImpl(entityToRemove);
    
  }
  
  /**
   * Subclasses perform the legacy write that drops a parent link after addParent's counterpart
   * check in removeParent has passed.
   */
  protected abstract void removeParentImpl(ParentEntity parentToRemove) throws EntityPersistenceException;

  /* (non-Javadoc)
   * @see com.ixrotia.entity.ChildEntity#getParents(com.ixrotia.entity.EntityType, boolean)
   */
  public Set getParents(EntityType entityType, boolean recursive) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException {
  	
  	// An invalid parent type is rejected with an exception here, whereas hasParent answers false
  	// for the same case.
  	if (!super.getEntityType().isParentValid(entityType)) {
  		throw new IllegalEntityRelationshipException(entityType, super.getEntityType());
  	}
  	
    // Parent lookups query the parent type's entity manager by property, so the type must be
    // searchable.
    if (!entityType.isSearchable()) {
      throw new EntityTypeNotSearchableException(entityType);
    }

  	Set parentsToReturn;
  	
  	// Configuration problems raised while resolving parents are turned into an empty result; only
  	// persistence failures reach the caller.
  	try {
  		
  		parentsToReturn = getParentsImpl(entityType, recursive);
  	
  	} catch (EntityPersistenceException epe) {
  		
  		// EntityPersistenceException is rethrown unchanged so it is not logged and turned into an
  		// empty set by the broader handler below.
  		throw epe;
  	
  	} catch (EntityManagementException eme) {
  		
  		// configuration errors should not halt the system, so log the error
  		// and return an empty set
  		StringBuffer errorMessage = new StringBuffer();
  		errorMessage.append("An error occurred while getting the parents of user group with UID, ");
  		errorMessage.append(getUID());
  		errorMessage.append(".  This may be due to an unsupported configuration.");
  		LOG.error(errorMessage.toString(), eme);
  		// An empty set, not null, is returned, so callers such as getParentPrincipals can add to
  		// the result directly.
  		parentsToReturn = new HashSet();
	  
  	}
  	
  	return parentsToReturn;
  	
  }
  
  /**
   * Resolves each stored parent ID to an entity of the given type and, when recursive, adds each
   * parent's own parents of that type; the HashSet merges duplicates, so with stored parents {5,
   * 9} where 9 has parent 12, the recursive result is groups 5, 9 and 12.
   */
  private Set getParentsImpl(EntityType entityType, boolean recursive) throws EntityTypeNotFoundException,
                                                                              EntityTypeNotSearchableException, 
                                                                              PropertyNotUniqueException, 
                                                                              PropertyNotFoundException,
                                                                              EntityNotFoundException,
                                                                              PropertyDataTypeMismatchException,
                                                                              EntityTypeNotSupportedException, 
                                                                              EntityPersistenceException,
                                                                              IllegalEntityRelationshipException, 
                                                                              PropertyNotSearchableException {


    Set parentsToReturn = new HashSet();

    // The entity manager is chosen by the requested parent type's ID, so parents are always
    // resolved as entities of that type.
    EntityManager legacyEntityManager = EntityManager.getEntityManager(entityType.getID());

    // get the list of parent ids from the legacy user group, then attempt to
    // resolve each parent id (which is stored in the legacy system by its "id"
    // property) to an entity instance by querying using the entity manager
    // associated with the parent entity type
    Iterator parentIDIterator = legacyUserGroup.getParentGroupIDs().iterator();
    // Each element of getParentGroupIDs is cast to Integer, so the legacy set must hold Integer
    // IDs.
    while (parentIDIterator.hasNext()) {
      Integer nextParentID = (Integer)parentIDIterator.next();
      try {
        // Lookup is by the parent's "id" property, which is the value the legacy group stores in
        // its parent ID list.
        Entity parentEntity = legacyEntityManager.getEntity(entityType, ID_PROPERTY_ID, nextParentID);
        parentsToReturn.add(parentEntity);
        // Recursion goes through the parent's public getParents, so each ancestor applies its own
        // validation and error handling at every level.
        if (recursive && parentEntity instanceof ChildEntity) {
          Set recursiveParentsToAdd = ((ChildEntity)parentEntity).getParents(entityType, true);
          parentsToReturn.addAll(recursiveParentsToAdd);
        }
      } catch (EntityNotFoundException enfe) {
        // The message is built only when debug logging is enabled, but it is written at error
        // level.
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("An error occurred while getting the parents of user group with UID, ");
          errorMessage.append(getUID());
          errorMessage.append(".  This is most likely due to a stale group membership cache in the ");
          errorMessage.append("legacy user group object and should not affect normal operation.");
          errorMessage.append("  An attempt will be made to refresh the user group's cache to ");
          errorMessage.append("resolve the error.");
          LOG.error(errorMessage.toString(), enfe);
        }
        // Only GenericUserGroup offers a reload; other legacy group types keep their ID list
        // unchanged, and the missing parent is simply left out of this result.
        if (legacyUserGroup instanceof GenericUserGroup) {
          ((GenericUserGroup)legacyUserGroup).reloadParentIDs();
        }
      }
    }
    
    // Returns a new mutable HashSet for each call.
    return parentsToReturn;
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.ChildEntity#hasParent(com.ixrotia.entity.ParentEntity, boolean)
   */
  public boolean hasParent(ParentEntity entity, boolean recursive) throws EntityPersistenceException {
    
    // An invalid parent type yields false rather than an exception, which lets
    // isEntityRelationshipCyclical and addParent call this with any parent.
    if (!super.getEntityType().isParentValid(entity.getEntityType())) {
      return false;
    }
    
    return hasParentImpl(entity, recursive);
    
  }
  
  /**
   * Compares the candidate's "id" property with the legacy group's stored parent IDs, falling back
   * to a search up the ancestry only when recursive is set and there is at least one direct
   * parent.
   */
  private boolean hasParentImpl(ParentEntity entity, boolean recursive) throws EntityPersistenceException {

  	boolean result = false;
  	
  	try {

      // The cast requires the candidate's "id" property to be an Integer, matching the element
      // type of the legacy parent ID set.
      Integer parentID = (Integer)entity.getProperty(ID_PROPERTY_ID);
      Set immediateParentIDs = legacyUserGroup.getParentGroupIDs();
      // A direct match ends the check without any entity lookups.
      if (immediateParentIDs.contains(parentID)) {
        result = true;
      } else if (recursive && !immediateParentIDs.isEmpty()) {
        // search each parent group for the entity we're looking for.  if any of the
        // parents have the required ancestor, return true
        result = hasAncestor(immediateParentIDs, entity);
      }
	    
	  } catch (EntityPersistenceException epe) {
	  	
  		throw epe;
  		
	  } catch (EntityManagementException eme) {
	  	
	  	// configuration errors should not halt the system, so log the error
	  	// and report that no parent was found
		LOG.error("Error checking for parent. Possible configuration error.", eme);
	    
	  }
  	  	
  	// Stays false when a configuration error was logged above.
  	return result;
    
  }
  
  /**
   * For each stored parent ID, resolves that parent with the entity manager of the target's own
   * type and asks it whether the target is one of its ancestors; for example with parents {5, 9}
   * and target 12, group 5 answers false, group 9 finds 12 among its parents and the result is
   * true.
   */
  private boolean hasAncestor(Set immediateParentIDs, ParentEntity parentToFind) throws EntityPersistenceException, EntityTypeNotSearchableException, PropertyDataTypeMismatchException, EntityNotFoundException, PropertyNotUniqueException, PropertyNotSearchableException, PropertyNotFoundException, EntityTypeNotFoundException, EntityTypeNotSupportedException {
    
    boolean result = false;
    
    Iterator parentIDIterator = immediateParentIDs.iterator();
    while (parentIDIterator.hasNext()) {
      
      Integer nextParentID = (Integer)parentIDIterator.next();

      // resolve the parent id to an entity instance
      EntityType parentEntityType = parentToFind.getEntityType();
      // The manager is fetched again on each pass, always for the target's type, so every parent
      // is resolved as that type.
      EntityManager legacyEntityManager = EntityManager.getEntityManager(parentEntityType.getID());
      Entity parentEntity = legacyEntityManager.getEntity(parentEntityType, ID_PROPERTY_ID, nextParentID);
      
      // recursively check this parent's parents.  if we initially found one parent
      // that has the required ancestor that will cause this method to return true.
      if (parentEntity instanceof ChildEntity) {
        // Calls the parent's public hasParent with recursive set, so the search climbs one level
        // per call until a group lists the target directly or has no parents; every parent is
        // still visited after a match, but result never returns to false.
        if (((ChildEntity)parentEntity).hasParent(parentToFind, true)) {
          // return true if we find one immediate parent who has the required ancestor
          result = true;
        }
      }
      
    }
    
    // An EntityNotFoundException from any lookup is not caught here and reaches hasParentImpl,
    // which logs it and reports false.
    return result;
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#canAddParent(com.ixrotia.entity.ParentEntity)
   */
  public boolean canAddParent(ParentEntity parentEntity) {
    
    // The inherited check covers only whether the relationship type allows it; the cycle test is
    // added on top.
    boolean result = super.canAddParent(parentEntity);
    
    // we need to determine if that this relationship would be cyclical.
    // so, first check the basics to see if it looks like we'd be okay
    if (result == true) {
      try {
        // Any persistence failure during the cycle test is treated as "cannot add" rather than
        // propagated, because this method cannot throw it.
        result = !isEntityRelationshipCyclical(parentEntity, this);
      } catch (EntityPersistenceException epe) {
        result = false;
      }
    }
    
    return result;

  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#canAddChild(com.ixrotia.entity.ChildEntity)
   */
  public boolean canAddChild(ChildEntity childEntity) {

    // Child permission is decided by the relation rules of this group's type before the cycle
    // test.
    boolean result = canAddChildOfEntityType(childEntity.getEntityType());
    
    // we need to determine if that this relationship would be cyclical.
    // so, first check the basics to see if it looks like we'd be okay
    if (result == true) {
      try {
        // Here this group is the proposed parent, the reverse of canAddParent.
        result = !isEntityRelationshipCyclical(this, childEntity);
      } catch (EntityPersistenceException epe) {
        result = false;
      }
    }
    
    return result;

  }

  /**
   * Allows a child type only when the type configuration lists it as a valid child and the
   * matching relation permits adding; any missing relation counts as not allowed.
   */
  private boolean canAddChildOfEntityType(EntityType childEntityType) {

    boolean result = true;
    
    EntityType parentEntityType = super.getEntityType();
    
    // The isChildValid check comes first so getValidChildRelation is asked only for types that are
    // listed.
    if (!parentEntityType.isChildValid(childEntityType)) {

      result = false;

    } else {

      try {
        // A missing relation throws, and that is mapped to false instead of being propagated.
        EntityRelation childRelation = parentEntityType.getValidChildRelation(childEntityType);
        if (!childRelation.canAdd()) {
          result = false;
        }
      } catch (IllegalEntityRelationshipException iere) {
        result = false;
      }

    }
    
    return result;
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#canRemoveChild(com.ixrotia.entity.ChildEntity)
   */
  public boolean canRemoveChild(ChildEntity childEntity) {

    boolean result;
    
    try {
      // Removal depends only on the relation's canRemove flag; an unknown relation yields false.
      EntityRelation childRelation = super.getEntityType().getValidChildRelation(childEntity.getEntityType());
      result = childRelation.canRemove();
    } catch (IllegalEntityRelationshipException iere) {
      result = false;
    }

    return result;
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.ParentEntity#addChild(com.ixrotia.entity.ChildEntity)
   */
  public void addChild(ChildEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException {
    
    // Uses the type-level check, not canAddChild, so that a cycle produces
    // EntityPersistenceException below instead of a plain false.
    if (!canAddChildOfEntityType(entityToAdd.getEntityType())) {
      throw new IllegalEntityRelationshipException(entityToAdd.getEntityType(), super.getEntityType());
    }
    
    // determine if this relationship would be cyclical.  if so, throw EPE.
    if (isEntityRelationshipCyclical(this, entityToAdd)) {
      // For example, adding this group's own parent as its child reaches this branch, because that
      // parent is already an ancestor.
      throw new EntityPersistenceException("Relationship would be cyclical.  Can't add.");
    }
    
    // Adding an existing direct child makes no legacy call and reports no error.
    if (!hasChild(entityToAdd, false)) {
      try {
        addChildImpl(entityToAdd);
      } catch (PersistificationException pe) {
        // Legacy failures are wrapped with this group's UID and the child's UID in the message.
        throw new EntityPersistenceException( getUID(),
                                              pe,
                                              new StringBuffer().append("Unable to add child with UID, ").append(entityToAdd.getUID()).toString() );
      }
    }
    
  }
  
  /**
   * Standard users are written into the legacy group's member list directly; any other child type
   * records the link from the child's side.
   */
  private void addChildImpl(ChildEntity entityToAdd) throws IllegalEntityRelationshipException, EntityPersistenceException, PersistificationException {

    String entityTypeID = entityToAdd.getEntityType().getID();

    // The type ID is compared exactly, so a user type with any other ID goes through the group
    // branch.
    if (entityTypeID.equals("epi:user.standard")) {

      try {
        Integer userId = (Integer)entityToAdd.getProperty(ID_PROPERTY_ID);
        // Unboxing requires a non-null Integer "id" property; the legacy membership change is made
        // on the wrapped object only and is not persisted here.
        legacyUserGroup.addUser(userId.intValue());
      } catch (PropertyNotFoundException pnfe) {
        // this should never happen, since the user entity MUST have a user id property
        LOG.error("Error in entity management descriptor file.  User must have id property", pnfe);
      }

    } else {
      // Delegates to the child's addParent, which repeats its own relationship, cycle and
      // duplicate checks before writing.
      entityToAdd.addParent(this);
    }
    
  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.ParentEntity#removeChild(com.ixrotia.entity.ChildEntity)
   */
  public void removeChild(ChildEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException {
    
    // No membership check is made first, so removing a non-member is handed to the legacy layer as
    // is.
    if (!canRemoveChild(entityToRemove)) {
      throw new IllegalEntityRelationshipException(entityToRemove.getEntityType(), super.getEntityType());
    }

    try {
      
      // PersistificationException from the legacy layer is wrapped with both UIDs, as in addChild.
      removeChildImpl(entityToRemove);
    
    } catch (PersistificationException pe) {
      
      throw new EntityPersistenceException( getUID(),
                                            pe,
                                            new StringBuffer().append("Unable to remove child with UID, ").append(entityToRemove.getUID()).toString() );
      
    }

  }

  /**
   * Mirrors addChildImpl: standard users are removed from the legacy member list, other children
   * drop this group from their own parents.
   */
  private void removeChildImpl(ChildEntity entityToRemove) throws IllegalEntityRelationshipException, EntityPersistenceException, PersistificationException {

    String entityTypeID = entityToRemove.getEntityType().getID();

    if (entityTypeID.equals("epi:user.standard")) {

      try {
        Integer userId = (Integer)entityToRemove.getProperty(ID_PROPERTY_ID);
        // As with adding, a PropertyNotFoundException is logged and the membership is left
        // unchanged.
        legacyUserGroup.removeUser(userId.intValue());
      } catch (PropertyNotFoundException pnfe) {
        // this should never happen, since the user entity MUST have a user id property
        LOG.error("Error in entity management descriptor file.  User must have id property", pnfe);
      }

    } else {
      // The child's removeParent runs its own removal check, which may reject the operation with
      // IllegalEntityRelationshipException.
      entityToRemove.removeParent(this);
    }
    
  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.ParentEntity#getChildren(com.ixrotia.entity.EntityType, boolean)
   */
  public Set getChildren(EntityType entityType, boolean recursive) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException {

    // An invalid child type is an exception here, while hasChild reports false for the same case.
    if (!super.getEntityType().isChildValid(entityType)) {
      throw new IllegalEntityRelationshipException(super.getEntityType(), entityType);
    }

    // Children are resolved by querying the child type's entity manager, which requires a
    // searchable type.
    if (!entityType.isSearchable()) {
      throw new EntityTypeNotSearchableException(entityType);
    }
    
    // Configuration errors below become an empty set; persistence errors propagate.
    return getChildrenImpl(entityType, recursive);
    
  }
  
  /**
   * Chooses the user or group lookup by the requested type's ID and turns configuration errors
   * into a logged empty set.
   */
  private Set getChildrenImpl(EntityType entityType, boolean recursive) throws EntityPersistenceException {

    Set childrenToReturn;
    
    try {
      
      // Only the exact standard user type ID selects the user path; every other valid child type
      // is treated as a group.
      if (entityType.getID().equals("epi:user.standard")) {
  
        childrenToReturn = getChildrenThatAreUsers(entityType, recursive);
        
      } else {
        
        childrenToReturn = getChildrenThatAreGroups(entityType, recursive);
        
      }
  	
  	} catch (EntityPersistenceException epe) {
  		
  		throw epe;
  	
  	} catch (EntityManagementException eme) {
  		
  		// configuration errors should not halt the system, so log the error
  		// and return an empty set
  		StringBuffer errorMessage = new StringBuffer();
  		errorMessage.append("An error occurred ");
  		errorMessage.append("while getting the children of user group");
  		errorMessage.append(" with UID, ");
  		errorMessage.append(getUID());
  		errorMessage.append(".  This may be due to an unsupported configuration.");
  		LOG.error(errorMessage.toString(), eme);
  		// An empty mutable set is returned so getChildPrincipals can keep adding to it.
  		childrenToReturn = new HashSet();
	  
  	}

    return childrenToReturn;

  }
  
  /**
   * Builds the user members of this group; the recursive flag is not consulted on either path, so
   * only direct members are returned.
   */
  private Set getChildrenThatAreUsers(EntityType entityType, boolean recursive) throws EntityPersistenceException {

    EntityManager legacyEntityManager = EntityManager.getEntityManager(entityType.getID());

    Set childrenToReturn = new HashSet();
    
    // System groups list their member IDs directly, and each is resolved by "id" through the
    // standard user entity manager.
    if (this.legacyUserGroup instanceof SystemUserGroup) {
    	
      // Each primitive ID is boxed into an Integer so it matches the type of the "id" property
      // used for lookup.
      int[] childrenIDs = this.legacyUserGroup.getUserIDs();
      for (int i=0;i<childrenIDs.length;i++) {
        try {
					// A member whose ID cannot be resolved is logged and left out, and the rest
					// are still returned.
					childrenToReturn.add(legacyEntityManager.getEntity(entityType, ID_PROPERTY_ID, new Integer(childrenIDs[i])));
				} catch (EntityNotFoundException enfe) {

				  // we shouldn't see this
				  StringBuffer errorMessage = new StringBuffer();
				  errorMessage.append("A problem occurred while getting the members of user group");
				  errorMessage.append(" with UID, ");
				  errorMessage.append(getUID());
				  errorMessage.append(".");
				  LOG.error(errorMessage.toString(), enfe);
					
				}
      }
      
      return childrenToReturn;

    } else {

      // Other groups ask the default user manager for members by this group's legacy ID instead of
      // using stored member IDs.
      UserManager legacyUserManager = UserManager.getDefaultUserManager();
    	UserQuery legacyUserQuery = legacyUserManager.createQuery();
    	
    	// and go through the list of users, exposing them as user entities
      UserSet resultsToReturn = legacyUserQuery.retrieveUsersByGroupMembership(legacyUserGroup.getID());
      // The UserSet is a cursor: next advances it and getUser returns the current row.
      while (resultsToReturn.next()) {
        
        User user = resultsToReturn.getUser();
        try {
          // Each user is wrapped directly in a new LegacyUserEntity with no initial settings,
          // without an entity manager lookup.
          childrenToReturn.add(new LegacyUserEntity(entityType, user, null));
        } catch (UniquePropertyValueConflictException upvce) {
          // ignored; no initial property settings are passed
        }
        
      }

      return childrenToReturn;

    }
    
  }
  
  /**
   * Resolves each stored child group ID by "id" through the entity manager for the requested type
   * and, when recursive, adds each child's own children of that type; the HashSet merges any group
   * reached by more than one path.
   */
  private Set getChildrenThatAreGroups(EntityType entityType, boolean recursive)
                                                throws IllegalEntityRelationshipException,
                                                       EntityPersistenceException, 
                                                       EntityTypeNotSearchableException, EntityTypeNotSupportedException,
                                                       PropertyDataTypeMismatchException, PropertyNotUniqueException,
                                                       PropertyNotSearchableException, PropertyNotFoundException,
                                                       EntityTypeNotFoundException {

    EntityManager legacyEntityManager = EntityManager.getEntityManager(entityType.getID());

    Set childrenToReturn = new HashSet();

    // Each child ID is cast to Integer, so the legacy set must contain Integer values.
    Iterator childIDIterator = this.legacyUserGroup.getChildGroupIDs().iterator();
    
    while (childIDIterator.hasNext()) {
      
      Integer nextChildID = (Integer)childIDIterator.next();
      
      try {

        Entity childEntity = legacyEntityManager.getEntity(entityType, ID_PROPERTY_ID, nextChildID);
        childrenToReturn.add(childEntity);
        
        // Recursion uses the child's public getChildren, so each level repeats the validation and
        // error handling of that entity.
        if (recursive && childEntity instanceof ParentEntity) {
          Set recursiveChildrenToAdd = ((ParentEntity)childEntity).getChildren(entityType, true);
          childrenToReturn.addAll(recursiveChildrenToAdd);
        }

      } catch (EntityNotFoundException enfe) {

        // this may happen if this entity has stale data in memory - an attempt is
        // made to correct this by reloading the child ids
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("An error occurred while getting the children of user group with UID, ");
          errorMessage.append(getUID());
          errorMessage.append(".  This is most likely due to a stale group membership cache in the ");
          errorMessage.append("legacy user group object and should not affect normal operation.");
          errorMessage.append("  An attempt will be made to refresh the user group's cache to ");
          errorMessage.append("resolve the error.");
          LOG.error(errorMessage.toString(), enfe);
        }

        // Only GenericUserGroup can reload its child IDs; the missing child is still omitted from
        // this result.
        if (legacyUserGroup instanceof GenericUserGroup) {
          ((GenericUserGroup)legacyUserGroup).reloadChildIDs();
        }

      }

    }
    
    return childrenToReturn;
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.ParentEntity#hasChild(com.ixrotia.entity.ChildEntity, boolean)
   */
  public boolean hasChild(ChildEntity childEntity, boolean recursive) throws EntityPersistenceException {
    
    // An invalid child type answers false rather than throwing, so addChild and the recursive
    // descendant search can call this freely.
    EntityType childEntityType = childEntity.getEntityType();
    
    // Checks the relation against this group's type before touching the legacy object.
    if (!super.getEntityType().isChildValid(childEntityType)) {
      return false;
    }
    
    return hasChildImpl(childEntity, recursive);

  }

  /**
   * Dispatches on the child's type ID and converts configuration errors into a logged false;
   * persistence errors are rethrown.
   */
  private boolean hasChildImpl(ChildEntity childEntity, boolean recursive) throws EntityPersistenceException {

  	boolean result = false;
  	
  	try {

	    EntityType childEntityType = childEntity.getEntityType();
      // The same exact type ID as in getChildrenImpl selects the user path.
      if (childEntityType.getID().equals("epi:user.standard")) {
        result = hasChildThatIsAUser(childEntity, recursive);
      } else {
        result = hasChildThatIsAGroup(childEntity, recursive);
      }
	    
	  } catch (EntityPersistenceException epe) {
	  	
  		throw epe;
  		
	  } catch (EntityManagementException eme) {
	  	
	  	// configuration errors should not halt the system, so log the error
	  	// and report that no child was found
		LOG.error("Error checking for child. Possible configuration error.", eme);
	    
	  }
  	
  	return result;
	  
  }
  
  /**
   * Answers from the legacy member list alone, so only direct membership is checked even when
   * recursive is set.
   */
  private boolean hasChildThatIsAUser(ChildEntity childEntity, boolean recursive) throws PropertyNotFoundException {
    
    Integer childID = (Integer)childEntity.getProperty(ID_PROPERTY_ID);
    // The Integer is passed as read from the "id" property; a missing or non-Integer value fails
    // before reaching the legacy call.
    return legacyUserGroup.containsUser(childID);
    
  }
  
  /**
   * Checks the stored child group IDs for the candidate's "id" and, when recursive and there are
   * children, searches further down.
   */
  private boolean hasChildThatIsAGroup(ChildEntity childEntity, boolean recursive) throws EntityPersistenceException, EntityTypeNotSearchableException, EntityTypeNotSupportedException, PropertyDataTypeMismatchException, EntityNotFoundException, PropertyNotSearchableException, PropertyNotFoundException, PropertyNotUniqueException, EntityTypeNotFoundException {

    boolean result = false;
    
    Integer childID = (Integer)childEntity.getProperty(ID_PROPERTY_ID);
    
    Set immediateChildIDs = legacyUserGroup.getChildGroupIDs();
    // A direct match needs no entity lookups.
    if (immediateChildIDs.contains(childID)) {
      
      result = true;
      
    } else if (recursive && !immediateChildIDs.isEmpty()) {
      
      // Only entered when there is at least one direct child to descend into.
      result = hasDescendantThatIsAGroup(immediateChildIDs, childEntity);
      
    }
    
    return result;
    
  }
  
  /**
   * Resolves each direct child through the entity manager for the candidate's type and asks it,
   * recursively, whether it contains the candidate; for example with children {3, 4} where group 4
   * lists 8 as a child, a check for group 8 returns true.
   */
  private boolean hasDescendantThatIsAGroup(Set immediateChildIDs, ChildEntity childEntity) throws EntityPersistenceException, EntityTypeNotSearchableException, EntityTypeNotSupportedException, PropertyDataTypeMismatchException, EntityNotFoundException, PropertyNotUniqueException, PropertyNotSearchableException, PropertyNotFoundException, EntityTypeNotFoundException {
        
    boolean result = false;
    
    EntityType childEntityType = childEntity.getEntityType();
    // The manager is chosen once from the candidate's type, so every direct child is resolved as
    // that type.
    EntityManager legacyEntityManager = EntityManager.getEntityManager(childEntityType.getID());
    
    Iterator childIDIterator = immediateChildIDs.iterator();
    while (childIDIterator.hasNext()) {
      
      Integer nextChildID = (Integer)childIDIterator.next();
      Entity nextChildEntity = legacyEntityManager.getEntity(childEntityType, ID_PROPERTY_ID, nextChildID);
      if (nextChildEntity instanceof ParentEntity) {
        // The call is recursive through each child's public hasChild; the loop does not stop at a
        // match, but result stays true once set.
        if (((ParentEntity)nextChildEntity).hasChild(childEntity, true)) {
          // return true if we find one immediate child who has the required member
          result = true;
        }
      }

    }
    
    return result;
    
  }
  
  /**
   * Treats a link as cyclical when both ends are the same entity or when the proposed child is
   * already an ancestor of the proposed parent; for example with A a parent of B, proposing B as
   * parent of A asks B.hasParent(A, true), which is true.
   */
  private boolean isEntityRelationshipCyclical(ParentEntity proposedParent, ChildEntity proposedChild) throws EntityPersistenceException {
    
    boolean result = false;
    
    // first check to see if we're dealing with the same entity
    if (proposedParent.equals(proposedChild)) {
      // Equality is decided by the parent's equals implementation.
      result = true;
    } else {
      
      // check to see if the child is already an ancestor of the parent
      if (proposedParent instanceof ChildEntity && proposedChild instanceof ParentEntity) {
        // The ancestry test runs only when each side can play the other role; otherwise no cycle
        // is possible and the result is false.
        if (((ChildEntity)proposedParent).hasParent((ParentEntity)proposedChild, true)) {
          result = true;
        }
      }
      
    }
    
    return result;
    
  }

  /* (non-Javadoc)
   * @see com.ixrotia.entity.Entity#save()
   */
  public void save() throws EntityPersistenceException {

    // Persists all property and membership changes made on the wrapped group since the last save.
    try {
      
      legacyUserGroup.save();

    } catch (PersistificationException pe) {
 
      // The legacy exception is kept as the cause, with this entity's UID.
      throw new EntityPersistenceException( getUID(),
                                            pe,
                                            new StringBuffer().append("Error saving legacy user to persistence store").toString() );
      
    }
    
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Principal#isSystemPrincipal()
   */
  public boolean isSystemPrincipal() {
    // Groups are never reported as system principals.
    return false;
  }


  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Principal#getParentPrincipals(boolean)
   */
  private PrincipalSet getParentPrincipals(boolean recursive, boolean inclusive) throws AuthorizationException {
    
    // Collects this group's parent groups, direct or all ancestors, as principals, optionally
    // including this group itself.
    Set parentPrincipals = null;
    try {
      // Parents are looked up with this group's own type, so only parent groups of the same type
      // become principals.
      parentPrincipals = getParents(super.getEntityType(), recursive);
    } catch (EntityPersistenceException epe) {
      throw new AuthorizationException(epe);
    } catch (EntityManagementException eme) {
      throw new AuthorizationException(eme);
    }

    // Adding this group relies on getParents returning a mutable set, which both its normal and
    // error paths do.
    if (inclusive) { 
      parentPrincipals.add(this);
    }

    // The set is handed to PrincipalSet as built, after duplicates have been merged by the
    // HashSet.
    return new PrincipalSet(parentPrincipals);

  }
 
  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Principal#getChildPrincipals(boolean)
   */
  private PrincipalSet getChildPrincipals(boolean recursive, boolean inclusive) throws AuthorizationException {
    // Gathers member users and child groups of this group as principals, with recursion applied as
    // each lookup allows, optionally including this group.
    Set childrenPrincipals = null;
    try {
    	EntityManager.getEntityManager(getEntityType().getID());
    	// The standard user type is fetched from its own entity manager so that getChildren is
    	// given the registered type object.
    	EntityManager standardUserEntityManager = EntityManager.getEntityManager("epi:user.standard");
      childrenPrincipals = getChildren(standardUserEntityManager.getEntityType("epi:user.standard"), recursive);
      // Child groups of this group's own type are merged into the same set as the users.
      childrenPrincipals.addAll(getChildren(getEntityType(), recursive));
    } catch (EntityManagementException eme) {
      throw new AuthorizationException(eme);
    }
    // Adding this group is done after both lookups so it appears once regardless of membership.
    if (inclusive) { childrenPrincipals.add(this); }
    return new PrincipalSet(childrenPrincipals);
  }

  /**
   * Direct parents only, since the recursive flag is false.
   */
  public PrincipalSet getParentPrincipals(boolean inclusive) throws AuthorizationException {
    return getParentPrincipals(false, inclusive);
  }
  
  /**
   * Every ancestor group, since the recursive flag is true.
   */
  public PrincipalSet getAllParentPrincipals(boolean inclusive) throws AuthorizationException {
    return getParentPrincipals(true, inclusive);
  }

  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Principal#getChildPrincipals(boolean)
   */
  public PrincipalSet getChildPrincipals(boolean inclusive) throws AuthorizationException {
    return getChildPrincipals(false, inclusive);
  }
  
  public PrincipalSet getAllChildPrincipals(boolean inclusive) throws AuthorizationException {
    return getChildPrincipals(true, inclusive);
  }

  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Permissionable#hasEndUserPermissions()
   */
  public boolean hasEndUserPermissions() {
    // Groups report no end-user permissions.
    return false;
  }

  /* (non-Javadoc)
   * @see com.ixrotia.authorization.Permissionable#getAuthorizationSpace(java.lang.String)
   */
  public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException {

    // Only the two space types "std" and "cst" are accepted; null or anything else is a caller
    // error reported as IllegalArgumentException.
    if ((spaceType == null) || (!spaceType.equals("std") && !spaceType.equals("cst"))) {
	    throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
	  }
    // The "cst" type is valid as input but has no group space, so it fails with its own exception.
    if (spaceType.equals("cst")) {
      throw new AuthorizationSpaceException("usergroups only have a standard space.");
    }
        
    // The "std" request always maps to the shared "user_group" space rather than to a space of
    // this particular group.
    AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();
        
    AuthorizationSpace authorizationSpace = null;
        
    try {
      // A lookup failure is logged and not rethrown.
      authorizationSpace = authorizationManager.getAuthorizationSpace("user_group");
    } catch (AuthorizationSpaceException e) {
      LOG.error(new StringBuffer().append("getAuthorizationSpace error=").append(e.getMessage()).toString());
    }
	    
    // Null here means the "user_group" space could not be obtained.
    return authorizationSpace;
    
  }
  
  // attempt to reflect upon the legacy user group class.  That is, get the legacy
  // methods associated with the properties defined in the UM descriptor file.
  // If a legacy class is not found in the classpath or if one of the above legacy
  // methods is not available in the legacy class, this means user groups will not
  // function properly at runtime
  static {
    // Entries are added in a fixed order and the first missing class or method aborts the rest, so
    // properties registered before the failure keep their methods and the others have none.
    try {
      Class[] noParameters = new Class[0];
      Class[] singleStringParameter = new Class[] {String.class};
      // Integer.TYPE is primitive int, so the "id" setter is found only if it takes int;
      // reflection then unboxes the Integer value passed at call time.
      Class[] singleIntParameter = new Class[] {Integer.TYPE};
      Class[] singleDateParameter = new Class[] {java.util.Date.class};
      // The methods are resolved on the class loaded by name, so they can be invoked only on
      // instances of that class or its subclasses.
      Class userGroupClass = Class.forName(USER_GROUP_CLASS_NAME);

      // Each getter is registered with no parameter types and each setter with the parameter list
      // matching its property value.
      addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, ID_PROPERTY_ID, userGroupClass, 
                                                                                            GET_ID_LEGACY_METHOD_NAME, 
                                                                                            noParameters);
      addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, ID_PROPERTY_ID, userGroupClass, 
                                                                                            SET_ID_LEGACY_METHOD_NAME, 
                                                                                            singleIntParameter);

      addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, UID_PROPERTY_ID, userGroupClass, 
                                                                                            GET_UID_LEGACY_METHOD_NAME, 
                                                                                            noParameters);
      addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, UID_PROPERTY_ID, userGroupClass, 
                                                                                            SET_UID_LEGACY_METHOD_NAME, 
                                                                                            singleStringParameter);

      addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, TITLE_PROPERTY_ID, userGroupClass, 
                                                                                            GET_TITLE_LEGACY_METHOD_NAME, 
                                                                                            noParameters);
      addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, TITLE_PROPERTY_ID, userGroupClass, 
                                                                                            SET_TITLE_LEGACY_METHOD_NAME, 
                                                                                            singleStringParameter);

      addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, DESCRIPTION_PROPERTY_ID, userGroupClass, 
                                                                                            GET_DESCRIPTION_LEGACY_METHOD_NAME, 
                                                                                            noParameters);
      addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, DESCRIPTION_PROPERTY_ID, userGroupClass, 
                                                                                            SET_DESCRIPTION_LEGACY_METHOD_NAME, 
                                                                                            singleStringParameter);

      addPropertyToLegacyMethodMapping(propertiesToLegacyGetMethods, CREATED_DATE_PROPERTY_ID, userGroupClass, 
                                                                                            GET_CREATED_DATE_LEGACY_METHOD_NAME, 
                                                                                            noParameters);
      addPropertyToLegacyMethodMapping(propertiesToLegacySetMethods, CREATED_DATE_PROPERTY_ID, userGroupClass, 
                                                                                            SET_CREATED_DATE_LEGACY_METHOD_NAME, 
                                                                                            singleDateParameter);
   } catch (ClassNotFoundException cnfe) {
      
      // Without the class, neither map receives any entry, and the class still loads.
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("Could not find legacy user group class in classpath.");
      exceptionMessage.append("  User Groups will not work properly");
      LOG.error(exceptionMessage.toString(), cnfe);

    } catch (NoSuchMethodException nsme) {

      // Entries registered before the missing method remain; those after it are never added.
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("Could not find a required method in user group class.");
      exceptionMessage.append("  Some User Group functions will not function properly");
      LOG.error(exceptionMessage.toString(), nsme);
      
    }
  }
}
