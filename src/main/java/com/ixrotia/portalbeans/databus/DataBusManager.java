package com.ixrotia.portalbeans.databus;

import com.ixrotia.portalbeans.PortalPageContext;

/**
 * Utility class that aids control establishing various levels of
 * one-way messaging between pages in the same overall context.
 */
public class DataBusManager {
	/**
	 * Retrieve the DataBus used for tunnelling messages through session.
	 * Note that this bus is not stable long term, and messages received from
	 * it should immediately be relayed to some other Bus.
	 * @param ppc PortalPageContext for the JSP that desires to receive or send messages
	 * @return a valid DataBus instance local to the session
	 */
	public static DataBus getSessionDataBus(PortalPageContext ppc) {
		// The bus lives in the request's session, so this call creates a session if none exists
		// yet.
		return SessionDataBus.getSessionDataBus(ppc.getRequest()) ;
	}

}
