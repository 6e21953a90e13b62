package com.garderen.portal.portlet.website;

/**
 * The exception indicating the invocation is failed.
 * 
 */
@SuppressWarnings("serial")
public class InvocationFailedException extends PortletRenderException {

	/**
	 * One shared empty array is returned for every instance, because this error has no parameters.
	 */
	private static final Object[] EMPTY_ERROR_PARAMS = new Object[0];

	private Throwable rootCause;

	/**
	 * Creates the exception with a message and no cause.
	 * 
	 * @param message
	 */
	public InvocationFailedException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with a message and the underlying cause.
	 * 
	 * @param message
	 * @param cause
	 */
	public InvocationFailedException(String message, Throwable cause) {
		super(message);
		this.rootCause = cause;
	}

	public InvocationFailedException(Throwable cause) {
		super();
		this.rootCause = cause;
	}

	/**
	 * Returns the cause kept in rootCause, since the superclass constructors take only a message.
	 * Returns null for the message-only constructor.
	 */
	public Throwable getCause() {
		return rootCause;
	}

	public String getName() {
		return "invocation_failed_error";
	}

	public Object[] getErrorParameters() {
		return EMPTY_ERROR_PARAMS;
	}
}
