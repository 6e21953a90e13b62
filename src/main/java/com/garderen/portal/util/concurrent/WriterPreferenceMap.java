/*
 * Wraps a caller-supplied Map so that each write (put, putIfNotContained, remove, clear, putAll)
 * runs under the write lock, while get, containsKey, containsValue, keySet, entrySet and values
 * run under the read lock. The size and isEmpty methods read the map with no lock at all. Every
 * call is delegated to the single wrapped map. acquireReadLock and releaseReadLock let a caller
 * hold the read lock around a group of calls.
 */
package com.garderen.portal.util.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
 * a single read operation over the graph without checking for concurrency.
 */
public class WriterPreferenceMap implements Map {

    private WriterPreferenceReadWriteLock lock;
	/**
	 * The wrapped map itself, not a copy, so writes made to it directly through another reference
	 * go around the lock.
	 */
	private Map inner;

	public WriterPreferenceMap(Map inner) {
		this(inner, true);
	}
    public WriterPreferenceMap(Map inner, boolean reentrant) {
		this.inner = inner;
		// The one-argument constructor passes true, so the reentrant lock is the default; false
		// selects the plain WriterPreferenceReadWriteLock.
		if (reentrant) {
			this.lock = new ReentrantWriterPreferenceReadWriteLock();
		} else {
			this.lock = new WriterPreferenceReadWriteLock();
		}
    }
	/**
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {
        Sync sync = lock.writeLock();
        try {
            // acquire can throw InterruptedException before the inner try is entered, so the
            // finally release runs only after a successful acquire.
            sync.acquire();
            try {
                return inner.put(key, value);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is set again before wrapping, so code further up the stack still
            // sees the interrupt; the map is untouched because acquire failed.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
	}
    public Object putIfNotContained(Object key, Object value) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                // The lookup and the insert share one write lock, so no other writer can run
                // between the check and the put.
                Object oldValue = inner.get(key);
                // A key mapped to null counts as absent and is overwritten. On an empty map,
                // putIfNotContained("a", 1) stores and returns 1; a later putIfNotContained("a",
                // 2) keeps 1 and returns 1. Unlike put, a new insert returns the new value rather
                // than the previous one.
                if (oldValue == null) {
                    inner.put(key, value);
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
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                return inner.remove(key);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
	}

	/**
	 * @see java.util.Map#keySet()
	 */
	public Set keySet() {
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                // The result is a view over the wrapped map's key set, not a copy; the read lock
                // covers only creating the view, so iterating it later runs unlocked and sees
                // later writes.
                return Collections.unmodifiableSet(inner.keySet());
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            // The read methods return null or false on interrupt without setting the interrupt
            // flag again, so the caller cannot tell an interrupted read from an absent key.
            return null;
        }
	}

	/**
	 * @see java.util.Map#clear()
	 */
	public void clear() {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                inner.clear();
            } finally {
                sync.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
	}

	/**
	 * @see java.util.Map#values()
	 */
	public Collection values() {
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                // Unlike keySet and entrySet, the values are copied into a list sized from
                // inner.size(), so the returned collection stays fixed after the lock is released.
                ArrayList c = new ArrayList(inner.size());
                c.addAll(inner.values());
                return Collections.unmodifiableCollection(c);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            return null;
        }
	}

	/**
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                return inner.containsKey(key);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            return false;
        }
	}

	/**
	 * @see java.util.Map#size()
	 */
	public int size() {
		// No lock is taken, so the count may be read while a writer is partway through putAll or
		// clear.
		return inner.size();
	}

	/**
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet()
	{
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                return Collections.unmodifiableSet(inner.entrySet());
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            return null;
        }
	}

	/**
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                return inner.containsValue(value);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            return false;
        }
	}

	/**
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map map) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                inner.putAll(map);
            } finally {
                sync.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
	}

	/**
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return inner.isEmpty();
	}

	/**
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key) {
        Sync sync = lock.readLock();
        try {
            sync.acquire();
            try {
                return inner.get(key);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            return null;
        }
	}

    /**
     * Each successful acquire must be matched by exactly one releaseReadLock, normally in a
     * finally block; writers wait for as long as it is held.
     */
    public void acquireReadLock() throws InterruptedException {
        lock.readLock().acquire();
    }
    
    public void releaseReadLock() {
        lock.readLock().release();
    }

}
