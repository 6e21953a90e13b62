/*
 * Reports that a method requiring a unique property was called with a property that is not marked
 * unique. It holds the entity type ID and property ID for the message.
 */
package com.ixrotia.entity;

public class PropertyNotUniqueException extends EntityManagementRuntimeException {
  private String entityTypeID;
  
  private String propertyNotUniqueID;
  
  /**
   * The no-argument constructor is private, so both IDs are provided by callers.
   */
  private PropertyNotUniqueException() {}
  
  public PropertyNotUniqueException(String entityTypeID, String propertyNotUniqueID) {
    this.entityTypeID = entityTypeID;
    this.propertyNotUniqueID = propertyNotUniqueID;
  }
  
  public PropertyNotUniqueException(String entityTypeID, String propertyNotUniqueID, String message) {
    super(message);
    this.entityTypeID = entityTypeID;
    this.propertyNotUniqueID = propertyNotUniqueID;
  }
  
  public String getEntityTypeID() {
    return this.entityTypeID;
  }
  
  public String getPropertyNotUniqueID() {
    return this.propertyNotUniqueID;
  }
  
  /**
   * Builds the message text on each call and ends it with two newlines. The buffer is passed to
   * addClientMessage before its text is returned.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nThe property, ");
    message.append(getPropertyNotUniqueID());
    message.append(", associated with the entity type, ");
    message.append(getEntityTypeID());
    message.append(", is not marked as unique as required by the method called.\n");
    message.append("\n");
    super.addClientMessage(message);
    return message.toString();
  }
}
