/*
 * Declares the contract for an entity that holds child entities. The canAddChild and
 * canRemoveChild checks return a plain boolean, while adding, removing and listing children can
 * fail with relationship or persistence exceptions.
 */
package com.ixrotia.entity;

import java.util.Set;

public interface ParentEntity extends Entity {
  boolean canAddChild(ChildEntity child);
  
  boolean canRemoveChild(ChildEntity child);
  
  void addChild(ChildEntity child) throws IllegalEntityRelationshipException, EntityPersistenceException;
  
  void removeChild(ChildEntity child) throws IllegalEntityRelationshipException, EntityPersistenceException;
  
  Set getChildren(EntityType entityType, boolean recursive) throws IllegalEntityRelationshipException, EntityPersistenceException, EntityTypeNotSearchableException;
  
  boolean hasChild(ChildEntity child, boolean recursive) throws EntityPersistenceException;
}
