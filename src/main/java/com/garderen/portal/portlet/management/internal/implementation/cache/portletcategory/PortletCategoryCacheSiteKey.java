/*
 * Cache key built from a site UID, handed to the base class, whose type is this class's fully
 * qualified name.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

public final class PortletCategoryCacheSiteKey extends PortletCategoryCacheKeyBase {

	public static final String TYPE = PortletCategoryCacheSiteKey.class.getName();
	public PortletCategoryCacheSiteKey(String siteUID) {
		super(siteUID);
	}
	
	public String getType() {
		return TYPE;
	}
}
