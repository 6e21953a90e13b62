package com.garderen.portal.util.concurrent;

/**
 * Ownership by one thread at a time, after the manner of a monitor: the owner may take it again,
 * and it is free once each getOwnership is matched by a returnOwnership.
 */
public class Semaphore {

    private final Object mutex;
    private Thread owner;
    private int count;

    public Semaphore() {
        this(new Object());
    }

    /** The given object serves as the monitor that waiting threads wait on. */
    public Semaphore(Object mutex) {
        this.mutex = mutex;
    }

    public void getOwnership() {
        synchronized (mutex) {
            while (owner != null && owner != Thread.currentThread()) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    // Waiting for ownership is not cut short.
                }
            }
            owner = Thread.currentThread();
            count++;
        }
    }

    public void returnOwnership() {
        synchronized (mutex) {
            if (owner == Thread.currentThread() && --count == 0) {
                owner = null;
                mutex.notifyAll();
            }
        }
    }
}
