package com.ixrotia.association;

import java.util.HashMap;

/**
 * The instance of this class represents an AssociationQuery, which is an object in which information is stored
 * which identifies the criteria to use in querying a group for a set of Associations.
 */
public class AssociationQuery {
  private HashMap _keyMap = new HashMap();
  /**
   * Built lazily from _keyMap and cleared by every setValue and removeValue.
   */
  private String[] _cachedKeys;

  /**
   * @return the key types set in this query
   */
  public String[] getKeyTypes() {
    if (_cachedKeys == null) {
      _cachedKeys = (String[])_keyMap.keySet().toArray(new String[_keyMap.size()]);
    }
    // Returns the cached array itself, so changes to its elements show up in later calls until the
    // next set or remove.
    return _cachedKeys;
  }

  public String getValue(String keyType) {
    return (String)_keyMap.get(keyType);
  }

  public String removeValue(String keyType) {
    // clear cached keys
    _cachedKeys = null;

    // remove from uncached
    return (String)_keyMap.remove(keyType);
  }

  /**
   * Set the value of a key type in this query.
   */
  public String setValue(String keyType, String value) {
    // clear cached keys
    _cachedKeys = null;

    // add to uncached
    if (keyType == null) {
      keyType = "";
    }
    if (value == null) {
      value = "";
    }
    if (keyType.length() > AssociationGroupManager.MAX_STRING_LENGTH) {
      throw new IllegalArgumentException("keyType is too long.");
    }
    if (value.length() > AssociationGroupManager.MAX_STRING_LENGTH) {
      throw new IllegalArgumentException("value is too long.");
    }
    // Returns the previous value or null. Null keys and values are stored as "", so any later
    // value here is never null.
    return (String)_keyMap.put(keyType, value);
  }
}
