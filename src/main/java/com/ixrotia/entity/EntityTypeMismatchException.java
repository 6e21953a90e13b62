package com.ixrotia.entity;

/**
 * This exception gets thrown when a process gets passed an entity type
 * other than the one with which it was configured.
 *
 * @see QueryResultsFormatter
 */
public class EntityTypeMismatchException extends EntityManagementRuntimeException {
  EntityType exceptedEntityType;
  EntityType providedEntityType;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityTypeMismatchException() {
  }

  /**
   * Both types are only stored here. They are dereferenced in getMessage, so a null type fails
   * when the message is read, not at construction.
   */
  public EntityTypeMismatchException(EntityType exceptedEntityType,
                                     EntityType providedEntityType)
  {
    this.exceptedEntityType = exceptedEntityType;
    this.providedEntityType = providedEntityType;
  }

  public EntityTypeMismatchException(EntityType exceptedEntityType,
                                     EntityType providedEntityType,
                                     String message)
  {
    super(message);
    this.exceptedEntityType = exceptedEntityType;
    this.providedEntityType = providedEntityType;
  }

  /**
   * Gets the entity type that the process expected.
   *
   * @return the expected entity type.
   */
  public EntityType getResultsFormatterEntityType() {
    // Returns exceptedEntityType, the type the process was configured with.
    return exceptedEntityType;
  }

  /**
   * Gets the entity type passed to the running query or utility.
   *
   * @return the entity type which the exception's thrower passed in
   */
  public EntityType getEntityQueryEntityType() {
    return providedEntityType;
  }

  /**
   * The text is rebuilt on each call and handed to addClientMessage before it is returned.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to initiate a process with an ");
    exceptionMessage.append("incorrect entity type.");
    exceptionMessage.append("  The process expected the entity type: ");
    exceptionMessage.append(exceptedEntityType.getID());
    exceptionMessage.append(".  The provided entity type was: ");
    exceptionMessage.append(providedEntityType.getID());
    exceptionMessage.append(".");

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
