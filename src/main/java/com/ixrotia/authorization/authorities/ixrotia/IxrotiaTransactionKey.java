/*
 * Cache key that names one resource and one authorization context by their UIDs; equality and
 * hashing use both strings, and the hash is computed once and kept.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.spi.TransactionManager;

class IxrotiaTransactionKey implements TransactionManager.TransactionKey {
  private String resourceUID = null;
  private String contextUID = null;

  /**
   * Transient, so a deserialized key starts with hashCalculated false and rebuilds the hash on
   * first use.
   */
  private transient boolean hashCalculated = false;
  private transient int hash = -1;

    private static final long serialVersionUID = 9146402841902000098L;

  public IxrotiaTransactionKey(String resourceUID, String contextUID) {
    // Both UIDs are required because equals and hashCode dereference them without null checks.
    if ((resourceUID == null) || (contextUID == null))
      throw new IllegalArgumentException("no null arguments allowed in IxrotiaTransationKey(String,String)");

    this.resourceUID = resourceUID;
    this.contextUID = contextUID;
  }

  public String getResourceUID() {
    return resourceUID;
  }

  public String getContextUID() {
    return contextUID;
  }

  public boolean equals(Object o) {
    if(o == this)
      return true;

    if(o == null)
      return false;

    try {
      // Any object that is not an IxrotiaTransactionKey fails this cast and is reported as
      // unequal.
      IxrotiaTransactionKey anotherKey = (IxrotiaTransactionKey)o;

      // Comparing hashes first rejects most unequal keys before either string comparison.
      if(anotherKey.hashCode() != hashCode())
        return false;

      if(!resourceUID.equals(anotherKey.resourceUID))
        return false;

      if(!contextUID.equals(anotherKey.contextUID))
        return false;
    } catch (ClassCastException ccex) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    if(!hashCalculated) {
      // A sum of both string hashes, so swapping resource and context gives the same hash; equals
      // still tells such keys apart by comparing each field.
      hash = resourceUID.hashCode() + contextUID.hashCode();
      hashCalculated = true;
    }

    return hash;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(200);

    buf.append("resourceUID: ").append(resourceUID);
    buf.append("contextUID: ").append(contextUID);

    return buf.toString();
  }
}
