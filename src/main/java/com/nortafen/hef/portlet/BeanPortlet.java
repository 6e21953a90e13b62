/*
 * Portlet base that routes render requests by window state and portlet mode to a
 * PortalModuleHelper, lets the helper prepare the request, and then includes a fixed page for the
 * mode: view.jsp, edit.jsp, toc.htm, admin_edit.jsp, about.jsp or defaults.jsp. Every handler gets
 * the helper through getHelper, which also publishes it as request attribute "view" for those
 * pages. Action requests in VIEW, EDIT and CONFIG modes go to the helper's process methods; in
 * VIEW the session's PortalInfo is first copied into the helper. The version and portalInfo fields
 * live on the portlet instance and are overwritten by each request that sets them.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.PortalInfo;

import java.io.IOException;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

/**
 * Provides doView(), doEdit(), etc. methods for portal module helper beans.
 */
public class BeanPortlet extends HEFPortlet {

    public static String PORTAL_INFO_ATTR_NAME;
    /**
     * Request attribute name under which the helper is exposed to the included pages.
     */
    public static final String VIEW_ATTR_NAME = "view";

    /**
     * Instance state shared by all requests this portlet serves; it holds whatever the most recent
     * doDispatch, doView, processAction or processPortalInfo read from a session, including null.
     */
    protected PortalInfo portalInfo;


    /**
     * Stays "N/A" until a render reads the "version" preference; after that it is "" when the
     * preference is missing.
     */
    protected String version = "N/A";
    
	  private static Logger mLogger =  Logger
	            .getLogger(BeanPortlet.class.getName());
	  
    /**
     * Use to add a bean to the request scope and initialize it
     * if necessary.
     *
     * @param portlet the portlet that this helper belongs to
     * @param request the portlet request object
     * @param response the portlet response object
     * @return the helper for the subclass
     */
    protected HEFPortletHelper getHelper(HEFPortlet portlet, PortletRequest request, PortletResponse response) {
        // Storing the helper as an attribute here lets every mode's page read it under the same
        // name.
        HEFPortletHelper helper = super.getHelper(portlet, request, response);
        request.setAttribute(VIEW_ATTR_NAME, helper);
        return helper;
    }

    

