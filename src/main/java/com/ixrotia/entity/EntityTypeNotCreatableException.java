package com.ixrotia.entity;

/**
 * This exception gets thrown when consumers attempt to create an entity
 * of an uncreatable type.
 */
public class EntityTypeNotCreatableException extends EntityManagementRuntimeException {

  String entityTypeNotCreatableID;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeNotCreatableException() {
  }

  /**
   * getID is called here, so a null type throws NullPointerException at construction. Only the ID
   * is kept, not the type.
   */
  public EntityTypeNotCreatableException(EntityType entityTypeNotCreatable) {
    this.entityTypeNotCreatableID = entityTypeNotCreatable.getID();
  }

  public EntityTypeNotCreatableException(EntityType entityTypeNotCreatable,
                                         String message) {
    super(message);
    this.entityTypeNotCreatableID = entityTypeNotCreatable.getID();
  }

  /**
   * Gets the entity type ID of the entity that the consumer attempted to
   * create.
   *
   * @return the <String> entity type ID of the uncreatable entity.
   */
  public String getEntityTypeNotCreatableID() {
    return entityTypeNotCreatableID;
  }

  /**
   * The text is rebuilt on every call from the stored ID and handed to addClientMessage before it
   * is returned.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to create an entity of ");
    exceptionMessage.append("entity type, ");
    exceptionMessage.append(getEntityTypeNotCreatableID());
    exceptionMessage.append(".  Entities of this entity type cannot be created.");

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
