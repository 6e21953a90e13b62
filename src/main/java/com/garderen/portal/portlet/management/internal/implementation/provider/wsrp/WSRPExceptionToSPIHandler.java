/*
 * Maps a WSRPException from a remote portlet call onto the portal's portlet exceptions, using the
 * WSRP error code to pick the type. Both static methods always throw and never return normally.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.garderen.portal.portlet.external.PortletModeException;
import com.garderen.portal.portlet.external.PortletWindowStateException;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletSecurityException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;

import org.apache.wsrp4j.exception.WSRPException;

/**
 * Translates WSRP exceptions into portlet management SPI exceptions.
 */
public final class WSRPExceptionToSPIHandler
{

	/**
	 * Every branch throws, so callers can treat this call as never returning. The exception type
	 * depends only on getErrorCode, and the WSRP message is carried over except in the orphaned
	 * case.
	 */
	public static void handleInvocationException(WSRPException wsrpex, RemotePortlet portlet)
			throws PortletInvocationException, PortletUnavailableException
	{
		// This switch statement should go through all the error codes that are possible during
		// a getMarkup call.
		switch (wsrpex.getErrorCode())
		{
			// These three codes surface as a PortletSecurityException rather than a generic
			// invocation error.
			case 1100: // WSRPErrorCodes.OPERATION_FAILED
			case 1101: // WSRPErrorCodes.INVALID_REGISTRATION
			case 1106: // WSRPErrorCodes.MISSING_PARAMETERS
				throw new PortletSecurityException(wsrpex.getMessage());
			// As well as throwing, this marks the passed RemotePortlet as orphaned, so portlet
			// must not be null for these codes.
			case 1102: // WSRPErrorCodes.INVALID_HANDLE
			case 1104: // WSRPErrorCodes.MODIFY_REGISTRATION_REQUIRED
				PortletAvailability availability = new PortletAvailability(PortletUnavailabilityReason.ORPHANED);
				portlet.setAvailability(availability);
				throw new PortletUnavailableException(availability, "This portlet is not available");
			case 1112:
				throw new PortletModeException(wsrpex.getMessage());
			case 1113:
				throw new PortletWindowStateException(wsrpex.getMessage());

			// Any unlisted code falls back to a generic invocation exception.
			default:
				throw new PortletInvocationException(wsrpex.getMessage());
		}
	}

	/**
	 * The error code is ignored here, so any WSRP failure becomes a persistence exception.
	 */
	public static void handleTypeException(WSRPException wsrpex)
			throws PortletPersistenceException
	{
		throw new PortletPersistenceException(wsrpex.getMessage());
	}
}
