package com.ixrotia.common.internal.locks;

import com.garderen.portal.util.concurrent.Counter;

/**
 * A readLock-style Sync that allows multiple concurrent reads,
 * but is dominated by any write. Both issuing and awaiting
 * reads and writes are handled via calls to acquire.
*/
public class MultiAccessSync extends SingleAccessDominantSync {

    private Counter runners = new Counter();

    public MultiAccessSync() {
    }

    public MultiAccessSync(AbstractSync associate) {
        super(associate);
    }

    protected void addRunner() {
        runners.inc();
    }

    protected boolean associateCanGetLock() {
        return (runners.value() == 0);
    }

    protected void removeRunner() {
        getLockPairOwnership();

        try {
            runners.dec();
        }
        finally {
            returnLockPairOwnership();
        }

    }

    protected boolean canGetLock() {
        return true;
    }

}
