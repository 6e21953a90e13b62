/*
 * Renders the demographics portlet: each render request gets a DemographicsHelper, which receives
 * the portal information and does the data work, and then the matching JSP is included.
 */
package com.nortafen.hef.portlet.demographics;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * This portlet shows the Demographics Data.
 */
public class DemographicsPortlet extends com.nortafen.hef.portlet.BeanPortlet
{
	 private static java.util.logging.Logger mLogger =
		  java.util.logging.Logger.getLogger(DemographicsPortlet.class.getName());

	 protected void doView(RenderRequest request, RenderResponse response)
		  throws PortletException, IOException
	 {
		  try
		  {
			// Any failure in the helper is rethrown as a PortletException, so view.jsp is included
			// only after the helper has finished.
			DemographicsHelper helper = (DemographicsHelper)getHelper(this, request, response);
			processPortalInfo(helper, request);
			// This request's own PortalInfo, which processPortalInfo left in its session; the site
			// id is set only when there is one.
			com.nortafen.hef.portal.PortalInfo portalInfo = com.nortafen.hef.portal.PortalInfo.getPortalInfo(request.getPortletSession());
			if(portalInfo!=null){
			helper.setSiteID(portalInfo.getSiteId());
			}
			helper.doView(request, response);
		  }
		  catch(Exception e)
		  {
			throw new PortletException(e);
		  }
		  // Runs only when no exception was thrown above.
		  include("view.jsp", request, response);
	 }

	 protected void doEdit(RenderRequest request, RenderResponse response)
		  throws PortletException, IOException
	 {
		  try
		  {
			DemographicsHelper helper = (DemographicsHelper)getHelper(this, request, response);
			processPortalInfo(helper, request);
			// The edit path does not set the site id, unlike doView.
			helper.doEdit(request, response);
		  }
		  catch(Exception e)
		  {
			throw new PortletException(e);
		  }
		  include("edit.jsp", request, response);
	}
	
}
