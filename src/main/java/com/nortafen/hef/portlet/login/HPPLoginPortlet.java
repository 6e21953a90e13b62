package com.nortafen.hef.portlet.login;

import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.portal.PortalInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Renders no output; each view request clears its window's session state, then makes sure
 * HPPContext and PortalInfo are held in the PortletSession.
 */
public class HPPLoginPortlet extends GenericPortlet
{
	/**
	 * Request attribute names used when the session holds neither object; the stored value must be
	 * of the matching type or the cast fails.
	 */
	public static final String HPPCONTEXT_ATTR_NAME = "com.garderen.portal.attribute.portlet.hpplogin.HPPContext";
	public static final String PORTAL_INFO_ATTR_NAME = "com.garderen.portal.attribute.portlet.hpplogin.PortalInfo";
	private static Logger mLogger = Logger.getLogger(HPPLoginPortlet.class.getName());
	

	protected void doView(RenderRequest request, RenderResponse response)
		throws PortletException, IOException
	{
		PortletSession pSession = request.getPortletSession();
		if (pSession != null)
		{
			// This window's portlet-scope attributes are removed on each render; the application
			// scope keeps the context that the portal hands on. Null names are skipped.
			for (Enumeration e=pSession.getAttributeNames(PortletSession.PORTLET_SCOPE);
				e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				if (name != null)
				{
					pSession.removeAttribute(name, PortletSession.PORTLET_SCOPE);
				}
			}
			
			// If neither the session nor the request has the context, only a warning is logged and
			// rendering continues without it.
			// One other than the portal hands on is that of a clinician who has signed out since.
			HPPContext hppContext = HPPContext.getHPPContext(pSession);
			Object handedOn = request.getAttribute(HPPCONTEXT_ATTR_NAME);
			if (hppContext == null || handedOn != null && handedOn != hppContext)
			{
				// HPPContext is not in PortletSession, try to get from request
				hppContext = (HPPContext)request.getAttribute(HPPCONTEXT_ATTR_NAME); 
				if (hppContext != null)
				{
					mLogger.fine("Setting HPPContext in PortletSession");
					// Found in request, save it to PortletSession
					hppContext.setHPPContext(pSession);
				}
				else mLogger.warning("HPPContext not found in request.");
			}
			
			PortalInfo portalInfo = PortalInfo.getPortalInfo(pSession);
			handedOn = request.getAttribute(PORTAL_INFO_ATTR_NAME);
			if (portalInfo == null || handedOn != null && handedOn != portalInfo)
			{
				// PortalInfo is not in PortletSession, try to get from request
				portalInfo = (PortalInfo)request.getAttribute(PORTAL_INFO_ATTR_NAME); 
				if (portalInfo != null)
				{
					mLogger.fine("Setting PortalInfo in PortletSession");
					// Found in request, save it to PortletSession
					portalInfo.setPortalInfo(pSession);
				}
				else mLogger.warning("PortalInfo not found in request.");
			}
		}
	}
}
