/*
 * Reports that an operator ID is not supported by the query manager that was asked to use it. It
 * keeps the ID for the message.
 */
package com.ixrotia.entity;

public class QueryOperatorNotSupportedException extends EntityManagementRuntimeException {
  private String operatorID;
  
  private QueryOperatorNotSupportedException() {}
  
  public QueryOperatorNotSupportedException(String operatorID) {
    this.operatorID = operatorID;
  }
  
  public QueryOperatorNotSupportedException(String operatorID, String message) {
    super(message);
    this.operatorID = operatorID;
  }
  
  public String getQueryOperatorID() {
    return this.operatorID;
  }
  
  /**
   * Builds the message from the stored operator ID on each call, with a null ID printing as
   * "null", and registers it through addClientMessage.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("A query operator with ID, ");
    exceptionMessage.append(this.operatorID);
    exceptionMessage.append(", is not supported by this EntityQueryManager instance.");
    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
