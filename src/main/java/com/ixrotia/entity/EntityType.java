package com.ixrotia.entity;

import com.ixrotia.common.OrderedHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An <code>EntityType</code> defines the properties, property aliases and
 * valid parent and child relations of entities of this type, and whether
 * such entities can be created, deleted and searched.
 */
public class EntityType {
  private String ID;
  private Class entityClass;

  /**
   * Keyed by real property ID only. Aliases live in propertyAliasesToIDs and resolve to keys here.
   */
  private Map propertyDefinitions = new OrderedHashMap();
    // A <String, EntityRelation> map of EntityRelation objects.  The  key is
    // the ID of a valid parent entity.
  private Map validParentRelations = new HashMap();
    // A <String, EntityRelation> map of EntityRelation objects.  The  key is
    // the ID of a valid child entity.
  private Map validChildRelations = new HashMap();
  private boolean canCreate; // whether entity type can be created
  private boolean canDelete; // whether entity type can be deleted
  private boolean searchable;

  // Alias names of properties keyed by their aliases, not their real names
  private Map propertyAliasesToIDs = new HashMap();

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityType() {
  }

  /**
   * Constructs a <code>EntityType</code> with passed values.
   *
   * @param entityTypeID a string identifying this entity type uniquely;
   *   must not be null.
   * @param entityClass the class of entities of this type.
   * @param canCreate whether entities of this type can be created.
   * @param canDelete whether entities of this type can be deleted.
   * @param searchable whether entities of this type can be searched.
   */
  EntityType(String entityTypeID,
             Class entityClass,
             boolean canCreate,
             boolean canDelete,
             boolean searchable) {
    // The ID is the map key used by relations and by EntityQueryManager, so it must not be null.
    // entityClass is not checked and may be null.
    if (entityTypeID == null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nEntityType Constructor: ");
      exceptionMessage.append("entityTypeID is null.");
      throw new NullPointerException(exceptionMessage.toString());
    }

    this.ID = entityTypeID;
    this.entityClass = entityClass;
    this.canCreate = canCreate;
    this.canDelete = canDelete;
    this.searchable = searchable;
  }

  /**
   * Gets the <String> ID of this entity type
   *
   * @return a <String> that uniquely identifies this instance of
   *    EntityType
   */
  public String getID() {
    return ID;
  }

  /**
   * Gets the class of entities of this type.
   *
   * @return the class of entities of this type.
   */
  public Class getEntityClass() {
    return entityClass;
  }

  /**
   * Adds an EntityProperty to this entity type.
   *
   * @param propertyToAdd the EntityProperty to add to this entity type
   */
  void addProperty(EntityProperty propertyToAdd) {
    // A property whose ID is already present replaces the earlier one.
    this.propertyDefinitions.put(propertyToAdd.getID(), propertyToAdd);
  }

  /**
   * Adds a property's alias to this <code>EntityType</code> so that
   * consumers can use the alias in lieu of the property ID.
   *
   * @exception PropertyNotFoundException if you add a property's alias to an
   *    invalid property ID.
   */
  void addPropertyAlias(String alias, String propertyID)
      throws PropertyNotFoundException
  {
    // An alias maps to one property ID and getProperty resolves it once. An alias that names
    // another alias makes getProperty return null.
    propertyAliasesToIDs.put(alias, propertyID);

    // Register the property's alias.
    EntityProperty propertyToAlias = this.getProperty(propertyID);
    propertyToAlias.addAlias(alias);
  }

  /**
   * Gets an EntityProperty from this entity type.  This method may be called
   * with property ID's or a property's aliases.
   *
   * @param propertyID the unique ID of the EntityProperty to get
   *
   * @return the EntityProperty associated with the ID or alias
   *
   * @exception PropertyNotFoundException if you request a property by an
   *            illegal ID or alias.
   */
  public EntityProperty getProperty(String propertyID)
      throws PropertyNotFoundException
  {
    if(!containsProperty(propertyID)) throw new PropertyNotFoundException(ID, propertyID);
    // Alias lookup runs after the existence check and takes precedence. A string that is both a
    // property ID and an alias resolves to the alias's target.
    if(propertyAliasesToIDs.containsKey(propertyID)) propertyID =
        (String)propertyAliasesToIDs.get(propertyID);
    return (EntityProperty)propertyDefinitions.get(propertyID);
  }

