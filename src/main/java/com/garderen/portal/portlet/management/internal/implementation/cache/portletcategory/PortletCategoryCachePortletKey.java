/*
 * Cache key built from a portlet UID, handed to the base class, whose type is this class's fully
 * qualified name.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

public final class PortletCategoryCachePortletKey extends PortletCategoryCacheKeyBase {

	public static final String TYPE = PortletCategoryCachePortletKey.class.getName();
	public PortletCategoryCachePortletKey(String portletUID) {
		super(portletUID);
	}
	
	public String getType() {
		return TYPE;
	}	
}
