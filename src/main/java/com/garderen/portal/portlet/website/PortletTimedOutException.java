/*
 * Signals that a portlet request timed out, reporting the name "portlet_timed_out_error" and no
 * error parameters; a message is optional.
 */
package com.garderen.portal.portlet.website;

/**
 * The exception indicating the portlet request timed out.
 * 
 */
@SuppressWarnings("serial")
public class PortletTimedOutException extends PortletRenderException {
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	public PortletTimedOutException(String message) {
		super(message);
	}

	public PortletTimedOutException() {
	}

	public String getName() {
		return "portlet_timed_out_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_OBJECT_ARRAY;
	}
}
