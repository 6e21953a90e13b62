/*
 * Reports that an entity was being created without a value for a property its type marks as
 * required. It stores the type ID and property ID used in the message.
 */
package com.ixrotia.entity;

public class PropertyRequiredException extends EntityManagementRuntimeException {
  private String entityTypeID;
  
  private String propertyRequiredID;
  
  /**
   * The no-argument constructor is private, so both IDs must be supplied.
   */
  private PropertyRequiredException() {}
  
  public PropertyRequiredException(String entityTypeID, String propertyRequiredID) {
    this.entityTypeID = entityTypeID;
    this.propertyRequiredID = propertyRequiredID;
  }
  
  public PropertyRequiredException(String entityTypeID, String propertyRequiredID, String message) {
    super(message);
    this.entityTypeID = entityTypeID;
    this.propertyRequiredID = propertyRequiredID;
  }
  
  public String getEntityTypeID() {
    return this.entityTypeID;
  }
  
  public String getPropertyRequiredID() {
    return this.propertyRequiredID;
  }
  
  /**
   * Reads the fields directly rather than through the getters, which gives the same result here.
   * The text is built fresh on each call and registered with addClientMessage.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nAn attempt was made to create an Entity of the entity type, ");
    message.append(this.entityTypeID);
    message.append(", without setting a required property, ");
    message.append(this.propertyRequiredID);
    message.append(".  Please set this property when creating an Entity of this entity type.\n");
    super.addClientMessage(message);
    return message.toString();
  }
}
