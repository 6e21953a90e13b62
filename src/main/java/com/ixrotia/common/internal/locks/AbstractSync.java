/*
 * Lets two linked Sync objects decide, under one shared LockPair, whether either side may start
 * running, with each side checking its own state and its associate's. acquire tries a fast path
 * first, then registers as a waiter and loops, blocking on its own monitor until a retry succeeds.
 * release removes the runner and wakes whichever side can now proceed. Subclasses supply the state
 * through the abstract hooks. An instance built with the no-argument constructor gets its
 * associate and lockPair only when another instance is constructed with it.
 */
package com.ixrotia.common.internal.locks;

import com.ixrotia.common.internal.Sync;

/**
 * Base class for implementations of Sync.
 * Uses the Template Method pattern.
 */

public abstract class AbstractSync implements Sync {

    private AbstractSync associate;
    private LockPair lockPair;

    public AbstractSync() {
    }

    /**
     * Links both instances to each other and gives them one shared LockPair, replacing any earlier
     * pairing of the passed instance.
     */
    public AbstractSync(AbstractSync associate) {
        this.associate = associate;
        associate.associate = this;
        this.lockPair = new LockPair();
        associate.lockPair = lockPair;
    }

    public void acquire() throws InterruptedException {
        // simple attempt to speed things up
        if (reenterant()) return;
        // The first isWorthTrying call is a cheap check made without ownership; startRunning
        // checks again under LockPair ownership before calling addRunner.
        if (isWorthTrying() && lockPair.startRunning(this, associate)) return;

        if (Thread.interrupted()) throw new InterruptedException();
        addWaiter();
        try {
            for (;;) {
                waitUntilAvailable();
                // Another thread may have started running between the wakeup and this call, so the
                // retry goes through startRunning again; the finally removes the waiter on both
                // return and interrupt.
                if (lockPair.startRunning(this, associate)) return;
                if (Thread.interrupted()) throw new InterruptedException();
            }
        }
        finally { removeWaiter(); }
    }

    boolean isWorthTrying() {
        return associate.associateCanGetLock() && canGetLock();
    }

    /**
     * The condition is checked before taking the monitor and then again inside it, because
     * notifyOfAvailability notifies on this same object.
     */
    private void waitUntilAvailable() throws InterruptedException {
        if (!isWorthTrying()) {
            synchronized (this) {
                while (!isWorthTrying())
                    wait();
            }
        }
    }

    protected abstract boolean reenterant();

    protected void notifyOfAvailability() {
        synchronized (this) {
            notifyAll();
        }
    }

    protected abstract boolean associateCanGetLock();

    protected abstract void addWaiter();

    protected abstract void removeWaiter();

    protected abstract boolean canGetLock();

    protected abstract void addRunner();

    protected abstract void removeRunner();

    protected void getLockPairOwnership() {
        lockPair.getOwnership();
    }

    protected void returnLockPairOwnership() {
        lockPair.returnOwnership();
    }

    public void release() {
        removeRunner();
        if (isWorthTrying()) notifyOfAvailability();
        // Both sides are checked, because removing a runner may let either this side or its
        // associate proceed.
        if (associate.isWorthTrying()) associate.notifyOfAvailability();
    }
}
