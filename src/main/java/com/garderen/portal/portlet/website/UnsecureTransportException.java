package com.garderen.portal.portlet.website;

/**
 * This exception is thrown when the scheme of the current request is not HTTPS.
 * 
 */
@SuppressWarnings("serial")
public class UnsecureTransportException extends PortletRenderException {

	/**
	 * No parameters are needed for this error. A single empty array is shared across all
	 * instances.
	 */
	private static final Object[] EMPTY_ERROR_PARAMS = new Object[0];

	public String getName() {
		return "unsecure_transport_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_ERROR_PARAMS;
	}
}
