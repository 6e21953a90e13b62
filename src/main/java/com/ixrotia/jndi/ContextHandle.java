package com.ixrotia.jndi;

import com.garderen.portal.log.LogWrapper;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Wrapper round a single LDAP Context.
 * A Context and a ContextHandle can be in one of three states. STATE_FREE - the handle
 * owns a live Context which is not in use anywhere else. STATE_BUSY the handle owns a live Context which is
 * currently being used by someone. STATE_ASLEEP the handle doesn't own a Context, but can create one.
 */
public class ContextHandle {

    public static final int STATE_FREE = 1;
    public static final int STATE_BUSY = 2;
    public static final int STATE_ASLEEP = 3;

    private ContextFactory factory;
    private AvailabilityListener listener;

    private Context con;
    private long lastUsed;
    private long firstUsed;
    private long lease;
    private int state = STATE_ASLEEP;

    private static final LogWrapper LOG = new LogWrapper(ContextHandle.class,"com.ixrotia.jndi");

    public ContextHandle(ContextFactory factory, AvailabilityListener listener) {
        if (factory == null) {
            String msg = "ContextHandle.ContextHandle: called with null factory.";
            throw new IllegalArgumentException(msg);
        }
        this.factory = factory;
        this.listener = listener;

    }

    /**Returns an existing Context or generates a new one, leased for the given milliseconds. */
    public synchronized Context getContext(long lease) throws NamingException {

        // A busy handle hands out nothing, so callers get null rather than a Context someone else
        // is using.
        if (state == STATE_BUSY) {
            return null;
        }

        // The lease is reset on every checkout and measured from lastUsed in testForTimeout.
        this.lease = lease;

        // If creating the Context throws, state stays asleep and liveContexts is not incremented.
        if (con == null) {
            awaken();
        }

        makeBusy();

        return con;
    }

    /** Returning the correct Context makes this ContextHandle free. */
    public synchronized boolean returnContext(Context con) {
        // Identity comparison: only the exact Context this handle holds is accepted, any other
        // returns false.
        if (this.con != con) {
            return false;
        }

        switch (state) {
        case STATE_FREE:
            String msg = "Caller returned context but it shouldn't have";
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                Exception e = new Exception(msg);
                LOG.warning("ContextHandle.returnContext: ",e);
            } else
                LOG.warning("ContextHandle.returnContext: "+msg);
            // A free handle that gets its Context back closes it and goes to sleep.
            sleep(true);
            return true;

        case STATE_BUSY:
            makeFree();
            return true;

        case STATE_ASLEEP:
            if (con == null) {
                return false;
            }
            LOG.error("ContextHandle.returnContext: state is asleep but con is not null");
            try {
                // The counters are not touched here, because this state never incremented them.
                con.close();
            } catch (NamingException ne) {}
            this.con = null;
            return true;

        default:
            LOG.error("ContextHandle.returnContext: in unknown state!");
            return false;
        }
    }

    /** Returning the correct but broken Context makes this ContextHandle asleep. */
    public synchronized boolean returnBadContext(Context con) {
        if (this.con != con) {
            return false;
        }

        switch (state) {
        case STATE_FREE:
            String msg = "Caller returned context but it shouldn't have";
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                Exception e = new Exception(msg);
                LOG.warning("ContextHandle.returnBadContext: ",e);
            } else
                LOG.warning("ContextHandle.returnBadContext: "+msg);
            sleep(true);
            return true;

        case STATE_BUSY:
            // Freeing first keeps usedContexts balanced before sleep decrements liveContexts.
            makeFree();
            sleep(true);
            return true;

        case STATE_ASLEEP:
            if (con == null) {
                return false;
            }
            LOG.error("ContextHandle.returnBadContext: state is asleep but con is not null");
            try {
                con.close();
            } catch (NamingException ne) {}
            this.con = null;
            return true;

        default:
            LOG.error("ContextHandle.returnBadContext: in unknown state!");
            return false;
        }
    }

    /**Tests for reclamation timeout.*/
    public synchronized void testForTimeout() {

        if (state == STATE_BUSY && (System.currentTimeMillis() - lastUsed) > lease) {
            makeFree();
            LOG.debug("ContextHandle.testForTimeout: context will be released");
            // Passing false drops the reference without closing, so a caller past its lease still
            // holds an open Context.
            sleep(false);
        }
    }

    /**Tests for sleep timeout.*/
    public synchronized void testForSleep(long sleepWhenFree, boolean sleepFirstTime) {
        if (state == STATE_FREE) {
            long timeToUse = lastUsed;
            // Measuring from firstUsed closes a Context once it is older than sleepWhenFree,
            // however recent its use; with 60000 ms, created 90 s ago and used 10 s ago, it closes
            // only when sleepFirstTime is set.
            if (sleepFirstTime) {
                timeToUse = firstUsed;
            }
            if ((System.currentTimeMillis() - timeToUse) > sleepWhenFree) {
                LOG.debug("ContextHandle.testForSleep: context will be closed and released");
                sleep(true);
            }
        }
    }

    /**Wakes up an asleep handle by creating a new Context. */
    public synchronized void nudgeInRibs() throws NamingException {
        if (state == STATE_ASLEEP) {
            awaken();
        }
    }

    /**Returns the current state of this Handle. */
    public int getState() {
        return state;
    }

    /**
     * makeBusy and makeFree are always paired, so usedContexts counts busy handles.
     */
    private void makeBusy() {
        lastUsed = System.currentTimeMillis();
        state = STATE_BUSY;
        listener.usedContexts.inc();
    }

    private void makeFree() {
        lastUsed = System.currentTimeMillis();
        state = STATE_FREE;
        listener.usedContexts.dec();
    }

    private void sleep(boolean doShutdown) {
        // Shutdown first
        try {
            if (doShutdown && con != null) {
                con.close();
            }
        } catch (NamingException ne) {
        }
        con = null;
        LOG.debug("ContextHandle.sleep: context closed and released");

        // Change state
        state = STATE_ASLEEP;
        // This is reached only from STATE_FREE, so each decrement matches the increment in awaken.
        listener.liveContexts.dec();
    }

    private void awaken() throws NamingException {
        // Both timestamps are reset, so testForSleep measures from creation either way.
        firstUsed = lastUsed = System.currentTimeMillis();
        con = factory.getNewContext();
        state = STATE_FREE;
        listener.liveContexts.inc();
    }


}
