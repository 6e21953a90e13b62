package com.garderen.portal.util.concurrent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

/**
 * WriterPreference implementation of the <code>Set</code> interface.  Implemented
 * with a <code>WriterPreferenceReadWriteLock</code> and underlying <code>Set</code>
 * implementation.  Methods noted as a write are surrounded by a write operation.
 * Methods tagged as a read are surrounded by a read operation.  Methods tagged
 * as a set change cause a completed set operation (e.g. <code>add</code>,
 * <code>remove</code>, <code>clear</code>, <code>addAll</code>, <code>retainAll</code>) over the set
 * to be completed before the method completes.  Methods tagged as lock free perform
 * a read operation over the set without a lock, repeating it if a swap happened meanwhile.
 */
public class DipolarSet implements Set {

    /**
     * Writers serialize on this lock; lock-free reads never take it.
     */
    private WriterPreferenceReadWriteLock lock = new WriterPreferenceReadWriteLock();
    private volatile Set external;
    private Set internal;
    /**
     * Raised twice per swap; lock-free reads repeat until it is unchanged across their read.
     */
    private volatile int changeCount = 0;

    /**
     * Both sets must start with the same elements, since each write is applied to one, swapped,
     * then replayed on the other.
     */
    public DipolarSet(Set internalSet, Set externalSet) {
        internal = internalSet;
        external = externalSet;
    }

    /**
     * Write / Set Change
     */
    public boolean add(Object key) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                // Change the hidden copy first so readers of external never see a partial add.
                internal.add(key);
                swap();
                // The result comes from the set that was visible before this call, so it tells
                // whether the visible contents changed.
                return internal.add(key);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write / Set Change
     */
    public boolean addAll(Collection c) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.addAll(c);
                swap();
                // Replay on the set readers just left; its result is returned.
                return internal.addAll(c);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write / Set Change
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
     * Lock Free Read
     */
    public boolean contains(Object key) {
        int change = -1;
        boolean retVal = false;

        while (change != changeCount) {
            change = changeCount;
            // changeCount is never negative, so the loop runs at least once.
            retVal = external.contains(key);
        }
        return retVal;
    }

    /**
     * Lock Free Read
     */
    public boolean containsAll(Collection c) {
        int change = -1;
        boolean retVal = false;

        while (change != changeCount) {
            change = changeCount;
            retVal = external.containsAll(c);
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
     * Lock Free Read
     */
    public boolean isEmpty() {
        // Single read with no retry; may reflect either set during a swap.
        return external.isEmpty();
    }

    /**
     * Lock Free Read
     */
    public Iterator iterator() {
        int change = -1;
        //initial value is dumb, shouldn't be needed.
        Iterator retVal = Collections.EMPTY_SET.iterator();

        while (change != changeCount) {
            change = changeCount;
            // The fixed-size list makes Iterator.remove throw UnsupportedOperationException;
            // iteration is over a copy of the set at call time, so later writes leave it alone.
            retVal = Arrays.asList(toArray()).iterator();
        }
        return retVal;
    }

    /**
     * Write / Set Change
     */
    public boolean remove(Object key) {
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
     * Write / Set Change
     */
    public boolean removeAll(Collection c) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.removeAll(c);
                swap();
                return internal.removeAll(c);
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Write / Set Change
     */
    public boolean retainAll(Collection c) {
        Sync sync = lock.writeLock();
        try {
            sync.acquire();
            try {
                internal.retainAll(c);
                swap();
                // The second retainAll reports whether the previously visible set lost elements.
                return internal.retainAll(c);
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
    public int size() {
        return external.size();
    }

    /**
     * Lock Free Read
     */
    public Object[] toArray() {
        int change = -1;
        Object[] retVal = null;

        while (change != changeCount) {
            change = changeCount;
            try {
                retVal = external.toArray();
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
    public Object[] toArray(Object[] a) {
        int change = -1;
        Object[] retVal = null;

        while (change != changeCount) {
            change = changeCount;
            // Each retry may fill a again; the last pass determines the result.
            try {
                retVal = external.toArray(a);
            } catch (ConcurrentModificationException ex) {
                if (change == changeCount) {
                    throw ex;
                }
            }
        }
        return retVal;
    }

    /**
     * Lets callers hold off writers across several reads; pair with releaseReadLock.
     */
    public void acquireReadLock() throws InterruptedException {
        lock.readLock().acquire();
    }

    public void releaseReadLock() {
        lock.readLock().release();
    }

    private void swap() {
        Set temp = external;
        // Counting on both sides of the reference change makes overlapping readers retry.
        changeCount++;
        external = internal;
        changeCount++;
        // Each swap adds 2: 2 ... 1000, then 1002 becomes 1, then odd values until 1001 becomes 1.
        if (changeCount > 1000) { //Avoid overflow
            changeCount = 1;
        }
        internal = temp;
    }
}
