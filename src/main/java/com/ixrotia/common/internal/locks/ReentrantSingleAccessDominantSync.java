/*
 * Write-style sync that lets the thread already recorded as currentRunner acquire again, counting
 * each nested hold in runnerAccesses. The base class clears currentRunner only when that count
 * returns to zero. Until every nested acquire has a matching release, other threads and the paired
 * sync stay blocked.
 */
package com.ixrotia.common.internal.locks;

import com.garderen.portal.util.concurrent.Counter;

/**
 * A <code>SingleAccessDominantSync</code> which supports reentrant
 * Thread access.  Reentrant in acquire(), that is.
 */
public class ReentrantSingleAccessDominantSync extends SingleAccessDominantSync implements Reenterable {

    private Counter runnerAccesses = new Counter();

    public ReentrantSingleAccessDominantSync() {
    }

    public ReentrantSingleAccessDominantSync(AbstractSync associate) {
        super(associate);
    }

    protected void addRunner() {
        super.addRunner();
        runnerAccesses.inc();
    }

    /**
     * Rechecks under LockPair ownership before counting another hold.
     */
    protected boolean reenterant() {
        if (alreadyRunning()) {
        getLockPairOwnership();
        try {
            if (alreadyRunning()) {
            addRunner();
                return true;
            }
        }
        finally {
            returnLockPairOwnership();
        }
        }
        return false;
    }

    protected void removeRunner() {
            getLockPairOwnership();
        try {
            // E.g. after three acquires, the first two releases leave 2 and 1; the third reaches 0
            // and frees the lock.
            int remaining = runnerAccesses.dec();
            if (remaining == 0)
                super.removeRunner();
        }
        finally {
                returnLockPairOwnership();
            }
    }

    protected boolean canGetLock() {
        return (currentRunner == null || currentRunner == Thread.currentThread());
    }

    public boolean alreadyRunning() {
        return (currentRunner != null && currentRunner == Thread.currentThread());
    }

}
