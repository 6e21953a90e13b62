/*
 * Checked exception naming the portlet that cannot run and how long it stays unavailable. The
 * context root and portlet name are required. A seconds value of -1 marks a permanent outage, and
 * the constructors without a seconds argument use that value.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public class PortletUnavailableException extends Exception {
	
	/**
	 * This is the same number as PortletContainer.INFINITE_TIME_TO_AVAILABILITY.
	 */
	private static final int PERMANENT_TIME_TO_AVAILABILITY = -1;

	private final String contextRoot;

	private final String portletName;

	private final int secondsToAvailability;

	/**
	 * A null context root or portlet name throws IllegalArgumentException. The seconds value is
	 * not checked, so 0 or -5 are kept as given and do not count as permanent.
	 */
	public PortletUnavailableException(String contextRoot,	String portletName, int secondsToAvailability) {
		
		if (contextRoot == null) {
			throw new IllegalArgumentException(
					"ContextRoot cannot be null.");
		}
		if (portletName == null) {
			throw new IllegalArgumentException(
					"PortletName cannot be null.");
		}
		this.contextRoot = contextRoot;
		this.portletName = portletName;
		this.secondsToAvailability = secondsToAvailability;
	}

	public PortletUnavailableException(String contextRoot,	String portletName) {
		this(contextRoot, portletName, PERMANENT_TIME_TO_AVAILABILITY);
	}

	public PortletUnavailableException(String contextRoot,	String portletName, 
	int secondsToAvailability, String message) {
			// super must run first, so the null checks run after the message is already set.
			super(message);
			if (contextRoot == null) {
				throw new IllegalArgumentException(
						"ContextRoot cannot be null.");
			}
			if (portletName == null) {
				throw new IllegalArgumentException(
						"PortletName cannot be null.");
			}
			this.contextRoot = contextRoot;
			this.portletName = portletName;
			this.secondsToAvailability = secondsToAvailability;
	}

	public PortletUnavailableException(String contextRoot,	String portletName, String message) {
		this(contextRoot, portletName, PERMANENT_TIME_TO_AVAILABILITY, message);
	}

	public String getPortletName() {
		return this.portletName;
	}

	public String getContextRootOfApplication() {
		return this.contextRoot;
	}

	/**
	 * Only the exact value -1 counts: 30 gives false, -1 gives true, and -2 gives false.
	 */
	public boolean isPermanent() {
		return this.secondsToAvailability == PERMANENT_TIME_TO_AVAILABILITY;
	}

	public int getUnavailableSeconds() {
		return this.secondsToAvailability;
	}
}
