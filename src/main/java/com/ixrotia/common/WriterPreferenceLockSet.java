/*
 * Supplies writer-preference read-write locks as the new values of a LockSet, picking the
 * reentrant kind unless the constructor is given false.
 */
package com.ixrotia.common;

import com.ixrotia.common.internal.ReentrantWriterPreferenceReadWriteLock;
import com.ixrotia.common.internal.WriterPreferenceReadWriteLock;
import com.garderen.portal.log.LogWrapper;

public class WriterPreferenceLockSet extends LockSet {
    private static final LogWrapper LOG = new LogWrapper(WriterPreferenceLockSet.class, "com.ixrotia.common");
	private boolean reentrant;

	public WriterPreferenceLockSet() {
		this(true);
	}

	public WriterPreferenceLockSet(boolean reentrant) {
		this.reentrant = reentrant;
	}

	/**
	 * Each call builds a fresh lock, and the flag fixed at construction decides its class.
	 */
	protected Object getNewValue(Object key) {
		if (reentrant)
			return new ReentrantWriterPreferenceReadWriteLock();
		else
			return new WriterPreferenceReadWriteLock();
	}

}
