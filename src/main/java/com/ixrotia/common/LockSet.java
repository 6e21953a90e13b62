/*
 * Hands out one shared lock object per uid from a SoftCache; on a miss, getNewValue builds a
 * candidate that putIfNotContained stores, and whatever that call returns is handed back.
 */
package com.ixrotia.common;

import com.ixrotia.common.internal.SoftCache;
import com.garderen.portal.log.LogWrapper;

public class LockSet {
	private static final LogWrapper LOG = new LogWrapper(LockSet.class, "com.ixrotia.common");

	private SoftCache locks = new SoftCache();

	public Object get(String uid) {
		return get0(uid);
	}

	public Object get(Object uidObject) {
		return get0(uidObject);
	}

	private Object get0(Object uidObject) {
		Object rc = this.locks.get(uidObject);
		if (rc == null) {
			rc = this.locks.putIfNotContained(uidObject, getNewValue(uidObject));
		}
		return rc;
	}

	protected Object getNewValue(Object uidObject) {
		return new Object();
	}

}
