/*
 * Shared string constants naming the standard listing and frameset page kinds and the trail key.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

public class PageConstants {
	private static final LogWrapper LOG = new LogWrapper(PageConstants.class, "com.ixrotia.common.website");
	public static final String LISTING_STANDARD = "listing_standard";
	public static final String TRAIL = "trail";

	public static final String FRAMESET_STANDARD = "frameset_standard";
}
