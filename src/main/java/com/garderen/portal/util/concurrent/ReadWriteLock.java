package com.garderen.portal.util.concurrent;

/**
 * A pair of locks: readers may share the read lock, the write lock excludes all others.
 */
public interface ReadWriteLock extends com.ixrotia.common.internal.ReadWriteLock {

    Sync readLock();

    Sync writeLock();
}
