package com.ixrotia.association;

import com.ixrotia.common.internal.WriterPreferenceReadWriteLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key/value state in three layers: persisted values, staged changes and staged deletions. Readers
 * see persisted values overlaid by changes, minus deletions. Every writer goes through one
 * writer-preference lock and clears the cached summary.
 */
class GenericStateNegotiations {
  /**
   * the lock
   */
  private WriterPreferenceReadWriteLock lock = new WriterPreferenceReadWriteLock();

  /**
   * staged changes, not yet flushed to the persisted map
   */
  private Map _changeMap;

  /**
   * keys staged for deletion
   */
  private Set _deleteSet;

  /**
   * persisted values
   */
  private Map _persistMap;

  /**
   * a cached Map of the resolved map
   * cleared when updates are made
   * generated upon request
   */
  private Map _cachedSummary = null;

  /**
   * create a GenericStateNegotiations
   * <b>NOT THREAD SAFE</b>
   */
  public GenericStateNegotiations() {
    _deleteSet = new HashSet();
    _changeMap = new HashMap();
    _persistMap = new HashMap();
  }
  /**
   * create a GenericStateNegotiations with an existing map
   * <b>NOT THREAD SAFE</b>
   */
  public GenericStateNegotiations(Map givenMap, boolean hasChanges) {
    _deleteSet = new HashSet();

    // copy the given map either as staged changes or as persisted values
    if (hasChanges) {
      // Copied, so later changes to givenMap do not reach this object.
      _changeMap = new HashMap(givenMap);
      _persistMap = new HashMap();
    } else {
      _changeMap = new HashMap();
      _persistMap = new HashMap(givenMap);
    }
  }
  /**
   * acquire a write lock
   */
  private void guaranteeAcquireWriteLock() {

    boolean success = false;
    while (!success) {
      try {
        // Blocks until the lock is held; an interrupt only causes a retry.
        lock.writeLock().acquire();

        // we have left the try
        success = true;
      } catch (InterruptedException e) {
        // retry until the lock is acquired
      }
    }
  }
  /**
   * acquire a read lock
   */
  private void guaranteeAcquireReadLock() {

    boolean success = false;
    while (!success) {
      try {
        // Blocks until the lock is held; an interrupt only causes a retry.
        lock.readLock().acquire();

        // we have left the try
        success = true;
      } catch (InterruptedException e) {
        // retry until the lock is acquired
      }
    }
  }

  public void cancelChanges() {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      // Only staged state is dropped; persisted values stay.
      _changeMap.clear();
      _deleteSet.clear();
    } finally {
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }
  public Object deleteProperty(Object property) {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      // no deletion if we're already staging a deletion
      if (_deleteSet.contains(property))
        return null;

      // A key staged with a null value counts as absent and falls through to the persisted value.
      // Returns the value that will disappear, or null if nothing is there or a deletion is
      // already staged.
      Object changedRet = _changeMap.get(property);
      if (changedRet != null) {
        _deleteSet.add(property);

        return changedRet;
      } else {
        changedRet = _persistMap.get(property);
        if (changedRet == null) {
          return null;
        }
        _deleteSet.add(property);

        return changedRet;
      }
    } finally {
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }

  /**
   * commits all changes to the persistance storage
   */
  public void flushChanges() {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      // do the actual flush
      _persistMap.putAll(_changeMap);
      // delete things
      for (Iterator deleteIter = _deleteSet.iterator(); deleteIter.hasNext();) {
        _persistMap.remove(deleteIter.next());
      }
      _changeMap.clear();
      _deleteSet.clear();
    } finally {
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }

  /**
   * returns the value of a stored property
   */
  public Object getProperty(Object property) {

    return getCachedSummary().get(property);
  }

  /**
   * set a property on data load
   * changes all previous mappings to this one
   */
   public Object initProperty(Object property, Object value) {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      // Writes straight to persisted values. A staged change or deletion for the same key still
      // masks this value.
      return _persistMap.put(property, value);
    } finally {
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }

  /**
   * list all the property keys that have been set
   */
  public Iterator listAllKeys() {

    return getCachedSummary().keySet().iterator();
  }

  public Iterator listAllProperties() {

    return getCachedSummary().values().iterator();
  }


  /**
   * list all the change keys
   */
  public Iterator listChanges() {

    guaranteeAcquireReadLock();
    try {
      // Copied under the read lock so the iterator survives the release. Keys staged for deletion
      // are left out.
      List changes = new LinkedList(_changeMap.keySet());
      changes.removeAll(_deleteSet);
      return changes.iterator();
    } finally {
      lock.readLock().release();
    }
  }

  /**
   * list all the deletions that have been set
   */
  public Iterator listDeletions() {

    // acquire read lock
    guaranteeAcquireReadLock();

    try {
      return new ArrayList(_deleteSet).iterator();
    } finally {
      lock.readLock().release();
    }
  }

  /**
   * remove a change from the list
   * return boolean if a change was removed
   */
  public boolean restoreProperty(Object property) {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      Object changedRet = _changeMap.remove(property);
      // True if a staged deletion or a non-null staged change was dropped.
      return (_deleteSet.remove(property) || (changedRet != null));
    } finally {
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }

  /**
   * set a change on "store" or "set" command
   */
  public Object setProperty(Object property, Object value) {
    // may write in various unpredictable ways
    guaranteeAcquireWriteLock();

    try {
      // Returns null if a deletion was staged, otherwise the previous staged value, otherwise the
      // persisted one. Example: persisted a=1, set a=2 returns 1, then set a=3 returns 2.
      Object changedRet = _changeMap.put(property, value);
      if (_deleteSet.remove(property))
        return null;

      if (changedRet != null)
        return changedRet;

      changedRet = _persistMap.get(property);
      return changedRet;
    } finally {
      // cached summary is now false
      _cachedSummary = null;
      lock.writeLock().release();
    }
  }

  /**
   * Use cached summary if it exists, but make one if it does not.
   */
  public Map getCachedSummary() {

    // have read lock
    guaranteeAcquireReadLock();

    // try to get cached and return
    try {
      // The cached map is returned itself, not a copy.
      if (_cachedSummary != null)
        return _cachedSummary;
    } finally {
      lock.readLock().release();
    }

    // have write lock
    guaranteeAcquireWriteLock();

    try {
      // Checked again because another writer may have built or cleared the cache between dropping
      // the read lock and taking the write lock.
      if (_cachedSummary == null) {
        // make a shallow copy of the persistant storage
        _cachedSummary = new HashMap(_persistMap);
        // update it with any changes that have been made
        _cachedSummary.putAll(_changeMap);
        // delete things
        for (Iterator deleteIter = _deleteSet.iterator(); deleteIter.hasNext();)
          _cachedSummary.remove(deleteIter.next());
      }

      return _cachedSummary;
    } finally {
      lock.writeLock().release();
    }
  }
}
