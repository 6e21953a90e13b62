package com.garderen.portal.util.concurrent.internal;

import com.garderen.portal.util.concurrent.Counter;

/**
 * A read lock: any number of runners at once, none while the associate (a write lock) runs or
 * has waiters.
 */
public class MultiAccessSync extends SingleAccessDominantSync {

    private Counter runners = new Counter();

    public MultiAccessSync() {
    }

    public MultiAccessSync(AbstractSync associate) {
        super(associate);
    }

    /** Runners are counted while the lock pair is owned. */
    protected void addRunner() {
        runners.inc();
    }

    protected void removeRunner() {
        getLockPairOwnership();
        try {
            runners.dec();
        } finally {
            returnLockPairOwnership();
        }
    }

    protected boolean associateCanGetLock() {
        return runners.value() == 0;
    }

    protected boolean canGetLock() {
        return true;
    }
}
