package com.garderen.portal.portlet.website;

/**
 * This exception is thrown when the user is not authorized to access the
 * requested information.
 * 
 */
@SuppressWarnings("serial")
public class UserUnauthorizedException extends PortletRenderException {
	/**
	 * This error has no parameters. The shared empty array is returned instead of null.
	 */
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

	public UserUnauthorizedException(String message) {
		super(message);
	}

	public String getName() {
		return "user_unauthorized_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_OBJECT_ARRAY;
	}
}
