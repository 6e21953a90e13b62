/*
 * Turns an input UID into its MD5 digest string through DigestUtils, so equal inputs give equal
 * UIDs; callers share one lazily created instance.
 */
package com.garderen.portal.portlet.management.external.util;

import com.garderen.portal.util.DigestUtils;

public final class DeterministicUIDMaker
{
	private static DeterministicUIDMaker instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DeterministicUIDMaker getInstance()
	{
		if (instance == null)
		{
			instance = new DeterministicUIDMaker();
		}
		return instance;
	}

	public String makeUID(String originalUID)
	{
		// Null input is rejected with a NullPointerException before hashing, and a null digest is
		// rejected the same way.
		if (originalUID == null) {
			throw new NullPointerException("DeterministicUIDMaker.makeUID(originalUID==NULL){}");
		}

		String hashedUID = DigestUtils.getMD5(originalUID);

		if (hashedUID == null) {
			throw new NullPointerException("DeterministicUIDMaker.makeUID(){hashedUID==NULL}");
		}
		return hashedUID;
	}
}
