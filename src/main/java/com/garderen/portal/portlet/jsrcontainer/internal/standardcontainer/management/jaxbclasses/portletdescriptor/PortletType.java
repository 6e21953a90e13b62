/*
 * Describes one portlet. Its class name, name, info, preferences, resource bundle, expiration
 * cache and id each have a getter and a setter. Display names, descriptions, role references, init
 * params, locales and supports are raw lists exposed through getters only.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import java.util.List;

public interface PortletType
  {
	List getDisplayName();

	List getSecurityRoleRef();

	ExpirationCacheType getExpirationCache();

	void setExpirationCache(ExpirationCacheType expirationCache);

	List getDescription();

	PortletInfoType getPortletInfo();

	void setPortletInfo(PortletInfoType portletInfo);

	List getInitParam();

	/**
	 * The portlet class is kept as a plain String, not as a loaded Class.
	 */
	String getPortletClass();

	void setPortletClass(String portletClass);

	List getSupportedLocale();

	PortletNameType getPortletName();

	void setPortletName(PortletNameType portletName);

	PortletPreferencesType getPortletPreferences();

	void setPortletPreferences(PortletPreferencesType portletPreferences);

	ResourceBundleType getResourceBundle();

	void setResourceBundle(ResourceBundleType resourceBundle);

	List getSupports();

	String getId();

	void setId(String id);
  }
