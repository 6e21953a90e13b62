package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.users.UserGroup;

import java.util.Enumeration;

/**
 * Query results that wrap an enumeration of legacy user groups.
 */
abstract class LegacyUserGroupEnumerationQueryResults implements EntityQueryResults {
  
  /////////////////////////////////////////////////////////////////////
  // member data
  /////////////////////////////////////////////////////////////////////
  private Enumeration userGroupEnumeration;
  
  
  /////////////////////////////////////////////////////////////////////
  // constructor
  /////////////////////////////////////////////////////////////////////
  /**
   * Construct a new LegacyUserGroupEnumerationQueryResults.
   *  
   * @param userGroupEnumeration  collection of results to wrap in a query result interface
   */
  LegacyUserGroupEnumerationQueryResults(Enumeration userGroupEnumeration) {
    
    // Null is rejected here, so hasNext and next never meet a null enumeration before close.
    if (userGroupEnumeration == null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nLegacyUserGroupEnumerationQueryResults Constructor: ");
      exceptionMessage.append("\n\t userGroups enumeration is null");
      throw new NullPointerException(exceptionMessage.toString());
    }
    
    this.userGroupEnumeration = userGroupEnumeration;
    
  }
  
  
  /////////////////////////////////////////////////////////////////////
  // implement Iterator interface
  /////////////////////////////////////////////////////////////////////
  public boolean hasNext() {
    return userGroupEnumeration.hasMoreElements();
  }
  
  public Object next() {
    // Each group becomes an entity only when read, so unread groups are never converted. An
    // element that is not a UserGroup fails with a ClassCastException.
    UserGroup nextUserGroup = (UserGroup)userGroupEnumeration.nextElement();
    return createSingleGroupEntity(nextUserGroup);
  }
  
  /**
   * Create the specific implementation of entity object for this manager's type of entity.
   * 
   * @param legacyGroup The legacy user group that will back this entity.
   * @return the entity backed by the given group
   */
  abstract Entity createSingleGroupEntity(UserGroup legacyGroup);
  
  /**
   * Not implemented.
   *
   */
  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
  
  
  /////////////////////////////////////////////////////////////////////
  // implement EntityCollection interface
  /////////////////////////////////////////////////////////////////////
  
  /**
   * Not implemented.
   *
   */
  public int size() throws UnsupportedOperationException {
    // An enumeration cannot be counted without consuming it, so size is unsupported.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Close the current result list by releasing the wrapped enumeration.
   * Results can no longer be read afterwards.
   */
  public void close() {
    // After this, hasNext and next throw NullPointerException.
    userGroupEnumeration = null;
  }
}
