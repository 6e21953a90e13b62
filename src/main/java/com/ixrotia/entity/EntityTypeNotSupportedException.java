package com.ixrotia.entity;

/**
 * This exception gets thrown when a manager or a query object requests some
 * action on an <code>EntityType</code> which it does not support.
 *
 * @see com.ixrotia.entity.EntityType
 */
public class EntityTypeNotSupportedException extends EntityManagementRuntimeException {
  private String entityTypeNotSupportedID;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeNotSupportedException() {
  }

  /**
   * The ID is stored as given. A null ID appears as "null" in the message, because StringBuffer
   * appends a null String that way.
   */
  public EntityTypeNotSupportedException(String entityTypeNotSupportedID) {
    this.entityTypeNotSupportedID = entityTypeNotSupportedID;
  }

  public EntityTypeNotSupportedException(String entityTypeNotSupportedID, String message) {
    super(message);
    this.entityTypeNotSupportedID = entityTypeNotSupportedID;
  }

  /**
   * Gets the ID of the entity type which is not supported.
   *
   * @return the ID of the unsupported entity type.
   */
  public String getEntityTypeNotSupportedID() {
    return entityTypeNotSupportedID;
  }

  /**
   * The text starts with a newline and is rebuilt and passed to addClientMessage on every call.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nA entityType with ID, ");
    message.append(getEntityTypeNotSupportedID());
    message.append(", is not supported by this EntityManager or EntityQueryManager.");

    super.addClientMessage(message);
    return message.toString();
  }
}
