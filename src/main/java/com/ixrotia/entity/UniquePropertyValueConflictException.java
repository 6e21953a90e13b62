/*
 * Reports that a value for a property declared unique is already used by another entity of the
 * same type. It keeps the type ID, the property ID and the conflicting value. Unlike its siblings,
 * it extends EntityManagementException rather than the runtime variant.
 */
package com.ixrotia.entity;

public class UniquePropertyValueConflictException extends EntityManagementException {
  private String entityTypeID;
  
  private String uniqueEntityPropertyID;
  
  private Object propertyValueWithConflict;
  
  /**
   * The no-argument constructor is private, so the type, the property and the value are always
   * supplied.
   */
  private UniquePropertyValueConflictException() {}
  
  public UniquePropertyValueConflictException(String entityTypeID, String uniqueEntityPropertyID, Object propertyValueWithConflict) {
    this.entityTypeID = entityTypeID;
    this.uniqueEntityPropertyID = uniqueEntityPropertyID;
    this.propertyValueWithConflict = propertyValueWithConflict;
  }
  
  public UniquePropertyValueConflictException(String entityTypeID, String uniqueEntityPropertyID, Object propertyValueWithConflict, String message) {
    super(message);
    this.entityTypeID = entityTypeID;
    this.uniqueEntityPropertyID = uniqueEntityPropertyID;
    this.propertyValueWithConflict = propertyValueWithConflict;
  }
  
  public String getEntityTypeID() {
    return this.entityTypeID;
  }
  
  public String getUniquePropertyID() {
    return this.uniqueEntityPropertyID;
  }
  
  /**
   * Returns the value object itself, which may be of any type.
   */
  public Object getValueWithConflict() {
    return this.propertyValueWithConflict;
  }
  
  /**
   * Appends the conflicting value through StringBuffer.append(Object), so the value's toString
   * appears in the text and null prints as "null". The buffer goes to addClientMessage before its
   * text is returned.
   */
  public String getMessage() {
    StringBuffer message = new StringBuffer();
    message.append("\nAn entity of entity type, ");
    message.append(getEntityTypeID());
    message.append(", already has the property, ");
    message.append(getUniquePropertyID());
    message.append(", set to the value, ");
    message.append(getValueWithConflict());
    message.append(".  Two entities of the same type cannot have the same value for this property");
    message.append(" because it is declared 'unique'.\n");
    super.addClientMessage(message);
    return message.toString();
  }
}
