/*
 * Reports that a property ID was looked up in an entity type that has no such property. It records
 * both IDs and turns them into a message when asked.
 */
package com.ixrotia.entity;

public class PropertyNotFoundException extends EntityManagementRuntimeException {
  private String queriedEntityTypeID;
  
  private String propertyNotFoundID;
  
  /**
   * The no-argument constructor is private, so the queried type ID and the missing property ID are
   * always supplied.
   */
  private PropertyNotFoundException() {}
  
  public PropertyNotFoundException(String queriedEntityTypeID, String propertyNotFoundID) {
    this.queriedEntityTypeID = queriedEntityTypeID;
    this.propertyNotFoundID = propertyNotFoundID;
  }
  
  public PropertyNotFoundException(String queriedEntityTypeID, String propertyNotFoundID, String message) {
    super(message);
    this.queriedEntityTypeID = queriedEntityTypeID;
    this.propertyNotFoundID = propertyNotFoundID;
  }
  
  public String getQueriedEntityTypeID() {
    return this.queriedEntityTypeID;
  }
  
  public String getPropertyNotFoundID() {
    return this.propertyNotFoundID;
  }
  
  /**
   * Builds the message from the two stored IDs on every call. It registers the buffer through
   * addClientMessage and then returns its text.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nThe property, ");
    message.append(getPropertyNotFoundID());
    message.append(", was not found in the entity type, ");
    message.append(getQueriedEntityTypeID());
    message.append(".\n");
    super.addClientMessage(message);
    return message.toString();
  }
}
