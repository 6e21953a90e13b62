package com.ixrotia.entity;

/**
 * This exception is thrown when a <code>QueryOperator</code> is used with
 * an entity property whose data type it does not support.
 *
 * @see QueryOperator
 */
public class InvalidQueryOperatorException extends EntityManagementRuntimeException {
  private EntityProperty entityProperty;
  private QueryOperator queryOperator;

  /**
   * Consumers should NOT use this constructor.
   */
  private InvalidQueryOperatorException() {
  }

  /**
   * Both arguments are stored unchecked. getMessage dereferences them, so a null fails only when
   * the message is read.
   */
  public InvalidQueryOperatorException(EntityProperty entityProperty,
                                       QueryOperator queryOperator)
  {
    this.entityProperty = entityProperty;
    this.queryOperator = queryOperator;
  }

  public InvalidQueryOperatorException(EntityProperty entityProperty,
                                       QueryOperator queryOperator,
                                       String message)
  {
    super(message);
    this.entityProperty = entityProperty;
    this.queryOperator = queryOperator;
  }

  /**
   * Gets the EntityProperty which has a bad data type.
   *
   * @return the EntityProperty which has a bad data type.
   */
  public EntityProperty getPropertyDataType() {
    // Despite its name, this returns the whole EntityProperty, not its data type.
    return this.entityProperty;
  }

  /**
   * Gets the QueryOperator which was used during an attempt at comparing
   * data values.
   *
   * @return the QueryOperator which was used during an attempt at
   *   comparing data values.
   */
  public QueryOperator getQueryOperator() {
    return queryOperator;
  }

  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to use the query operator, ");
    exceptionMessage.append(queryOperator.getID());
    exceptionMessage.append(", to search for entities by the property, ");
    exceptionMessage.append(entityProperty.getID());
    exceptionMessage.append(".  This query operator does not support this ");
    exceptionMessage.append("property's data type, ");
    // getDataType returns a Class, which is appended through its toString, for example "class
    // java.lang.String".
    exceptionMessage.append(entityProperty.getDataType());
    exceptionMessage.append(".");

    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }

}
