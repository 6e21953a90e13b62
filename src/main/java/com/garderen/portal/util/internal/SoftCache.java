package com.garderen.portal.util.internal;

import com.garderen.portal.util.concurrent.WriterPreferenceReadWriteLock;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A threadsafe SoftReference cache that swaps the underlying
 * maps on every change to prevent memory leakage from stale SoftReferences.
 * </p>
 * This implementation does not allow null keys or null values.
 *
 **/
public class SoftCache {

    /** The ReferenceQueue for our RelatedSoftReferences **/
    private static ReferenceQueue referenceQueue = new ReferenceQueue();
    /** The daemon thread that polls our ReferenceQueue */
    private static Thread monitor;

    /** The map containingKeys mapped to our RelatedSoftReferences */
    private volatile Map external;
    /**
     * The map onto which new entries are pushed and from which stale
     * entries are removed.
     */
    private Map internal;

    /**
     * The lock thatwill allow multiple non-mutative strong references
     * at a time, while mutative calls wait until all strong references
     * are gone.
     */
    private WriterPreferenceReadWriteLock lock =
	new WriterPreferenceReadWriteLock();

    /** Bumped on every swap so that lock-free reads can detect a swap */
    private volatile int changeCount = 0;

    /** Are keys to be sorted? */
    private boolean sorted;

  /**
   * Start the monitor and init the maps.
   * Sort the keys.
   **/  
  public SoftCache() {
    this(true);
  }

  /**
   * Strat the monitor and init the maps.
   * Sort the keys if sort is true.
   */
  public SoftCache(boolean sort) {
    // One static monitor thread serves every SoftCache. The second check under the queue lock
    // keeps a second thread from being started.
    if (monitor == null) {
      synchronized(referenceQueue) {
	if (monitor == null) {
	  monitor = new Thread(new Monitor(),
	    "SoftCache Monitor Thread");
	  // As a daemon, the monitor does not keep the JVM running.
	  monitor.setDaemon(true);
	  monitor.setPriority(Thread.MIN_PRIORITY + 1);
	  monitor.start();
	}
      }
    }
    this.sorted = sort;
    // Sorted maps are needed for removeRange.
    if (sort) {
      external = new TreeMap();
      internal = new TreeMap();
    } else {
      external = new HashMap();
      internal = new HashMap();
    }
  }

  /**
   * Acquire the read lock, retrying if interrupted.
   */
  private void acquireReadLock() {
    // Interrupts are swallowed and the acquire is retried, so these methods never fail on
    // interrupt.
    boolean gotLock = false;
    while (!gotLock) {
      try {
	lock.readLock().acquire();
	gotLock = true;
      } catch( InterruptedException ie) {}
    }
  }

  /**
   * Acquire the write lock, retrying if interrupted.
   */
  private void acquireWriteLock() {
    boolean gotLock = false;
    while (!gotLock) {
      try {
	lock.writeLock().acquire();
	gotLock = true;
      } catch( InterruptedException ie) {}
    }
  }

  public void put(Comparable key, Object value) {
    put((Object)key,value);
  }

  /** 
   * The underying implementation of put, which includes comparable specific
   * logic.
   **/ 
  public void put(Object key, Object value) {
    acquireWriteLock();
    try {
      // Create the new RelatedSoftReference.
      RelatedSoftReference newRef =
	  new RelatedSoftReference(this,key, value);
      // The entry goes into internal, swap publishes that map to lock-free readers, and the same
      // entry is then written into the new internal. This keeps both maps equal between writes.
      internal.put(key, newRef);

      // swap the maps.
	swap();
	// Copy the change over the new internal.
	RelatedSoftReference oldRef =
	    (RelatedSoftReference) internal.put(key, newRef);

	// If the old value was locked, lock the new one.
	if (oldRef != null &&
	  oldRef.isLocked()) {

	  // Atomic switch... there must never be "locked" and "unlocked"
	  // states in the same map.
	  newRef.lock();
	  // A locked value keeps its strong reference across a replacement: the lock moves from the
	  // old reference to the new one.
	  oldRef.unlock();
      }
    } finally {
      lock.writeLock().release();
    }
  }


