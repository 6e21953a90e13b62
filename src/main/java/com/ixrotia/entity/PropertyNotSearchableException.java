/*
 * Reports that a query term was requested on a property whose isSearchable flag is false. It keeps
 * the property object itself and reads its ID only when the message is built.
 */
package com.ixrotia.entity;

public class PropertyNotSearchableException extends EntityManagementRuntimeException {
  /**
   * This field has package access, unlike the private fields of the sibling exceptions.
   */
  EntityProperty propertyNotSearchable;
  
  private PropertyNotSearchableException() {}
  
  public PropertyNotSearchableException(EntityProperty propertyNotSearchable) {
    this.propertyNotSearchable = propertyNotSearchable;
  }
  
  public PropertyNotSearchableException(EntityProperty propertyNotSearchable, String message) {
    super(message);
    this.propertyNotSearchable = propertyNotSearchable;
  }
  
  public EntityProperty getPropertyNotSearchable() {
    return this.propertyNotSearchable;
  }
  
  /**
   * Reads the ID from the stored property at call time, so a null property throws a
   * NullPointerException here. The text then goes through addClientMessage.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("An attempt was made to create a query term to search for entities ");
    exceptionMessage.append("by the property, ");
    exceptionMessage.append(this.propertyNotSearchable.getID());
    exceptionMessage.append(".  This property cannot be used to search for queries.");
    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