  /**
   * Determines if this EntityType has a property definition with a
   * given ID or a property's alias.
   *
   * @param propertyID the <String> ID to check for this entity type.
   *
   * @return <code>true</code> if this entity type has an EntityProperty with
   *    the passed ID or alias.  <code>false</code> otherwise.
   */
  public boolean containsProperty(String propertyID) {
    // True for aliases as well as real IDs, so a true result does not mean the string is a key in
    // propertyDefinitions.
    return propertyDefinitions.containsKey(propertyID) ||
           propertyAliasesToIDs.containsKey(propertyID);
  }

  /**
   * Gets an iterator of all properties contained within this entity type.
   *
   * @return an iterator of all properties contained within this entity type
   */
  public Iterator propertyIterator() {
    return propertyDefinitions.values().iterator();
  }

  /**
   * Gets an iterator of all entity properties contained within this entity
   * type. Return only properties which pass the filter.
   *
   * @param propertyFilter the propertyFilter
   *
   * @return an iterator of all properties contained within this entity type
   *   which the filter accepts
   */
  public Iterator propertyIterator(EntityPropertyFilter propertyFilter) {
    // Matches are copied into a new list, so removing through the returned iterator does not alter
    // this type.
    List propertiesToReturn = new LinkedList();
    Iterator propertyIterator = propertyIterator();
    while (propertyIterator.hasNext()) {
      EntityProperty nextProperty = (EntityProperty)propertyIterator.next();
      if (propertyFilter.accept(nextProperty)) {
        propertiesToReturn.add(nextProperty);
      }
    }
    return propertiesToReturn.iterator();
  }

  /**
   * Gets a set of the IDs of all properties defined by this entity type.
   *
   * @return a <code>Set</code> of <String> property IDs.
   */
  public Set getPropertyIDs() {
    // Returns a new HashSet each call. Property order is not kept, and aliases are not included.
    Set propertyIDsToReturn = new HashSet();
    EntityProperty nextProperty;

    Iterator entityPropertyIterator = propertyIterator();
    while (entityPropertyIterator.hasNext()) {
      nextProperty = (EntityProperty)entityPropertyIterator.next();
      propertyIDsToReturn.add(nextProperty.getID());
    }

    return propertyIDsToReturn;
  }

  /**
   * Gets a set of the IDs of the properties defined by this entity type
   * which the passed entity property filter accepts.
   *
   * @return a <code>Set</code> of <String> property IDs
   *   found within this entity type's property definitions which match
   *   the passed filter criteria.
   */
  public Set getPropertyIDs(EntityPropertyFilter propertyFilter) {
    Set propertyIDsToReturn = new HashSet();

    EntityProperty nextProperty;
    Iterator propertyIterator = propertyIterator();
    while (propertyIterator.hasNext()) {
      nextProperty = (EntityProperty)propertyIterator.next();
      if (propertyFilter.accept(nextProperty))
        propertyIDsToReturn.add(nextProperty.getID());
    }

    return propertyIDsToReturn;
  }

  /**
   * Adds an EntityRelation to this entity type's list of valid parent
   * relations.
   *
   * @param parentRelationToAdd an EntityRelation containing a valid parent
   *   relation.
   */
  void addValidParentRelation(EntityRelation parentRelationToAdd) {
    // Keyed by the related type ID, so a second relation for the same parent replaces the first.
    // The relation's type is not checked here.
    validParentRelations.put(parentRelationToAdd.getRelatedEntityTypeID(),
                             parentRelationToAdd);
  }