  /**
   * Add the value pending no pre-existing value for the same key.
   * @return if the value was available (or not added)
   *   returns the availalbe, otherwise returns the value added
   */
  public Object putIfNotContained(Object key, Object value) {
    acquireWriteLock();
    try {
      // Test if the key is present.
      RelatedSoftReference oldRef =
	(RelatedSoftReference) internal.get(key);
      // If so, return the existing value (if available)
      if (oldRef != null) {
	// An entry whose value was already collected counts as absent and is replaced.
	Object oldValue = oldRef.get();
	if (oldValue != null)
	  return oldValue;
      }
      // Otherwise, start the actual put steps from above.
      
      // Create the new RelatedSoftReference.
      RelatedSoftReference newRef =
	  new RelatedSoftReference(this,key, value);
      internal.put(key, newRef);
      
      // swap the maps.
      swap();
      
      // Copy the change over the new internal.
      internal.put(key, newRef);
      // Return the put value.
      return value;
    } finally {
      lock.writeLock().release();
    }
  }

  /**
   * @return true if and only if the key is contained in this cache.
   **/
  public boolean contains(Comparable key) {
    return contains((Object)key);
  }
  
  /**
   * Simply check for the existence of both the key and a value.
   **/
  public boolean contains(Object key) {
    acquireReadLock();
    try {
      // get takes no lock itself. Holding the read lock keeps writers out for this check.
      return (get(key) != null);
    } finally {
      lock.readLock().release();
    }
  }

  /**
   * Return the value mapped to the Comparable key or null if there is no
   * such value, or if it has been gc'd.
   **/
  public Object get(Comparable key) {
    return get((Object)key);
  }
  /**
   * Return the value mapped to the Object key or null if there is no
   * such value, or if it has been gc'd.
   **/
  public Object get(Object key) {
    // Initialize some local variables
    int change = -1;
    // change starts at -1, which changeCount never holds, so the lookup runs at least once.
    Reference ref = null;
    // Lazy-locking: retry until no swap happened during the lookup
    while (change != changeCount) {
      change = changeCount;
      // If a swap bumped changeCount during the lookup, the lookup is repeated against the current
      // external map.
      ref = (Reference)external.get(key);
    }
    // Return the  value, or null if there is none
    if (ref != null)
      return ref.get();
    return null;
  }

  /**
   * Hard reference the valueusing a Strong Reference.
   * The only way to discard this Reference is by calling unlock();
   * or removing the value.
   * If there is no value to hard reference, the function completes and
   * retruns false.
   * @return true if and only if a hard reference could be gotten for
   *  the value.
   **/
  public boolean lock(Comparable key) {
    return lock((Object)key);
  }
  
  public boolean lock(Object key) {
    acquireWriteLock();
    try {
      RelatedSoftReference ref =
	(RelatedSoftReference) internal.get(key);
      if (ref != null) {
	return ref.lock();
      }
      return false;
    } finally {
      lock.writeLock().release();
    }
  }

  /**
   * Wipe out the strong reference from this value.
   * If the value reference is not locked, nothing happens.
   **/
  public void unlock(Comparable key) {
    unlock((Object)key);
  }
  
  public void unlock(Object key) {
    acquireWriteLock();
    try {
      RelatedSoftReference ref =
	(RelatedSoftReference) internal.get(key);
      if (ref != null) {
	ref.unlock();
      }
    } finally {
      lock.writeLock().release();
    }
  }
  
  /**
   * Remove the value at a key
   **/
  public Object remove(Comparable key) {
    return remove((Object)key);
  }
  
  public Object remove(Object key) {
    Reference ref = null;
    acquireWriteLock();
    try {
      // The key is removed from both maps. The returned value comes from the second one and is
      // null if it was absent or already collected.
      internal.remove(key);
      swap();
      ref = (Reference) internal.remove(key);
    } finally {
      lock.writeLock().release();
    }
    Object o = null;
    if (ref != null)
      o = ref.get();
    return o;
  }

