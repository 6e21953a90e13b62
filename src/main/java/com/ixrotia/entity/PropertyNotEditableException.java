/*
 * Reports an attempt to edit a property that its entity type marks as not editable. It keeps the
 * entity type ID and the property ID, and builds its message from them when asked.
 */
package com.ixrotia.entity;

public class PropertyNotEditableException extends EntityManagementRuntimeException {
  private String entityTypeID;
  
  private String propertyNotEditableID;
  
  /**
   * The no-argument constructor is private, so both IDs must be given at construction.
   */
  private PropertyNotEditableException() {}
  
  public PropertyNotEditableException(String entityTypeID, String propertyNotEditableID) {
    this.entityTypeID = entityTypeID;
    this.propertyNotEditableID = propertyNotEditableID;
  }
  
  public PropertyNotEditableException(String entityTypeID, String propertyNotEditableID, String message) {
    super(message);
    this.entityTypeID = entityTypeID;
    this.propertyNotEditableID = propertyNotEditableID;
  }
  
  public String getEntityTypeID() {
    return this.entityTypeID;
  }
  
  public String getPropertyNotEditableID() {
    return this.propertyNotEditableID;
  }
  
  /**
   * Composes the property ID and type ID into a fresh buffer on each call. It passes the buffer to
   * addClientMessage before returning the buffer's text, and a null ID prints as "null".
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nAn attempt was made to edit the property, ");
    message.append(getPropertyNotEditableID());
    message.append(", in the entity type, ");
    message.append(getEntityTypeID());
    message.append(".  This property is marked as not editable.\n");
    super.addClientMessage(message);
    return message.toString();
  }
}