  /**
   * Gets the relation between a potential parent and this entity type.
   *
   * @param parentType the potential parent whose relation information is being
   *   requested.
   *
   * @return the parent relation between the passed parent entity type and
   *   this EntityType
   *
   * @exception IllegalEntityRelationshipException if you get the relation
   *    of an invalid parent entity type
   */
  public EntityRelation getValidParentRelation(EntityType parentType)
      throws IllegalEntityRelationshipException
  {
    if (!isParentValid(parentType))
      throw new IllegalEntityRelationshipException(parentType, this);

    // Lookup is by ID, so any EntityType instance with the same ID matches.
    return (EntityRelation)validParentRelations.get(parentType.getID());
  }

  /**
   * Gets an unmodifiable <code>Collection</code> of EntityRelations for
   * which this <code>EntityType</code> is a child.
   *
   * @return an unmodifiable <code>Collection</code> of EntityRelations for
   *    which this <code>EntityType</code> is a child.
   */
  public Collection getValidParentRelations() {
    // Read-only live view, so relations added later appear in it.
    return Collections.unmodifiableCollection(this.validParentRelations.values());
  }

  /**
   * Checks to see whether the passed entity type is a valid parent for entities
   * having this EntityType.
   *
   * @param entityTypeToTest the candidate parent whose relation to this
   *    entity type is being tested.
   *
   * @return <code>true</code> if the passed entity type is a valid parent for
   *    entities of this entity type.  <code>false</code> otherwise.
   */
  public boolean isParentValid(EntityType entityTypeToTest) {
    // A null argument throws NullPointerException.
    return validParentRelations.containsKey(entityTypeToTest.getID());
  }

  /**
   * Adds an EntityRelation to this entity type's list of valid child
   * relations.
   */
  void addValidChildRelation(EntityRelation childRelationToAdd) {
    // Keyed by the related type ID, so a second relation for the same child replaces the first.
    // The relation's type is not checked here.
    validChildRelations.put(childRelationToAdd.getRelatedEntityTypeID(),
                            childRelationToAdd);
  }

  /**
   * Gets the relation between this entity type and a potential child.
   *
   * @param childType the potential child whose relation informatin is being
   *   requested.
   *
   * @return the child relation between the passed child entity type and
   *   this EntityType
   *
   * @exception IllegalEntityRelationshipException if you get a relation
   *    for an invalid child entity type.
   */
  public EntityRelation getValidChildRelation(EntityType childType)
      throws IllegalEntityRelationshipException
  {
    // This type is passed as the parent and childType as the child, matching the exception's
    // argument order.
    if (!isChildValid(childType))
      throw new IllegalEntityRelationshipException(this, childType);

    return (EntityRelation)validChildRelations.get(childType.getID());
  }

  /**
   * Gets an unmodifiable <code>Collection</code> of EntityRelations for
   * which this <code>EntityType</code> is a parent.
   *
   * @return an unmodifiable <code>Collection</code> of EntityRelations for
   *    which this <code>EntityType</code> is a parent.
   */
  public Collection getValidChildRelations() {
    // Read-only live view, so relations added later appear in it.
    return Collections.unmodifiableCollection(this.validChildRelations.values());
  }

  /**
   * Checks to see whether the passed entity type is a valid child for entities
   * having this EntityType.
   *
   * @param entityTypeToTest the candidate child whose relation to this
   *    entity type is being tested.
   *
   * @return <code>true</code> if the passed entity type is a valid child for
   *    entities of this entity type.  <code>false</code> otherwise.
   */
  public boolean isChildValid(EntityType entityTypeToTest) {
    return validChildRelations.containsKey(entityTypeToTest.getID());
  }

  /**
   * This method determines whether or not this <code>EntityType</code> can
   * have entities of its type created.
   *
   * @return a <code>boolean</code> indicating whether entities of this
   *    type can be created
   */
  public boolean canCreate() {
    return canCreate;
  }


  public boolean canDelete() {
    return canDelete;
  }

  public boolean isSearchable() {
    return searchable;
  }
}
