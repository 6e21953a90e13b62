/*
 * A thin subclass whose no-argument form passes true to the parent SoftCache.
 */
package com.ixrotia.common.internal;

public class SoftCache extends com.garderen.portal.util.internal.SoftCache {
	public SoftCache(boolean synchronizeOnCloneOrToArray) {
		super(synchronizeOnCloneOrToArray);
	}
	public SoftCache() {
		super(true);
	}
}
