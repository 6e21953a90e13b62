/*
 * Prepares session and request state before a portal page renders. On the welcome page it makes
 * sure an HPPContext and a PortalInfo exist in the HTTP session and republishes both as portal
 * request attributes on every visit. On other pages it initializes the session's
 * VignettePortalInfo if that has not yet been done, records the current page in it, and lets a
 * PatientNavigator found for the request service it.
 */
package com.nortafen.hef.portal;

import com.nortafen.hef.context.HPPContext;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.components.ActionException;
import com.garderen.portal.website.enduser.components.BaseAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PageDisplayAction extends BaseAction
{
	public PortalURI execute(PortalContext portalContext) throws ActionException
	{
		PortalRequest portalRequest = portalContext.getPortalRequest();
		HttpServletRequest request = portalRequest.getRequest();
		HttpServletResponse response = portalContext.getPortalResponse().getResponse();
		HttpSession session = request.getSession();

		if (VignettePortalInfo.isWelcomePage(portalContext))
		{
			String attrName = "com.garderen.portal.attribute.portlet.hpplogin.HPPContext";
			String piAttrName = "com.garderen.portal.attribute.portlet.hpplogin.PortalInfo";

			// Create and store the HPPContext in the session if it isn't there yet.
			HPPContext hppContext = (HPPContext)session.getAttribute("HPPContext");
			if (hppContext == null)
			{
				hppContext = new HPPContext();
				hppContext.setHPPContext(session);
				mLogger.fine("Setting PortalRequest attribute " + attrName);
			}
			// Always reset attribute.
			portalRequest.setAttribute(attrName, hppContext);

			PortalInfo portalInfo = PortalInfo.getPortalInfo(session);
			if (portalInfo == null)
			{
				portalInfo = new VignettePortalInfo();
				mLogger.fine("Setting PortletSession attribute " + piAttrName);
				portalInfo.setPortalInfo(session);
				mLogger.fine("Setting PortalRequest attribute " + piAttrName);
			}
			// Always reset attribute.
			portalRequest.setAttribute(piAttrName, portalInfo);
		}
		else
		{
			// The cast requires the session's PortalInfo to be a VignettePortalInfo, which is the
			// subclass the welcome page branch creates.
			VignettePortalInfo portalInfo = (VignettePortalInfo)PortalInfo.getPortalInfo(session);
			if (portalInfo != null && !portalInfo.isInitialized())
			{
				mLogger.fine("initializing portal info");
				portalInfo.init(portalContext);
				String css_path = (String)session.getAttribute("mck_css_path");
				// The CSS path is copied only when the session holds one, so a missing attribute
				// leaves the field unchanged.
				if (css_path != null) portalInfo.setMckCssPath(css_path);

				// Writes the now-initialized object back under PortalInfo.SESSION_NAME.
				portalInfo.setPortalInfo(session);
			}
			else if (portalInfo == null)
			{
				mLogger.severe("PortalInfo not found in the session");
			}

			if (portalInfo != null) portalInfo.setCurrentPageInfo(portalContext);
			PatientNavigator patientNav =
				PatientNavigator.getPatientNavigator(request);
			if (patientNav != null)
			{
				try
				{
					patientNav.service(request, response);
				}
				catch (Exception e)
				{
					mLogger.log(Level.SEVERE, "Failed servicing PatientNavigator", e);
				}
			}
		}
		return null;
	}

	/**
	 * The class is loaded by name and cached in pageDisplayActionClass, and loadClass turns a
	 * ClassNotFoundException into a NoClassDefFoundError.
	 */
	private static Logger mLogger =
		Logger.getLogger(PageDisplayAction.pageDisplayActionClass == null ? (pageDisplayActionClass = loadClass("com.nortafen.hef.portal.PageDisplayAction")).getName() : PageDisplayAction.pageDisplayActionClass.getName());
	static Class pageDisplayActionClass;

	static Class loadClass(String className) {
	 try {
	   return Class.forName(className);
	   } catch (ClassNotFoundException e) {
	   throw new NoClassDefFoundError(e.getMessage());
	 	}
	}
}
