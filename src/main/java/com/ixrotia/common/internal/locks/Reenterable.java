package com.ixrotia.common.internal.locks;

/**
 * <code>Reenterable</code> is an interface for
 * locks which differentiate themselves from other locks by
 * possessing the ability to determine if a Thread owns the
 * lock and wants to reenter the lock.
 */
public interface Reenterable {
    public boolean alreadyRunning();
}
