package com.garderen.portal.portlet.wsrpconsumer.external;

import com.garderen.portal.portlet.external.PortletWindowState;

/**
 * The WSRP window states the consumer supports (see WsrpConsumer.SUPPORTED_WINDOW_STATES), each
 * paired with the portal's own window state.
 */
public final class VgnWindowStates
{
	public static final VgnWindowStates NORMAL = new VgnWindowStates("wsrp:normal", PortletWindowState.NORMAL);
	public static final VgnWindowStates MAXIMIZED = new VgnWindowStates("wsrp:maximized", PortletWindowState.MAXIMIZED);
	public static final VgnWindowStates MINIMIZED = new VgnWindowStates("wsrp:minimized", PortletWindowState.MINIMIZED);
	public static final VgnWindowStates SOLO = new VgnWindowStates("wsrp:solo", PortletWindowState.SOLO);
	public static final VgnWindowStates RAW = new VgnWindowStates("vignette:raw", PortletWindowState.RAW);

	private static final VgnWindowStates[] ALL = { NORMAL, MAXIMIZED, MINIMIZED, SOLO, RAW };

	private final String wsrpState;
	private final PortletWindowState windowState;

	private VgnWindowStates(String wsrpState, PortletWindowState windowState)
	{
		this.wsrpState = wsrpState;
		this.windowState = windowState;
	}

	/**
	 * Returns the window state with the given WSRP name, or null for one the consumer does not
	 * support.
	 */
	public static VgnWindowStates fromString(String wsrpState)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].wsrpState.equals(wsrpState))
			{
				return ALL[i];
			}
		}
		return null;
	}

	/**
	 * Returns the WSRP window state of a portal window state; one without a WSRP counterpart is
	 * sent as normal.
	 */
	public static VgnWindowStates getWsrpStateFromVgnPortletState(PortletWindowState windowState)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].windowState.equals(windowState))
			{
				return ALL[i];
			}
		}
		return NORMAL;
	}

	public static PortletWindowState getVgnPortletStateFromWsrpState(VgnWindowStates wsrpState)
	{
		return wsrpState == null ? null : wsrpState.windowState;
	}

	public static PortletWindowState getVgnPortletStateFromString(String wsrpState)
	{
		return getVgnPortletStateFromWsrpState(fromString(wsrpState));
	}

	public String toString()
	{
		return wsrpState;
	}
}
