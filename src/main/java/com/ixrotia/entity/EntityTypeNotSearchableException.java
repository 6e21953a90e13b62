package com.ixrotia.entity;

/**
 * This exception gets thrown when users attempt to query on an entity type which
 * is not searchable.
 */
public class EntityTypeNotSearchableException extends EntityManagementRuntimeException {
  String entityTypeNotSearchableID;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeNotSearchableException() {
  }

  /**
   * getID is called here, so a null type throws NullPointerException at construction. Only the ID
   * is kept, not the type.
   */
  public EntityTypeNotSearchableException(EntityType entityTypeNotSearchable) {
    this.entityTypeNotSearchableID = entityTypeNotSearchable.getID();
  }

  public EntityTypeNotSearchableException(EntityType entityTypeNotSearchable,
                                          String message) {
    super(message);
    this.entityTypeNotSearchableID = entityTypeNotSearchable.getID();
  }

  /**
   * Gets the entity type ID of the entity that the consumer attempted to
   * query.
   *
   * @return the <String> entity type ID of the unsearchable entity.
   */
  public String getEntityTypeNotSearchableID() {
    return entityTypeNotSearchableID;
  }

  /**
   * The text is rebuilt on every call from the stored ID and handed to addClientMessage before it
   * is returned.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to search for entities of ");
    exceptionMessage.append("entity type, ");
    exceptionMessage.append(getEntityTypeNotSearchableID());
    exceptionMessage.append(".  Entities of this enity type cannot be queried.");

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
