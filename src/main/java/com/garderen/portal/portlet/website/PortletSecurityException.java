package com.garderen.portal.portlet.website;

/**
 * This exception is thrown when the current user does not have access to the
 * requested portlet.
 * 
 */
@SuppressWarnings("serial")
public class PortletSecurityException extends PortletRenderException {

	/**
	 * This error carries no parameters. Callers get this shared empty array on every call, never
	 * null.
	 */
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	public PortletSecurityException(String message) {
		super(message);
	}

	public String getName() {
		return "portlet_security_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_OBJECT_ARRAY;
	}
}
