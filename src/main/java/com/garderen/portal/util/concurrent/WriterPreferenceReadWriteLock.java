package com.garderen.portal.util.concurrent;

import com.garderen.portal.util.concurrent.internal.AbstractSync;
import com.garderen.portal.util.concurrent.internal.MultiAccessSync;
import com.garderen.portal.util.concurrent.internal.SingleAccessDominantSync;

/**
 * The write lock is single access and dominant; the read lock admits many readers but waits for
 * any writer that runs or waits.
 */
public class WriterPreferenceReadWriteLock implements ReadWriteLock {

    private AbstractSync writeLock;
    private AbstractSync readLock;

    public WriterPreferenceReadWriteLock() {
        this(new SingleAccessDominantSync());
    }

    private WriterPreferenceReadWriteLock(AbstractSync writeLock) {
        this(writeLock, new MultiAccessSync(writeLock));
    }

    /** The read lock must be built on the write lock as its associate. */
    protected WriterPreferenceReadWriteLock(AbstractSync writeLock, AbstractSync readLock) {
        this.writeLock = writeLock;
        this.readLock = readLock;
    }

    public Sync readLock() {
        return readLock;
    }

    public Sync writeLock() {
        return writeLock;
    }
}
