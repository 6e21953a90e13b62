/*
 * Reports that a locked query terms list was asked to accept another term.
 */
package com.ixrotia.entity;

public class QueryTermsLockedException extends EntityManagementRuntimeException {
  public QueryTermsLockedException() {}
  
  public QueryTermsLockedException(String message) {
    super(message);
  }
  
  /**
   * Always returns the same fixed text, whichever constructor was used.
   */
  public String getMessage() {
    StringBuffer exceptionMessage = new StringBuffer("The query terms list has been locked.  Terms cannot be added.");
    super.addClientMessage(exceptionMessage);
    return exceptionMessage.toString();
  }
}