    /**
     * Lets the helper prepare the view, reads the version preference
     * and renders view.jsp.
     */
    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
            // The superclass must return a PortalModuleHelper; otherwise the ClassCastException is
            // wrapped in a PortletException.
            PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
        	helper.doView(request, response);
            // The helper's doView runs before the preference and PortalInfo are read, so it sees
            // the values left by the previous request.
            version = request.getPreferences().getValue("version", "");
            portalInfo = PortalInfo.getPortalInfo(request.getPortletSession());         
            mLogger.fine("portalInfo in BeanPortlet is null ? "+(portalInfo ==null));
            
        } catch (Exception e) {
            throw new PortletException(e);
        }

        // The include is outside the try, so its IOException or PortletException propagates
        // without wrapping.
        include("view.jsp", request, response);
    }

    

   

    /**
     * Lets the helper prepare the edit mode, reads the version preference
     * and renders edit.jsp.
     */
    protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doEdit(request, response);
                version = request.getPreferences().getValue("version", "");
        } catch (Exception e) {
            throw new PortletException(e);
        }

        include("edit.jsp", request, response);

    }

    
    protected void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doHelp(request, response);
                version = request.getPreferences().getValue("version", "");
        } catch (Exception e) {
            throw new PortletException(e);
        }

        // Help mode renders a static page, whatever the helper prepared.
        include("toc.htm", request, response);

    }

    protected void doAdmin(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doAdmin(request, response);
                version = request.getPreferences().getValue("version", "");
        } catch (Exception e) {
            throw new PortletException(e);
        }

        include("admin_edit.jsp", request, response);

    }

    protected void doAbout(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doAbout(request, response);
                version = request.getPreferences().getValue("version", "");
        } catch (Exception e) {
            throw new PortletException(e);
        }

        include("about.jsp", request, response);

    }

    
    protected void doDefaults(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doDefaults(request, response);
                version = request.getPreferences().getValue("version", "");
        } catch (Exception e) {
            throw new PortletException(e);
        }
        include("defaults.jsp", request, response);
    }

    protected void doCustom(RenderRequest request, RenderResponse response) throws PortletException,
                                                                                  IOException {
        try {
           PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);
                helper.doDefaults(request, response);
        } catch (Exception e) {
            throw new PortletException(e);
        }

        include("custom.jsp", request, response);
    }
    
 

    protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        // init runs before anything else, and portalInfo is refreshed from the session before any
        // mode handler runs.
        init(request, response);

        WindowState state = request.getWindowState();
     
        portalInfo = PortalInfo.getPortalInfo(request.getPortletSession());
          
        // a minimized portlet renders nothing
        if (!state.equals(WindowState.MINIMIZED)) {
            PortletMode mode = request.getPortletMode();
            if (mode.equals(PortletMode.VIEW))                      doView(request, response);
            else if (mode.equals(PortletMode.EDIT))                 doEdit(request, response);
            else if (mode.equals(PortletMode.HELP))                 doHelp(request, response);
            else if (mode.equals(HEFPortletMode.CONFIG))            doAdmin(request, response);
            else if (mode.equals(HEFPortletMode.ABOUT))             doAbout(request, response);
            else if (mode.equals(HEFPortletMode.EDIT_DEFAULTS))     doDefaults(request, response);
            else throw new PortletException("unknown portlet mode: " + mode);
        }
    }

    /**
     * Processes action requests.
     */
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        try {
        	PortalModuleHelper helper = (PortalModuleHelper) getHelper(this, request, response);

            
            // Only VIEW actions copy PortalInfo into the helper before processing; EDIT and CONFIG
            // actions go straight to the helper. Actions in other modes do nothing.
            if (PortletMode.VIEW.equals(request.getPortletMode())) {
            	 portalInfo = PortalInfo.getPortalInfo(request.getPortletSession());
            	 
                 processPortalInfo( helper,  request.getPortletSession());
                 helper.doProcessView(request, response);
             
            } else if (PortletMode.EDIT.equals(request.getPortletMode())) {
                helper.doProcessEdit(request, response);
            } else if (HEFPortletMode.CONFIG.equals(request.getPortletMode())) {
                helper.doProcessAdmin(request, response);
            }
        } catch (Exception e) {
            throw new PortletException(e);
        }
    }

    /**
     * Without a request no real title is available, so a fixed hint is returned.
     */
    public String getTitle() {
        return "Use getTitle(request)";
    }

    /**
     * Returns the title provided by HEFPortlet.
     *
     * @param request
     * @return the title
     */
    public String getTitle(RenderRequest request) {
        return super.getTitle(request);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the id unchanged; no URL is built.
     */
    public String getFullViewURL(String viewID) {
        return viewID;
    }
 
    /*
     * Adds the portalInfo from PortletRequest to the PortalModuleHelper
     */
    protected void processPortalInfo(PortalModuleHelper helper, RenderRequest request){
    	// The chained assignment updates both the local and the field, so the field becomes null
    	// when the session has no PortalInfo.
    	PortalInfo portalInfo = this.portalInfo = PortalInfo.getPortalInfo(request.getPortletSession());
	    if(portalInfo != null){
	        	//set the PortalInfo to helpers for page data need
	        	helper.setNodeList(portalInfo.getPageNodes());
	        	helper.setCurrentNodeId(portalInfo.getCurrentNodeId());
	        	helper.setCurrentUserId(portalInfo.getCurrentUserId());
	        	helper.setCurrentUserDisplayName(portalInfo.getCurrentUserName());
	        	helper.setFriendlyId(portalInfo.getFriendlyId(request));
	            mLogger.fine("Setting PortalInfo in PortletSession");
                    
	            // Writing back keeps the session copy in step with what was handed to the helper.
	            portalInfo.setPortalInfo(request.getPortletSession());
	        }else{
            mLogger.warning("PortalInfo not found in portlet session.");
		}	
    	request.setAttribute(BeanPortlet.VIEW_ATTR_NAME, helper);
    }

    /*
     * Adds the portalInfo from PortletSession to the PortalModuleHelper
     */
    protected void processPortalInfo(PortalModuleHelper helper, PortletSession session){
        // Same copy as the render variant, but the friendly id is the stored current one, and
        // nothing is written back to the session.
        PortalInfo portalInfo = this.portalInfo = PortalInfo.getPortalInfo(session);
        if(portalInfo != null){
                //set the PortalInfo to helpers for page data need
                helper.setNodeList(portalInfo.getPageNodes());
                helper.setCurrentNodeId(portalInfo.getCurrentNodeId());
                helper.setCurrentUserId(portalInfo.getCurrentUserId());
                helper.setCurrentUserDisplayName(portalInfo.getCurrentUserName());
                helper.setFriendlyId(portalInfo.getCurrentFriendlyId());
        }else{
            mLogger.warning("PortalInfo not found in portlet session.");
        }
    }
    
}
