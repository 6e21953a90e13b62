package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;

import java.security.Principal;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * ContainerActionRequestImpl implements the ContainerActionRequest by wrapping
 * a call to the PortletActionRequest
 *
 */
public class ContainerActionRequestImpl extends JsrPortletRequestState
    implements ContainerActionRequest
{
    // The PortletActionRequest we are wrapping
    private PortletActionRequest portletActionRequest;

    /**
     * Constructs a new ContainerActionRequestImpl with the specified
     * application name, portletName, portletID ref and userID
     * @param applicationName the application name for this request
     * @param portletName the name of the portlet to invoke
     * @param portletID the portlet ID
     * @param userID the ID of the user for this request
     * @param portletActionRequest the PortletActionRequest to wrap
     * @throws NullPointerException if portletActionRequest is null
     */
    public ContainerActionRequestImpl(String applicationName,
                                      String portletName,
                                      String portletID,
                                      String userID,
                                      PortletActionRequest portletActionRequest)

    {
        // The base state receives the mode and preference scope as they are at construction.
        // getPortletMode() below reads the wrapped request again on each call.
        super(applicationName,
              portletName,
              portletID,
              userID,
              portletActionRequest.getPortletMode(),
              portletActionRequest.getPreferenceScope());
        this.portletActionRequest = portletActionRequest;
        if(portletActionRequest == null) {
            throw new NullPointerException(
                "ContainerActionRequestImpl::CONSTRUCTOR"+
                "(String,String,String,String,PortletActionRequest=NULL)");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the methods defined in ContainerActionRequest
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * See PortletActionRequest.getAuthType() for more documentation
     * @return the authorization method used for this request,
     * or null (can be null)
     */
    public String getAuthType()
    {
        return portletActionRequest.getAuthType();
    }

    /**
     * See PortletActionRequest.getRemoteUser() for more documentation
     * @return the logged in username, or null if the user has not
     * been authenticated
     */
    public String getRemoteUser()
    {
        return portletActionRequest.getRemoteUser();
    }

    /**
     * See PortletActionRequest.getUserPrincipal() for more documentation
     * @return the user principal for the authenticated user, or null if not
     * authenticated
     */
    public Principal getUserPrincipal()
    {
        return portletActionRequest.getUserPrincipal();
    }

    /**
     * See PortletActionRequest.isUserInRole(String) for more documentation
     * @param role the role to check the user against
     * @return true if the user is in the specified role, and false otherwise
     * (also false if role is null)
     */
    public boolean isUserInRole(String role)
    {
        // A null role answers false without asking the wrapped request.
        if(role == null) {
            return false;
        }
        return portletActionRequest.isUserInRole(role);
    }

    /**
     * See PortletActionRequest.userPropertyExists(String) for more
     * documentation
     * @param name attribute name
     * @return true if user property exists
     */
    public boolean userAttributeExists(String name)
    {
        // The name is passed through unchecked; null handling is left to the wrapped request.
        return portletActionRequest.userPropertyExists(name);
    }

    /**
     * See PortletActionRequest.getUserProperty(String) for more
     * documentation
     * @param name attribute name
     * @return the user property
     */
    public String getUserAttribute(String name)
    {
        return portletActionRequest.getUserProperty(name);
    }

    /**
     * See PortletActionRequest.getParameterMap() for more documentation
     * @return non-null Map containing the parameters of this request
     */
    public Map getParameterMap()
    {
        return portletActionRequest.getParameterMap();
    }

    /**
     * See PortletActionRequest.getPageParameterMap() for more documentation
     * @return non-null Map containing the parameters of this request
     */
    public Map getPageParameterMap()
    {
        return portletActionRequest.getPageParameterMap();
    }

    /**
     * See PortletActionRequest.getLocales() for more documentation
     * @return list of supported locales
     */
    public List getLocales()
    {
        return portletActionRequest.getLocales();
    }


    /**
     * See PortletActionRequest.getPortletWindowID() for more
     * documentation
     * @return the unique ID for this portlet window placement. The
     * portlet window ID must not change when portlet mode and
     * window state changes
     */
    public String getPortletWindowID()
    {
        return portletActionRequest.getPortletWindowID();
    }

    /**
     * See PortletActionRequest.getPortalContext() for more documentation
     * @return the InvokingPortalContext, or null if there is no portal context
     */
    public InvokingPortalContext getPortalContext()
    {
        // A new InvokingPortalContextImpl is created on every call, so two calls do not return the
        // same object.
        PortalContext portalContext =
            portletActionRequest.getPortalContext();
        InvokingPortalContext invokingPortalContext = null;
        // A missing portal context is reported as null rather than wrapped.
        if(portalContext != null) {
            invokingPortalContext =
                new InvokingPortalContextImpl(portalContext);
        }
        return invokingPortalContext;
    }

    /**
     * See PortletActionRequest.getPortletMode() for more documentation
     * @return portlet mode ("view", "edit", "help")
     */
    public String getPortletMode()
    {
        PortletMode portletMode =
            portletActionRequest.getPortletMode();
        String portletModeString = null;
        // The mode is exposed as its name string; a null mode gives null.
        if(portletMode != null) {
            portletModeString = portletMode.getName();
        }
        return portletModeString;
    }

    /**
     * See JsrPortletRequestState.getPreferencesProvider() for more
     * documentation
     * @return the PortletPreferencesProvider
     */
    public PortletPreferencesProvider getPreferencesProvider()
    {
        // Served by the base request state, not by the wrapped request.
        return super.getPreferencesProvider();
    }

    /**
     * See PortletActionRequest.getPropertyNames() for more documentation
     * @return non-null Enumeration property names.
     */
    public Enumeration getPropertyNames()
    {
        return portletActionRequest.getPropertyNames();
    }

    /**
     * See PortletActionRequest.getProperties(String) for more
     * documentation
     * @param name the non-null name of the request property
     * @return non-null Enumeration of string objects
     * @throws NullPointerException if name is null
     */
    public Enumeration getProperties(String name)
    {
        // A null name is rejected here with this class's message before delegation.
        if (name == null)
        {
            throw new NullPointerException(
                "ContainerActionRequestImpl.getProperties(name=NULL)");
        }
        return portletActionRequest.getProperties(name);
    }


    /**
     * See PortletActionRequest.getResponseContentTypes() for more
     * documentation
     * @return an enumeration of acceptable MIME content types
     * for the response
     */
    public Enumeration getResponseContentTypes()
    {
        return portletActionRequest.getResponseContentTypes();
    }


    /**
     * See PortletActionRequest.getPortletWindowState() for more documentation
     * @return the window state, "maximized", "normal", "minimized"
     * or user-defined
     */
    public String getWindowState()
    {
        PortletWindowState portletWindowState =
            portletActionRequest.getPortletWindowState();
        String windowState = null;
        // The window state is exposed as its name string; a null state gives null.
        if(portletWindowState != null) {
            windowState = portletWindowState.getName();
        }
        return windowState;

    }

    /**
     * See PortletActionRequest.isPortletModeAllowed(PortletMode) for
     * more documentation
     * @param mode a non-null portlet mode (e.g. "view")
     * @return true if the specified mode is allowed, else false
     */
    public boolean isPortletModeAllowed(String mode)
    {
        // A null mode answers false. Otherwise the string is wrapped in a new PortletMode for the
        // check.
        if(mode == null) {
            return false;
        }
        return
            portletActionRequest.isPortletModeAllowed(new PortletMode(mode));
    }

    /**
     * See PortletActionRequest.isWindowStateAllowed for more documentation
     * @param state a non-null window state (e.g. "maximized")
     * @return true if the passed in window state is allowed, else false
     */
    public boolean isWindowStateAllowed(String state)
    {
        // A null state answers false. Otherwise the string is wrapped in a new PortletWindowState.
        if(state == null) {
            return false;
        }
        return
            portletActionRequest.isWindowStateAllowed(
                new PortletWindowState(state));
    }
}
