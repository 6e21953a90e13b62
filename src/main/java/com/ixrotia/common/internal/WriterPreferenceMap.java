package com.ixrotia.common.internal;

import java.util.Map;

/**
 * A Map decorator that wraps all methods
 * guarded by a writer-priority ReadWriteLock.
 * All access is protected by a WriterPreferenceReadWriteLock.
 * (i.e., using the simple, non-reentrant WriterPreferenceReadWriteLock).
 * To customize policies,
 * consider using a ReentrantWriterPreferenceReadWriteLock, or
 *  ReaderPreferenceReadWriteLock.
 *
 */

public class WriterPreferenceMap extends com.garderen.portal.util.concurrent.WriterPreferenceMap {

	/**
	 * Create a map using the supplied inner Map, and using a
	 * non-reentrant WriterPreferenceReadWriteLock
	 */
	public WriterPreferenceMap(Map inner) {
		// Uses a non-reentrant lock. Code that calls back into this map while inside one of its
		// operations needs the reentrant constructor.
		super(inner);
	}

	/**
	 * Create a map using the supplied inner Map, and using a
	 * ReentrantWriterPreferenceReadWriteLock if <code>reentrant</code>
	 * is <code>true</code>, else using an ordinary
	 * WriterPreferenceReadWriteLock
	 */
	public WriterPreferenceMap(Map inner, boolean reentrant) {
		// Pass true when the same thread may re-enter the map while holding its lock.
		super(inner, reentrant);
	}
}
