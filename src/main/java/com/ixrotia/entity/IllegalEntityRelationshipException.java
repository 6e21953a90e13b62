/*
 * Reports that one entity type is not a valid parent or child of another, keeping both types.
 * EntityType throws it from getValidParentRelation and getValidChildRelation, and getMessage
 * builds its text from the IDs of the two types.
 */
package com.ixrotia.entity;

/**
 * This exception gets thrown when a parent/child relation between two
 * <code>EntityType</code>s is not valid.
 *
 * @see com.ixrotia.entity.EntityType
 * @see com.ixrotia.entity.EntityRelation
 */
public class IllegalEntityRelationshipException extends EntityManagementRuntimeException  {
  EntityType parentType;
  EntityType childType;

  /**
   * Consumers should NOT use this constructor.
   */
  private IllegalEntityRelationshipException() {
  }

  /**
   * Parent comes first. EntityType passes (candidate parent, itself) when checking parents and
   * (itself, candidate child) when checking children.
   */
  public IllegalEntityRelationshipException(EntityType parentType,
                                            EntityType childType)
  {
    this.parentType = parentType;
    this.childType = childType;
  }

  public IllegalEntityRelationshipException(EntityType parentType,
                                            EntityType childType,
                                            String message)
  {
    super(message);
    this.parentType = parentType;
    this.childType = childType;
  }

  public EntityType getParentType() {
    return parentType;
  }

  public EntityType getChildType() {
    return childType;
  }

  /**
   * The text is rebuilt on each call and reads both IDs, so both types must be non-null.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("Entity relationships between the following ");
    exceptionMessage.append("two entity types are invalid.");
    exceptionMessage.append("\n\t Parent type: ");
    exceptionMessage.append(parentType.getID());
    exceptionMessage.append("\n\t Child type: ");
    exceptionMessage.append(childType.getID());

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
