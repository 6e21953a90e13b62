package com.garderen.portal.util.concurrent.internal;

import com.garderen.portal.util.concurrent.Counter;
import com.garderen.portal.util.concurrent.SynchronizedCounter;

/**
 * A write lock: one runner at a time, and while a thread runs or waits here the associate (a
 * read lock) admits no one new.
 */
public class SingleAccessDominantSync extends AbstractSync {

    protected Thread currentRunner = null;
    protected Counter waiters = new SynchronizedCounter();

    public SingleAccessDominantSync() {
    }

    public SingleAccessDominantSync(AbstractSync associate) {
        super(associate);
    }

    protected boolean reenterant() {
        return false;
    }

    /** The associate may run only while no one runs or waits here. */
    protected boolean associateCanGetLock() {
        return currentRunner == null && waiters.value() == 0;
    }

    protected void addWaiter() {
        waiters.inc();
    }

    protected void removeWaiter() {
        waiters.dec();
    }

    protected boolean canGetLock() {
        return currentRunner == null;
    }

    protected void addRunner() {
        currentRunner = Thread.currentThread();
    }

    protected void removeRunner() {
        getLockPairOwnership();
        try {
            currentRunner = null;
        } finally {
            returnLockPairOwnership();
        }
    }
}
