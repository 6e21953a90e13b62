package com.ixrotia.entity;

/**
 * This exception gets thrown when an <code>EntityType</code> with a
 * requested ID is not found.
 *
 * @see com.ixrotia.entity.EntityType
 */
public class EntityTypeNotFoundException extends EntityManagementRuntimeException {
  private String entityTypeNotFoundID;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeNotFoundException() {
  }

  /**
   * The ID is stored as given. A null ID appears as "null" in the message, because StringBuffer
   * appends a null String that way.
   */
  public EntityTypeNotFoundException(String entityTypeNotFoundID) {
    this.entityTypeNotFoundID = entityTypeNotFoundID;
  }

  public EntityTypeNotFoundException(String entityTypeNotFoundID, String message) {
    super(message);
    this.entityTypeNotFoundID = entityTypeNotFoundID;
  }

  /**
   * Gets the entity type ID which could not be found.
   *
   * @return the entity type ID which could not be found.
   */
  public String getEntityTypeIDNotFound() {
    return entityTypeNotFoundID;
  }

  /**
   * The text starts with a newline and is rebuilt and passed to addClientMessage on every call.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nAn entity type with ID, ");
    message.append(entityTypeNotFoundID);
    message.append(", was not found.");

    super.addClientMessage(message);
    return message.toString();
  }
}
