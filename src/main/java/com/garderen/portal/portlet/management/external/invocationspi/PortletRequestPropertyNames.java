/*
 * Property name strings for the site UID, DNS name and title and for the portlet friendly ID, all
 * under one dotted prefix.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public abstract interface PortletRequestPropertyNames
{
	public static final String SITE_UID_PROPERTY_NAME = "com.garderen.portal.site.uid";
	public static final String SITE_DNS_PROPERTY_NAME = "com.garderen.portal.site.dns";
	public static final String SITE_TITLE_PROPERTY_NAME = "com.garderen.portal.site.title";
	public static final String PORTLET_FRIENDLYID_PROPERTY_NAME = "com.garderen.portal.portlet.friendlyid";
}
