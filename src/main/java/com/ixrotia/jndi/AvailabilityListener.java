/*
 * Counts live and in-use contexts in two shared gauges so callers can tell when idle contexts fall
 * below a minimum.
 */
package com.ixrotia.jndi;

/**
 * A convenience class that announces the link availability of contexts.
 */
public class AvailabilityListener {

    public final Gauge liveContexts = new Gauge();
    public final Gauge usedContexts = new Gauge();

    /**
     * E.g. 5 live, 4 used, minAvail 2: 1 idle < 2, so true.
     */
    public boolean needMore(byte minAvail) {
        if ((liveContexts.get() - usedContexts.get()) < minAvail)
            return true;
        return false;
    }

    static class Gauge {
        private int level = 0;
        public synchronized void inc() {
            level ++;
        }
        public synchronized void dec() {
            level --;
        }
        public synchronized int get() {
            return level;
        }
    }
}
