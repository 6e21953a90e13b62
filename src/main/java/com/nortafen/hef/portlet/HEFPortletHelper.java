/*
 * Per-request helper that holds the portlet, request and response, and derives the portlet
 * session, preferences and HPPContext from the request whenever the request is set. It builds
 * render and action URLs for view and edit modes, which work only when the stored response is a
 * RenderResponse. Service instances are cached in the portlet session under a key made from the
 * service class name and a system id. Page URLs come from the PortalInfo found in the session.
 * setRequest must run before getService, getPageURL or getRedirectURL, because they read the
 * session and preferences it fills in.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.portal.PortalInfo;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.service.ServiceManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * Used to share functionality between portlets.
 *
 */
public class HEFPortletHelper {

    protected GenericPortlet mPortlet;
    protected PortletRequest mRequest;
    protected PortletResponse mResponse;
    /**
     * Filled only by setRequest, so replacing the response alone does not change it.
     */
    protected PortletSession mSession;
    protected PortletPreferences mPreferences;
    private HPPContext mHPPContext;
    private static Logger mLogger = Logger.getLogger(HEFPortletHelper.class.getName());

    public static final String SERVICE_CONFIG_PREF_NAME = "SERVICE_CONFIG";

    /**
     * Leaves every field null until the setters run.
     */
    public HEFPortletHelper() {
        super();
    }

    /**
     * The request must not be null, because setRequest immediately reads its session and
     * preferences.
     */
    public HEFPortletHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response)
    {
        this();
        setPortlet(portlet);
        setRequest(request);
        setResponse(response);
    }

    public GenericPortlet getPortlet()
    {
        return mPortlet;
    }

    public HPPContext getHPPContext()
    {
        return mHPPContext;
    }
    
    /**
     * Returns the view URL for this portlet.
     */
    public String getViewURL() throws PortletModeException{
        // Sets view mode with a normal window state. A rejected window state is logged and gives
        // null, and a response that is not a RenderResponse gives IllegalStateException.
        try
        {
            PortletURL url = ((RenderResponse)mResponse).createRenderURL();
            url.setPortletMode(PortletMode.VIEW);
            url.setWindowState(WindowState.NORMAL);
            return url.toString();
            } catch (WindowStateException ex) {
            mLogger.log(Level.SEVERE, "WindowStateException:" + ex.getLocalizedMessage(), ex);
        }
        catch (ClassCastException cce) {
            throw new java.lang.IllegalStateException("Method can only be involked in a render view.");
        }

        return null;
    }
    
    /**
     * Returns an action URL in view mode.
     */
    public String getProcessViewURL() throws PortletModeException {
        try
        {
            // No window state is set, so the action URL keeps the current one.
            PortletURL url = ((RenderResponse)mResponse).createActionURL();
            url.setPortletMode(PortletMode.VIEW);
            return url.toString();
        }
        catch (ClassCastException cce) {
            throw new java.lang.IllegalStateException("Method can only be involked in a render view.");
        }
    }

    /**
     * Returns a URL to the edit portlet mode
     */
    public String getEditURL() throws PortletModeException, WindowStateException {
        try {
            // Edit mode opens maximized; an unsupported mode or state propagates as a checked
            // exception.
            PortletURL url = ((RenderResponse)mResponse).createRenderURL();
            url.setPortletMode(PortletMode.EDIT);
            url.setWindowState(WindowState.MAXIMIZED);
            return url.toString();
        } catch (ClassCastException cce)
        {
            throw new java.lang.IllegalStateException("Method can only be involked in a render view.");
        }
    }
    
    /**
     * Returns an action URL in edit mode.
     */
    public String getProcessEditURL() throws PortletModeException {
        try {
            PortletURL url = ((RenderResponse)mResponse).createActionURL();
            url.setPortletMode(PortletMode.EDIT);
            return url.toString();
        } catch (ClassCastException cce)
        {
            throw new java.lang.IllegalStateException("Method can only be involked in a render view.");
        }
    }

    /**
     * See {@link #getService(java.lang.Class, java.lang.String) } 
     */
    public ServiceI getService(Class serviceClass)
        throws ServiceException {
        // The system id comes from the SERVICE_CONFIG preference, or "" when the preference is
        // absent.
        return getService(serviceClass, mPreferences.getValue(SERVICE_CONFIG_PREF_NAME, ""));
    }
    
    /**
     * Returns a Service instance best suited for the class and systemId sent.<br><br>
     * 
     * @see ServiceManager#createService(java.lang.Class, java.lang.String) 
     */
    public ServiceI getService(
                Class serviceClass, String systemId)
        throws ServiceException {
        
        // look for the service in the session
        String hashCode = serviceClass.getName() + systemId;
        // The key is a plain concatenation, so class "a.Foo" with id "X" gives "a.FooX". Session
        // access without a scope uses portlet scope, so each window keeps its own cache.
        ServiceI service = (ServiceI) mSession.getAttribute(hashCode);

        if(service == null)
        {   
            // If the service is not in the session, let's ask the manager for it...            
            ServiceManager sm = ServiceManager.getInstance();
            // Created once per key per session and reused after that; ServiceException from the
            // manager propagates to the caller.
            service = sm.createService(serviceClass, systemId);
            mSession.setAttribute(hashCode, service);
        }
            
        return service;
    }
    
    // methods to interact with the portal
    /**
     * Returns the portal URL of the column's target page, anchored at the target module if one is set.
     */
    public String getRedirectURL(PortalColumn pc) {
        // Page URL "/p/home" with target module "m1" gives "/p/home#m1". With no module, the page
        // URL is returned as is, even when it is null.
        String target = null;
        
        target = getPageURL(pc.getTarget());
        if (pc.getTargetModuleID()==null)
        	return target;
        if(target!=null) {
            return target + "#" + pc.getTargetModuleID();        	
        }else {        	
        	return null;
        }        		
    }
    

    /**
     * Resolves the title through the PortalInfo stored in the portlet session.
     */
    public String getPageURL(String pageTitle) {
    	PortalInfo portalInfo = PortalInfo.getPortalInfo(mSession);
        return portalInfo.getNodeUrl(pageTitle);
    }

    /** 
     * Utility method to get a request attribute.
     */
    protected Object getAttribute(String name) {
        // The value is cast to String, so a non-String attribute throws ClassCastException even
        // though the return type is Object.
        return (String) mRequest.getAttribute(name);
    }
    
    /** 
     * Utility method to set a request attribute, or remove it when the value is null.
     */
    protected void setAttribute(String name, Object value) {
        // Does nothing when no request has been set; a null value removes the attribute instead of
        // storing it.
        if (mRequest != null && value != null) {
            mRequest.setAttribute(name, value);
        } else if (mRequest != null && value == null) {
	     mRequest.removeAttribute(name);
        }
    }
    
    /**
     * Throws ClassCastException when the helper was built for a request that is not a
     * RenderRequest.
     */
    public RenderRequest getRequest() {
        return (RenderRequest) mRequest;
    }

    public PortletResponse getResponse() {
        return mResponse;
    }

    public void setResponse(PortletResponse response) {
        mResponse = response;
    }

    public void setPortlet(GenericPortlet portlet) {
        mPortlet = portlet;
    }
    
    /**
     * Session, preferences and context are re-derived here, so all of them follow the latest
     * request.
     */
    public void setRequest(PortletRequest request) {
        mRequest = request;
        mSession = request.getPortletSession();
        mPreferences = request.getPreferences();
        mHPPContext = HPPContext.getHPPContext(mSession);
    }
}
