package com.ixrotia.entity;

/**
 * This exception is thrown when a user tries to delete an entity of an
 * undeletable entity type.
 */
public class EntityTypeNotDeletableException extends EntityManagementRuntimeException {

  String entityTypeNotDeletableID;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeNotDeletableException() {
  }

  /**
   * getID is called here, so a null type throws NullPointerException at construction. Only the ID
   * is kept, not the type.
   */
  public EntityTypeNotDeletableException(EntityType entityTypeNotDeletable) {
    this.entityTypeNotDeletableID = entityTypeNotDeletable.getID();
  }

  public EntityTypeNotDeletableException(EntityType entityTypeNotDeletable,
                                         String message) {
    super(message);
    this.entityTypeNotDeletableID = entityTypeNotDeletable.getID();
  }

  /**
   * Gets the entity type ID of the entity that the consumer attempted to
   * delete.
   *
   * @return the <String> entity type ID of the undeletable entity.
   */
  public String getEntityTypeNotDeletableID() {
    return entityTypeNotDeletableID;
  }

  /**
   * The text is rebuilt on every call from the stored ID and handed to addClientMessage before it
   * is returned.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to delete an entity of ");
    exceptionMessage.append("entity type, ");
    exceptionMessage.append(getEntityTypeNotDeletableID());
    exceptionMessage.append(".  Entities of this enity type cannot be deleted.");

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
