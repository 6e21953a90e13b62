/*
 * Base checked exception for portlet management; its three constructors pass a cause, a message,
 * or both to WrapperException, and deleteObjectFromUID converts it to UIDException.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.internal.WrapperException;
import com.garderen.portal.log.LogWrapper;

public class PortletException extends WrapperException {

	private static final LogWrapper LOG = new LogWrapper(PortletException.class,
		"com.garderen.portal.portlet.management.external");
	
	public PortletException(Exception prevException) {
		super(prevException);
	}
	

	public PortletException(String message, Exception prevException) {
		super(message, prevException);
	}
	
		
	public PortletException(String message) {
		super(message);
	}

}
