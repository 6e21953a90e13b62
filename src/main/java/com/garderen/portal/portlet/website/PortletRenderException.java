package com.garderen.portal.portlet.website;

/**
 * Represents the exception messages that occur when rendering portlets on the
 * page
 * 
 */
@SuppressWarnings("serial")
public abstract class PortletRenderException extends Exception {

	public PortletRenderException() {
		super();
	}

	public PortletRenderException(String message) {
		super(message);
	}

	/**
	 * Each subclass returns a constant name, for example "portlet_timed_out_error", and its
	 * parameters.
	 */
	public abstract String getName();

	public abstract Object[] getErrorParameters();
}
