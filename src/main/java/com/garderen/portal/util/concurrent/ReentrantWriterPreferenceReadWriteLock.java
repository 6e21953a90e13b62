package com.garderen.portal.util.concurrent;

import com.garderen.portal.util.concurrent.internal.AbstractSync;
import com.garderen.portal.util.concurrent.internal.ReentrantMultiAccessSync;
import com.garderen.portal.util.concurrent.internal.ReentrantSingleAccessDominantSync;

/**
 * A WriterPreferenceReadWriteLock whose read and write locks a thread may take again while it
 * holds either of them.
 */
public class ReentrantWriterPreferenceReadWriteLock extends WriterPreferenceReadWriteLock {

    public ReentrantWriterPreferenceReadWriteLock() {
        this(new ReentrantSingleAccessDominantSync());
    }

    private ReentrantWriterPreferenceReadWriteLock(AbstractSync writeLock) {
        super(writeLock, new ReentrantMultiAccessSync(writeLock));
    }
}
