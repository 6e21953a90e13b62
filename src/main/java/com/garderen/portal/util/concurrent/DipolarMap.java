package com.garderen.portal.util.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WriterPreference implementation of the <code>Map</code> interface.  Implemented
 * with a <code>WriterPreferenceReadWriteLock</code> and underlying <code>Map</code>
 * implementation.  Methods noted as a write are surrounded by a write operation.
 * Methods tagged as a read are surrounded by a read operation.  Methods tagged
 * as a graph change cause a completed graph operation (e.g. <code>put</code>,
 * <code>remove</code>, <code>clear</code>, <code>putAll</code>) over the graph
 * to be completed before the method completes.  Methods tagged as lock free perform
 * a read operation over the graph without a lock, repeating it if a swap happened meanwhile.
 */
public class DipolarMap implements Map {

    /**
     * Writers serialize on this lock; the lock-free reads never take it.
     */
    private WriterPreferenceReadWriteLock lock = new WriterPreferenceReadWriteLock();
    private volatile Map external;
    private volatile Map internal;
    /**
     * Bumped twice per swap; lock-free reads repeat until the count is the same before and after
     * their read.
     */
    private volatile int changeCount = 0;

    /**
     * Writes go to internal first and are then replayed on the other map, so both maps must start
     * with the same entries.
     */
    public DipolarMap(Map one, Map two) {
        internal = one;
        external = two;
    }

    /**
     * Write / Graph Change
     */
    public Object put(Object key, Object value) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                // Apply to the hidden copy first so readers of external never see a half-done put.
                internal.put(key, value);
                swap();
                // Replay on the map readers just left; its previous value is what the caller gets.
                return internal.put(key, value);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write / Graph Change
     */
    public Object putIfNotContained(Object key, Object value) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                // A key mapped to null counts as absent and gets overwritten.
                Object oldValue = internal.get(key);
                if (oldValue == null) {
                    internal.put(key, value);
                    swap();
                    internal.put(key, value);
                    // Returns the new value when stored and the existing value otherwise, never a
                    // prior mapping.
                    return value;
                } else {
                    return oldValue;
                }
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write / Graph Change
     */
    public Object remove(Object key) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.remove(key);
                swap();
                return internal.remove(key);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Lock Free Read
     */
    public Set keySet() {
        int change = -1;
        Set retVal = null;

        while (change != changeCount) {
            change = changeCount;
            // A copy of the keys external holds now, so later writes leave an iteration alone.
            try {
                retVal = new LinkedHashSet(external.keySet());
            } catch (ConcurrentModificationException ex) {
                if (change == changeCount) {
                    throw ex;
                }
            }
        }
        return Collections.unmodifiableSet(retVal);
    }

    /**
     * Write / Graph Change
     */
    public void clear() {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.clear();
                swap();
                internal.clear();
            } finally {
                sync.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Read
     */
    public Collection values() {
        // Copied under the read lock, so the result is a snapshot; an interrupted acquire returns
        // an empty collection.
        List c = new ArrayList(external.size());

        try {
            acquireReadLock();
            try {
                c.addAll(external.values());
            } finally {
                releaseReadLock();
            }
        } catch (InterruptedException e) {
        }
        return Collections.unmodifiableCollection(c);
    }

    /**
     * Lock Free Read
     */
    public boolean containsKey(Object key) {
        int change = -1;
        boolean retVal = false;

        // changeCount is never negative, so the -1 start forces at least one read.
        while (change != changeCount) {
            change = changeCount;
            retVal = external.containsKey(key);
        }
        return retVal;
    }

    /**
     * Lock Free Read
     */
    public int size() {
        // Single read with no retry; a concurrent swap may give either map's size.
        return external.size();
    }

    /**
     * Lock Free Read
     */
    public Set entrySet() {
        int change = -1;
        Set retVal = null;

        while (change != changeCount) {
            change = changeCount;
            // Entries copied like keySet's keys, so later writes change neither them nor the set.
            try {
                retVal = new LinkedHashMap(external).entrySet();
            } catch (ConcurrentModificationException ex) {
                if (change == changeCount) {
                    throw ex;
                }
            }
        }
        return Collections.unmodifiableSet(retVal);
    }

    /**
     * Lock Free Read
     */
    public boolean containsValue(Object value) {
        int change = -1;
        boolean retVal = false;

        while (change != changeCount) {
            change = changeCount;
            retVal = external.containsValue(value);
        }
        return retVal;
    }

    /**
     * Write (Read Write)
     */
    public void putAll(Map map) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.putAll(map);
                swap();
                internal.putAll(map);
            } finally {
                sync.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Lock Free Read
     */
    public boolean isEmpty() {
        return external.isEmpty();
    }

    /**
     * Lock Free Read
     */
    public Object get(Object key) {
        int change = -1;
        Object retVal = null;

        while (change != changeCount) {
            change = changeCount;
            retVal = external.get(key);
        }
        return retVal;
    }

    /**
     * Lock Free Read
     */
    public boolean equals(Object o) {
        int change = -1;
        boolean retVal = false;

        while (change != changeCount) {
            change = changeCount;
            try {
                retVal = external.equals(o);
            } catch (ConcurrentModificationException ex) {
                if (change == changeCount) {
                    throw ex;
                }
            }
        }
        return retVal;
    }

    /**
     * Lock Free Read
     */
    public int hashCode() {
        int change = -1;
        int retVal = 0;

        while (change != changeCount) {
            change = changeCount;
            try {
                retVal = external.hashCode();
            } catch (ConcurrentModificationException ex) {
                if (change == changeCount) {
                    throw ex;
                }
            }
        }
        return retVal;
    }

    /**
     * Lets callers hold off writers across several reads; pair each call with releaseReadLock.
     */
    public void acquireReadLock() throws InterruptedException {
        lock.readLock().acquire();
    }

    public void releaseReadLock() {
        lock.readLock().release();
    }

    private void swap() {
        Map temp = external;
        // Counting before and after the reference change makes a reader that overlaps the switch
        // see a new count and retry.
        changeCount++;
        external = internal;
        changeCount++;
        // Each swap adds 2, so from 0 the count runs 2, 4 ... 1000, then 1002 resets to 1, then 3
        // ... 999, and 1001 resets to 1 again.
        if (changeCount > 1000) { //Avoid overflow
            changeCount = 1;
        }
        // The old external becomes the copy that takes the next write first.
        internal = temp;
    }

}
