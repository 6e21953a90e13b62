/*
 * Fixed string names, one for each kind of portlet render failure. Fields in an interface are
 * implicitly public static final, so any class can read them through the interface name or by
 * implementing it.
 */
package com.garderen.portal.portlet.website.external;

public interface PortletRenderExceptionNames
{
	/**
	 * Every value is lowercase and ends in "_error". These are plain Strings with no compile-time
	 * link to any exception class, so code that matches on them must use the exact text.
	 */
	public static final String UNSECURE_TRANSPORT_EXCEPTION_NAME = "unsecure_transport_error";

	public static final String INVOCATION_FAILED_EXCEPTION_NAME = "invocation_failed_error";
	
	public static final String PORTLET_PERMANENTLY_UNAVAILABLE_EXCEPTION_NAME = "permanently_unavailable_error";
	
	public static final String PORTLET_TEMPORARILY_UNAVAILABLE_EXCEPTION_NAME = "temporarily_unavailable_error";
	
	public static final String USER_UNAUTHORIZED_FOR_PORTLET_EXCEPTION_NAME = "user_unauthorized_error";
	
	public static final String PORTLET_NOT_FOUND_EXCEPTION_NAME = "portlet_not_found_error";
	
	public static final String PORTLET_TIMED_OUT_EXCEPTION_NAME = "portlet_timed_out_error";
	
	public static final String INPUT_VALIDATION_FAILED_EXCEPTION_NAME = "input_validation_failed_error";
	
	public static final String PORTLET_SECURITY_EXCEPTION_NAME = "portlet_security_error";
}
