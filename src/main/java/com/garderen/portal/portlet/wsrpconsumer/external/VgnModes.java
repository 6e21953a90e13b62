package com.garderen.portal.portlet.wsrpconsumer.external;

import com.garderen.portal.portlet.external.PortletMode;

/**
 * The WSRP portlet modes the consumer supports (see WsrpConsumer.SUPPORTED_MODES), each paired with
 * the portal's own portlet mode.
 */
public final class VgnModes
{
	public static final VgnModes VIEW = new VgnModes("wsrp:view", PortletMode.VIEW);
	public static final VgnModes EDIT = new VgnModes("wsrp:edit", PortletMode.EDIT);
	public static final VgnModes HELP = new VgnModes("wsrp:help", PortletMode.HELP);
	public static final VgnModes PREVIEW = new VgnModes("wsrp:preview", PortletMode.PREVIEW);
	public static final VgnModes CONFIG = new VgnModes("vignette:config", PortletMode.CONFIG);
	public static final VgnModes ABOUT = new VgnModes("vignette:about", PortletMode.ABOUT);
	public static final VgnModes EDIT_DEFAULTS = new VgnModes("vignette:edit_defaults", PortletMode.EDIT_DEFAULTS);

	private static final VgnModes[] ALL = { VIEW, EDIT, HELP, PREVIEW, CONFIG, ABOUT, EDIT_DEFAULTS };

	private final String wsrpMode;
	private final PortletMode portletMode;

	private VgnModes(String wsrpMode, PortletMode portletMode)
	{
		this.wsrpMode = wsrpMode;
		this.portletMode = portletMode;
	}

	/**
	 * Returns the mode with the given WSRP name, or null for a mode the consumer does not support.
	 */
	public static VgnModes fromString(String wsrpMode)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].wsrpMode.equals(wsrpMode))
			{
				return ALL[i];
			}
		}
		return null;
	}

	/**
	 * Returns the WSRP mode of a portal mode; a mode without a WSRP counterpart is sent as view.
	 */
	public static VgnModes getWsrpModeFromVgnPortletMode(PortletMode portletMode)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].portletMode.equals(portletMode))
			{
				return ALL[i];
			}
		}
		return VIEW;
	}

	public static PortletMode getVgnPortletModeFromWsrpMode(VgnModes wsrpMode)
	{
		return wsrpMode == null ? null : wsrpMode.portletMode;
	}

	public static PortletMode getVgnPortletModeFromString(String wsrpMode)
	{
		return getVgnPortletModeFromWsrpMode(fromString(wsrpMode));
	}

	public String toString()
	{
		return wsrpMode;
	}
}
