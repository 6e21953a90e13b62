package com.ixrotia.association;

/**
 * Gets thrown when setting a duplicate association ID.
 */
public class DuplicateIDException
  extends AssociationException {
  public DuplicateIDException() {
  }
  /**
   * Thrown by createAssociationGroup when the friendly ID is already taken.
   */
  public DuplicateIDException(String errorMessage) {
    super(errorMessage);
  }
}
