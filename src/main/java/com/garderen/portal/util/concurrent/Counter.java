package com.garderen.portal.util.concurrent;

/**
 * A plain count for use under a lock the caller already holds; SynchronizedCounter locks itself.
 */
public class Counter {

    protected int count;

    public int inc() {
        return ++count;
    }

    public int dec() {
        return --count;
    }

    public int value() {
        return count;
    }
}