  /**
   * Remove a range of values from the cache
   */
  public void removeRange(Comparable startKey, Comparable stopKey) {
    // The range needs a SortedMap. As with TreeMap.subMap, startKey is included and stopKey is
    // not.
    if (!sorted) throw new UnsupportedOperationException(
      "Cannot remove by range with an un-sorted SoftCache");
    acquireWriteLock();
    try {
      ((SortedMap)internal).subMap(startKey, stopKey).clear();
      swap();
      ((SortedMap)internal).subMap(startKey, stopKey).clear();
    } finally {
      lock.writeLock().release();
    }
  }
  
  /**
   * Completely wipe the cache
   **/
  public void clear() {
    acquireWriteLock();
    try {
      internal.clear();
      swap();
      internal.clear();
    } finally {
      lock.writeLock().release();
    }
  }
  
  /**
   * Removes the values under key if they are garbage collected.
   * Called from the monitor thread.
   **/
  private void removeIfEmpty(Object key) {
    acquireWriteLock();
    try {
      Reference ref =
	(Reference) internal.get(key);
      if (ref != null) {
	// The entry is removed only if its value is still gone. A key that was put again since has a
	// live reference and stays.
	if (ref.get() == null) {
	  internal.remove(key);
	  swap();
	  internal.remove(key);
	}
      }
    } finally {
      lock.writeLock().release();
    }
  }

  /**
   * Gets a list of keys in the map and returns a thread safe iterator on
   * the list.
   * This method is for the casual browser who wishes to iterate over keys in
   * one part of its life-cycle.
   * WARNING: This will have an effect on memory in that a copy of
   * the key set will be taken.
   */
  public Iterator getSafeIteratorForKeys() {
    acquireReadLock();
    try {
      // The keys are copied under the read lock, so the iterator does not change with later
      // writes.
      return Collections.unmodifiableList(
	new LinkedList(internal.keySet())).iterator();
    } finally {
      lock.readLock().release();
    }
  }

  /**
   * Swap internal and external, bumping the change count so that
   * lock-free reads retry.
   */
  private void swap() {
    // changeCount is bumped before and after the maps are exchanged. It wraps back to 1 once it
    // passes 1000; for example 999 goes to 1000, then 1001, then resets to 1.
    Map ref = external;

    // Track the change.
    changeCount++;
    external = internal;
    changeCount++;
    if (changeCount > 1000) {
      changeCount = 1;
    }
    internal = ref;
  }

  /**
   * The reference used in our maps.
   */
  private static class RelatedSoftReference extends SoftReference {

    /** The key to which this reference is mapped */
    public final Object key;
    
    /** Strong reference to the value while locked */
    private Object lockedValue;

    /** The cache holding this reference */
    private final SoftCache cache;
    
    public RelatedSoftReference(SoftCache cache, Object key, Object value) {
      // Registering with the shared queue lets the monitor learn when the value is collected.
      super(value, referenceQueue);
      this.cache = cache;
      this.key = key;
    }

    public void clearReference() {
      cache.removeIfEmpty(key);
    }

    /**
     * Lock the reference.
     */
    public boolean lock() {
      // Locking stores a strong reference. It returns false if the value was already collected.
      lockedValue = super.get();
      return (lockedValue != null);
    }

    /**
     * Unlock the reference.
     */
    public void unlock() {
      lockedValue = null;
    }

    /**
     * Is the reference locked.
     */
    public boolean isLocked() {
      return (lockedValue != null);
    }
  }

 /**
  * The monitor who polls out gc'd references and causes the cache to remove
  * them.
  */
  private static class Monitor implements Runnable {
    public void run() {
      for(;;) {
	try {
	  // Remove the next reference and null-check it.
	  RelatedSoftReference ref =
	      (RelatedSoftReference) referenceQueue.remove();
	  if (ref != null) {
	    // Actually remove the value from the cache if it is empty.
	    ref.clearReference();
	  }
	  
	} catch (InterruptedException e) {}
      }
    }
  }
}
