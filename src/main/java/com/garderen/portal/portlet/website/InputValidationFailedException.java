/*
 * Signals failed input validation while rendering a portlet, reporting the name
 * "input_validation_failed_error", no error parameters and an optional cause.
 */
package com.garderen.portal.portlet.website;

@SuppressWarnings("serial")
public class InputValidationFailedException extends PortletRenderException {
	
	private static final Object[] EMPTY_ERROR_PARAMS = new Object[0];

	private Throwable rootCause;
	
	public InputValidationFailedException(String message) {
		super(message);
	}
	
	public InputValidationFailedException(String message, Throwable cause) {
		super(message);
		this.rootCause = cause;
	}
	
	public InputValidationFailedException(Throwable cause) {
		super();
		this.rootCause = cause;
	}
	
	/**
	 * Returns the cause kept in this class's own field, not the one Throwable stores; it is null
	 * when built from a message alone.
	 */
	public Throwable getCause() {
		return rootCause;
	}

	public String getName() {
		return "input_validation_failed_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_ERROR_PARAMS;
	}
}
