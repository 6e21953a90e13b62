/*
 * Holds the target state of a portlet URL described by WSRP URL parameters: mode, window state,
 * secure flag, and the navigational and interaction state. The constructor derives every value
 * once, and the getters only read them back. Parameters other than the recognized "wsrp-" keys are
 * ignored.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnModes;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnWindowStates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WsrpPortletURL implements PortletURLState {

	private PortletMode mode;

	private PortletWindowState windowState;

	private boolean isSecure;

	/**
	 * Holds at most the two state keys, each mapped to a one-element String array, in the
	 * servlet-style parameter-map shape.
	 */
	private HashMap wsrpParams = new HashMap();

	/**
	 * params must be non-null. A missing mode or window-state key keeps the current value passed
	 * in, while a present key is converted through the WSRP mapping.
	 */
	public WsrpPortletURL(Map params, PortletMode currentMode, PortletWindowState currentWindowState) {
		// apply new mode or maintain current
		if (params.containsKey("wsrp-mode")) {
			PortletMode newMode = VgnModes.getVgnPortletModeFromWsrpMode(VgnModes.fromString((String) params.get("wsrp-mode")));
			this.mode = newMode;
		} else {
			this.mode = currentMode;
		}
		// apply new window state or maintain current
		if (params.containsKey("wsrp-windowState")) {
			PortletWindowState newWindowState = VgnWindowStates.getVgnPortletStateFromWsrpState(VgnWindowStates.fromString((String) params.get("wsrp-windowState")));
			this.windowState = newWindowState;
		} else {
			this.windowState = currentWindowState;
		}

		// "TRUE" or "true" gives true. A missing key gives false, because equalsIgnoreCase(null)
		// returns false.
		this.isSecure = "true".equalsIgnoreCase((String) params.get("wsrp-secureURL"));

		// copy the navigational and interaction state parameters
		if (params.containsKey("wsrp-navigationalState")) {
			// A key present with a null value still stores an array holding null.
			this.wsrpParams.put("wsrp-navigationalState", new String[] { (String) params.get("wsrp-navigationalState") });
		}

		if (params.containsKey("wsrp-interactionState")) {
			this.wsrpParams.put("wsrp-interactionState", new String[] { (String) params.get("wsrp-interactionState") });
		}
	}

	public Map getParameterMap() {
		// Returns the internal map itself, so changes made by a caller also change this URL's
		// parameters.
		return this.wsrpParams;
	}

	public Map getPageParameterMap() {
		// no page parameters are passed for WSRP portlets
		return Collections.EMPTY_MAP;
	}

	public Set getParameterNames() {
		return this.wsrpParams.keySet();
	}

	public List getParameterValues(String name) {
		String[] values = (String[]) this.wsrpParams.get(name);
		// Returns a fresh copy, so editing the list does not touch the stored array. An unknown
		// name gives an empty list rather than null.
		return values == null ? new ArrayList() : new ArrayList(Arrays.asList(values));
	}

	public PortletMode getPortletMode() {
		return this.mode;
	}

	public PortletWindowState getWindowState() {
		return this.windowState;
	}

	public boolean isSecure() {
		return this.isSecure;
	}
}
