/*
 * Carries out a WSRP producer's action-response instructions on the portal's
 * PortletActionResponse. It passes redirects through, stores the new navigational state as the
 * "wsrp-navigationalState" render parameter, and converts WSRP window-state and mode strings to
 * portal types. sendRedirect, setWindowState and setMode reject null, but setNewNavigationalState
 * does not.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnModes;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnWindowStates;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpActionResponse;

import java.io.IOException;

public class WsrpActionResponseImpl implements WsrpActionResponse {

	private PortletActionResponse portletActionResponse;

	/**
	 * The response is stored before the check, and a null response throws NullPointerException.
	 */
	public WsrpActionResponseImpl(PortletActionResponse portletActionResponse) {
		this.portletActionResponse = portletActionResponse;
		if (portletActionResponse == null) {
			throw new NullPointerException("WsrpActionResponseImpl::CONSTRUCTOR(PortletActionResponse=NULL)");
		}
	}

	public void sendRedirect(String location) {
		// check args
		if (location == null) {
			throw new NullPointerException("WsrpActionResponseImpl.sendRedirect(location==NULL)");
		}

		// An IOException from the redirect is rethrown unchecked, so the caller learns that the
		// redirect failed.
		try {
			this.portletActionResponse.sendRedirect(location);
		} catch (IOException ioex) {
			throw new IllegalStateException("WsrpActionResponseImpl.sendRedirect failed", ioex);
		}
	}

	public void setNewNavigationalState(String navigationalState) {
		// The value is passed through unchanged, null included, with no parsing.
		this.portletActionResponse.setRenderParameter("wsrp-navigationalState", navigationalState);
	}

	public void setWindowState(String windowState) {
		if (windowState == null) {
			throw new NullPointerException("WsrpActionResponseImpl.setWindowState(String=NULL");
		}

		// The conversion takes two steps: first the string is parsed to a WSRP window state, then
		// that state is mapped to the portal's PortletWindowState.
		PortletWindowState newWindowState = VgnWindowStates.getVgnPortletStateFromWsrpState(VgnWindowStates.fromString(windowState));
		this.portletActionResponse.setPortletWindowState(newWindowState);
	}

	public void setMode(String mode) {
		if (mode == null) {
			throw new NullPointerException("WsrpActionResponseImpl.setMode(String=NULL");
		}
		// Converts the mode the same way as window states: string to WSRP mode, then WSRP mode to
		// portal PortletMode.
		PortletMode newMode = VgnModes.getVgnPortletModeFromWsrpMode(VgnModes.fromString(mode));
		this.portletActionResponse.setPortletMode(newMode);
	}
}
