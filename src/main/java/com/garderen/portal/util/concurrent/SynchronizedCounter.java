package com.garderen.portal.util.concurrent;

/**
 * A Counter that any thread may change without holding another lock.
 */
public class SynchronizedCounter extends Counter {

    public synchronized int inc() {
        return super.inc();
    }

    public synchronized int dec() {
        return super.dec();
    }

    public synchronized int value() {
        return super.value();
    }
}
