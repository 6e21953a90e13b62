package com.ixrotia.common.internal.locks;

import com.garderen.portal.util.concurrent.Counter;
import com.garderen.portal.util.concurrent.SynchronizedCounter;

/**
 * A writeLock-style Sync that allows only one concurrent access, preferring
 * waiters over arrivals (including subsequent reads).
 * Note that since it
 *  doesn't maintain distinct states, it can be used to implement
 * different roles that are uniform across all threads.
 * Both issuing and awaiting writes are handled via calls to acquire.
 */
public class SingleAccessDominantSync extends AbstractSync {

    protected Thread currentRunner = null;
    protected Counter waiters = new SynchronizedCounter();

    public SingleAccessDominantSync() {

    }

    public SingleAccessDominantSync(AbstractSync associate) {
        super(associate);
    }

    protected void addRunner() {
        currentRunner = Thread.currentThread();
    }

    protected void addWaiter() {
        waiters.inc();
    }

    protected boolean associateCanGetLock() { // Couched as associate due to MultiAccessSync
        return ((currentRunner == null) && (waiters.value() == 0));
    }

    protected boolean reenterant() {
        return false;
    }

    protected void removeRunner() {
        getLockPairOwnership();
        try {
            currentRunner = null;
        }
        finally {
            returnLockPairOwnership();
        }
    }

    protected void removeWaiter() {
        waiters.dec();
    }

    protected boolean canGetLock() {
        return (currentRunner == null);
    }

}
