/*
 * Provides a PortletWindowBean for error cases: every mode and window-state query answers false
 * and every URL is empty, so a page built on it offers no controls, while subclasses supply
 * getContent. Identity, title, properties and chrome come from the Portlet when one was given,
 * else from the UID alone, else from defaults.
 */
package com.garderen.portal.portlet.website.external;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.website.PortletWindowBean;

public abstract class BaseErrorPortletWindowBean implements PortletWindowBean {

	private final Portlet portlet;
	private final String portletUID;

	/**
	 * With neither UID nor portlet known, getPortletUID and getNamespace return null and the title
	 * is empty.
	 */
	public BaseErrorPortletWindowBean() {
		this.portletUID = null;
		this.portlet = null;
	}

	/**
	 * Use this constructor when the portlet UID is available but the Portlet
	 * object is not.
	 * 
	 * @param portletUID
	 */
	public BaseErrorPortletWindowBean(String portletUID) {
		this.portlet = null;
		this.portletUID = portletUID;
	}

	/**
	 * Use this constructor when the Portlet object is available.
	 * 
	 * @param portlet
	 */
	public BaseErrorPortletWindowBean(Portlet portlet) {
		this.portlet = portlet;
		// portlet must be non-null here, because its UID is read at once.
		this.portletUID = portlet.getUID();
	}

	/**
	 * Prefers the stored UID, then the portlet's UID, else null.
	 */
	public String getPortletUID() {
		String valueToReturn = null;
		if (portletUID != null) {
			valueToReturn = portletUID;
		} else if (portlet != null) {
			valueToReturn = portlet.getUID();
		}
		return valueToReturn;
	}

	public String getPortletProperty(String propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException("propertyName cannot be null.");
		}
		// Without a Portlet no property can be looked up, so any name gives null.
		String propertyValue = null;
		if (this.portlet != null) {
			PortletProperties portletProperties = this.portlet
					.getProperties();
			propertyValue = portletProperties.getProperty(propertyName);
		}
		return propertyValue;
	}

	public String getPortletSetTitle() {
		return getConfiguredTitle();
	}

	public String getConfiguredTitle() {
		// Defaults to the empty string, not null, when no Portlet was given.
		String valueToReturn = "";
		if (this.portlet != null) {
			valueToReturn = this.portlet.getTitle();
		}
		return valueToReturn;
	}

	public boolean isViewModeAllowed() {
		return false;
	}

	public boolean isEditModeAllowed() {
		return false;
	}

	public boolean isMinimizedStateAllowed() {
		return false;
	}

	public boolean isNormalStateAllowed() {
		return false;
	}

	public boolean isMaximizedStateAllowed() {
		return false;
	}

	/**
	 * Removing and dragging are refused as well.
	 */
	public boolean isRemovable() {
		return false;
	}

	public boolean isDraggable() {
		return false;
	}

	public boolean isHelpModeAllowed() {
		return false;
	}

	public boolean isInMinimizedState() {
		return false;
	}

	public boolean isInNormalState() {
		return false;
	}

	public String getEditModeURL() {
		return "";
	}

	public String getMinimizedStateURL() {
		return "";
	}

	public String getNormalStateURL() {
		return "";
	}

	public boolean isInMaximizedState() {
		return false;
	}

	public String getMaximizedStateURL() {
		return "";
	}

	public boolean isInViewMode() {
		return false;
	}

	public boolean isInHelpMode() {
		return false;
	}

	public boolean isInEditMode() {
		return false;
	}

	public String getRemoveURL() {
		return "";
	}

	public String getViewModeURL() {
		return "";
	}

	public String getHelpModeURL() {
		return "";
	}

	/**
	 * Delegates to the portlet when it is available; otherwise the chrome is
	 * displayed.
	 */
	public boolean isChromeDisplayed() {
		boolean valueToReturn = true;
		if (this.portlet != null) {
			valueToReturn = this.portlet.isChromeDisplayed();
		}
		return valueToReturn;
	}

	/**
	 * Uses the same lookup as getPortletUID, so the namespace equals the portlet UID here.
	 */
	public String getNamespace() {
		String valueToReturn = null;
		if (this.portletUID != null) {
			valueToReturn = this.portletUID;
		} else if (this.portlet != null) {
			valueToReturn = this.portlet.getUID();
		}
		return valueToReturn;
	}

	public boolean isPortletSelectable() {
		return false;
	}

}
