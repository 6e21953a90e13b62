/*
 * Read-style sync that lets a thread acquire again without waiting if it already holds this sync,
 * or holds the paired sync when that one is Reenterable. Each thread's hold depth lives in a
 * ThreadLocal Integer, where null means no hold. Depths 1 to 5 use the shared token array and
 * larger depths are boxed fresh.
 */
package com.ixrotia.common.internal.locks;

/**
 * A <code>MultiAccessSync</code> which supports reentrant
 * tokens.  Reentrant in acquire(), that is.
 */
public class ReentrantMultiAccessSync extends MultiAccessSync {

    private static final Integer[] tokens = {
        new Integer(1), new Integer(2), new Integer(3),
        new Integer(4), new Integer(5)
    };


    private ThreadLocal threadLocal = new ThreadLocal();
    private Reenterable reenterableAccociate = null;

    public ReentrantMultiAccessSync() {
    }

    public ReentrantMultiAccessSync(AbstractSync associate) {
        super(associate);
        if (associate instanceof Reenterable)
            reenterableAccociate = (Reenterable)associate;
    }

    /**
     * Checks once without ownership, then again under the LockPair so the runner count rises while
     * no other thread can start or stop running.
     */
    protected boolean reenterant() {
        if (alreadyRunning() || (reenterableAccociate != null && reenterableAccociate.alreadyRunning())) {
        getLockPairOwnership();
        try {
            if (alreadyRunning() || (reenterableAccociate != null && reenterableAccociate.alreadyRunning())) {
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

    protected void addRunner() {
        super.addRunner();
        Integer depth = (Integer)threadLocal.get();
        if (depth == null)
            threadLocal.set(tokens[0]);
        else {
            // Depth d below 5 maps to tokens[d], which holds d+1; e.g. depth 3 becomes token 4,
            // while depth 5 becomes a new 6.
            if (depth.intValue() < 5)
                threadLocal.set(tokens[depth.intValue()]);
            else
                threadLocal.set(new Integer(depth.intValue() + 1));
        }
    }

    protected void removeRunner() {
        super.removeRunner();
        Integer depth = (Integer)threadLocal.get();
        // Dropping from depth 1 clears the ThreadLocal; otherwise depth d up to 6 maps to
        // tokens[d-2], which is d-1, e.g. 6 becomes token 5.
        if (depth == tokens[0])
            threadLocal.set(null);
        else {
            if (depth.intValue() <= 6)
                threadLocal.set(tokens[depth.intValue() - 2]);
            else
                threadLocal.set(new Integer(depth.intValue() - 1));
        }
    }


    private boolean alreadyRunning() {
        return (null != threadLocal.get());
    }

}
