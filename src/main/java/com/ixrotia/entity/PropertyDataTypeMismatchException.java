/*
 * Reports, as an entity-management runtime exception, that a property was given a value whose
 * class differs from the property's declared class. It keeps the property ID and both classes, and
 * builds its message text from them on demand.
 */
package com.ixrotia.entity;

public class PropertyDataTypeMismatchException extends EntityManagementRuntimeException {
  private String propertyID;
  
  private Class propertyDataType;
  
  private Class mismatchedDataType;
  
  /**
   * The no-argument constructor is private, so callers must supply the property ID and both
   * classes.
   */
  private PropertyDataTypeMismatchException() {}
  
  public PropertyDataTypeMismatchException(String propertyID, Class propertyDataType, Class mismatchedDataType) {
    this.propertyID = propertyID;
    this.propertyDataType = propertyDataType;
    this.mismatchedDataType = mismatchedDataType;
  }
  
  public PropertyDataTypeMismatchException(String propertyID, Class propertyDataType, Class mismatchedDataType, String message) {
    super(message);
    this.propertyID = propertyID;
    this.propertyDataType = propertyDataType;
    this.mismatchedDataType = mismatchedDataType;
  }
  
  public String getPropertyID() {
    return this.propertyID;
  }
  
  public Class getPropertyDataType() {
    return this.propertyDataType;
  }
  
  public Class getMismatchedDataType() {
    return this.mismatchedDataType;
  }
  
  /**
   * Rebuilds the text on every call from the stored ID and classes. It hands the buffer to the
   * inherited addClientMessage and then returns the buffer's contents, so a class prints in the
   * form "class java.lang.String".
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nAn attempt was made to set a property, ");
    message.append(getPropertyID());
    message.append(", and data type, ");
    message.append(getPropertyDataType());
    message.append(", with a value of type, ");
    message.append(getMismatchedDataType());
    message.append(".  This data type mismatch is not allowed.");
    super.addClientMessage(message);
    return message.toString();
  }
}
