/*
 * Eager singleton that hands out a single PortletContainer, taken from the standard
 * implementation.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerImpl;

public class PortletContainerFactory {

	private PortletContainer portletContainer;

	/**
	 * This is built during class initialization, so the JVM creates exactly one instance without
	 * any locking.
	 */
	private static final PortletContainerFactory singletonInstance = new PortletContainerFactory();

	/**
	 * Private, so getInstance is the only way in. The container is fetched once here, and every
	 * later getPortletContainer call returns that same reference.
	 */
	private PortletContainerFactory() {
		portletContainer = PortletContainerImpl.getInstance();
	}

	public static PortletContainerFactory getInstance() {
		return singletonInstance;
	}

	public PortletContainer getPortletContainer() {
		return portletContainer;
	}
}
