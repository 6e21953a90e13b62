package com.garderen.portal.portlet.website;

/**
 * This exception indicates that the portlet is permanently unavailable.
 * 
 */
@SuppressWarnings("serial")
public class PortletPermanentlyUnavailableException extends PortletRenderException {
	/**
	 * No error parameters. The same shared empty array is returned on every call.
	 */
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	public String getName() {
		return "permanently_unavailable_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_OBJECT_ARRAY;
	}
}
