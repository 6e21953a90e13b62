/*
 * Declares the child side of a parent-child link between entities. Callers can ask whether a
 * parent may be added or removed, then add or remove it, and look up parents of a given entity
 * type, optionally recursively.
 */
package com.ixrotia.entity;

import java.util.Set;

public abstract interface ChildEntity extends Entity 
{
  public abstract boolean canAddParent(ParentEntity parent);

  public abstract boolean canRemoveParent(ParentEntity parent);

  public abstract void addParent(ParentEntity parent)
    throws IllegalEntityRelationshipException, EntityPersistenceException;

  public abstract void removeParent(ParentEntity parent)
    throws IllegalEntityRelationshipException, EntityPersistenceException;

  public abstract Set getParents(EntityType entityType, boolean recursive)
    throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException;

  public abstract boolean hasParent(ParentEntity parent, boolean recursive)
    throws EntityPersistenceException;
}
