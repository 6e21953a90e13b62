/*
 * Wraps the root cause of a security failure; no message of its own is given.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import com.ixrotia.common.internal.WrapperException;

public class PortletSecurityException extends WrapperException {

	public PortletSecurityException(Throwable rootCause) {
		super(rootCause);
	}
}
