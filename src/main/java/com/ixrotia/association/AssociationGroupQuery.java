package com.ixrotia.association;

import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An AssociationGroupQuery is an object in which information about a 
 * collection of association groups is stored, which identifies the criteria to use in
 * querying an AssociationGroupManager for a set of Association groups.
 * The key types of the AssociationGroupQuery should be a subset of the
 * key types of the AssociationGroups to be returned.
 * The key types use strict equivalence when matching.
 */
public class AssociationGroupQuery {
  /**
   * Null until setFriendlyID is called. The manager treats null and "" alike, as no restriction.
   */
  private String _friendlyID = null;
  private HashSet _typeSet = new HashSet();

  public String getFriendlyID() {
    return _friendlyID;
  }

  /**
   *
   * @return an Iterator over the key types of this query
   */
  public Iterator getKeyTypes()
  {
    return _typeSet.iterator();
  }

  /**
   * Returns null if the key type was not present.
   */
  public String removeKeyType(String keyType) {
    if (_typeSet.remove(keyType)) {
      return keyType;
    } return null;
  }

  /**
   * Limit queried groups to only those with the given unique ID.
   *
   * @param friendlyID the friendly ID to use
   */
  public void setFriendlyID(String friendlyID) {
    if (friendlyID == null) {
      // A null ID is stored as "", so once set, getFriendlyID never returns null.
      friendlyID = "";
    }
    if (friendlyID.length() > AssociationGroupManager.MAX_STRING_LENGTH) {
      throw new IllegalArgumentException("friendlyID is too long.");
    }
    _friendlyID = friendlyID;
  }

  /**
   * Add a key type to this query.
   *
   * @param keyType the new key type
   * @return null or the duplicate key type
   */
  public String setKeyType(String keyType) {
    if (keyType == null) {
      keyType = "";
    }
    if (keyType.length() > AssociationGroupManager.MAX_STRING_LENGTH) {
      throw new IllegalArgumentException("keyType is too long.");
    }
    // Returns null when the type is newly added, or keyType itself when it was already present. A
    // null type is stored as "".
    return _typeSet.add(keyType) ? null : keyType;
  }

  private static final LogWrapper LOGIP = new LogWrapper(AssociationGroupQuery.class, "com.ixrotia.association");
}
