package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;

import java.security.Principal;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * ContainerRenderRequestImpl is a wrapper around the PortletRenderRequest
 * interface
 *
 */
public class ContainerRenderRequestImpl extends JsrPortletRequestState
    implements ContainerRenderRequest
{
    // PortletRenderRequest we are wrapping
    private PortletRenderRequest portletRenderRequest;

    /**
     * Constructs a new ContainerRenderRequestImpl
     * @param applicationName the application name for this request
     * @param portletName the name of the portlet to invoke
     * @param portletFwID the portlet ID
     * @param userID the ID of the user for this request
     * @param portletRenderRequest non-null PortletRenderRequest to wrap
     * @throws NullPointerException if portletRenderRequest is null
     */
    public ContainerRenderRequestImpl(String applicationName, String portletName,
                                      String portletFwID, String userID,
                 PortletRenderRequest portletRenderRequest)
    {
        // The base state receives the mode and preference scope as they are at construction.
        // getPortletMode() below re-reads the wrapped request.
        super(applicationName, portletName, portletFwID, userID,
              portletRenderRequest.getPortletMode(),
              portletRenderRequest.getPreferenceScope());
        this.portletRenderRequest = portletRenderRequest;
        if(portletRenderRequest == null) {
            throw new NullPointerException(
                "ContainerRenderRequestImpl::CONSTRUCTOR"+
                "(String,String,String,String,PortletRenderRequest=NULL)");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the ContainerRequest interface
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * See PortletRenderRequest.getAuthType() for more documentation
     * @return the authorization method used for this request, or null
     */
    public String getAuthType()
    {
        return this.portletRenderRequest.getAuthType();
    }

    /**
     * See PortletRenderRequest.getRemoteUser() for more documentation
     * @return the logged in username, or null
     */
    public String getRemoteUser()
    {
        return this.portletRenderRequest.getRemoteUser();
    }

    /**
     * See PortletRenderRequest.getUserPrincipal() for more documentation
     * @return the user principal, or null
     */
    public Principal getUserPrincipal()
    {
        return this.portletRenderRequest.getUserPrincipal();
    }


    // methods from PortletRequest

    /**
     * See PortletRenderRequest.isUserInRole(String) for more documentation
     * @param role the role to check the user against
     * @return true if the user is in the specified role
     */
    public boolean isUserInRole(String role)
    {
        // A null role is passed to the wrapped request unchanged; there is no local short-circuit
        // here.
        return this.portletRenderRequest.isUserInRole(role);
    }

    /**
     * See PortletRenderRequest.userPropertyExists(String) for more
     * documentation
     * @param name attribute name
     * @return true if user property exists
     */
    public boolean userAttributeExists(String name)
    {
        // The name is passed through unchecked.
        return this.portletRenderRequest.userPropertyExists(name);
    }

    /**
     * See PortletRenderRequest.getUserProperty(String) for more
     * documentation
     * @param name attribute name
     * @return the user property
     */
    public String getUserAttribute(String name)
    {
        return this.portletRenderRequest.getUserProperty(name);
    }

    /**
     * See PortletRenderRequest.getParameterMap() for more documentation
     * @return non-null Map containing the parameters of this request
     */
    public Map getParameterMap()
    {
        return this.portletRenderRequest.getParameterMap();
    }

    /**
     * See PortletRenderRequest.getPageParameterMap() for more
     * documentation
     * @return non-null Map containing the parameters of this request
     */
    public Map getPageParameterMap()
    {
        return this.portletRenderRequest.getPageParameterMap();
    }

    /**
     * See PortletRenderRequest.getLocales() for more documentation
     * @return non-null list of locales
     */
    public List getLocales()
    {
        return this.portletRenderRequest.getLocales();
    }

    /**
     * See PortletRenderRequest.getPortletWindowID for more
     * documentation
     * @return the unique ID for this portlet window placement. The portlet
     * window ID must not change when portlet mode and window state changes
     */
    public String getPortletWindowID()
    {
        return this.portletRenderRequest.getPortletWindowID();
    }

    /**
     * See PortletRenderRequest.getPortalContext() for more documentation
     * @return information about the portal environment, or null
     */
    public InvokingPortalContext getPortalContext()
    {
        // A new InvokingPortalContextImpl is built on every call; a missing context gives null.
        PortalContext portalContext =
            this.portletRenderRequest.getPortalContext();
        InvokingPortalContext invokingPortalContext = null;
        if(portalContext != null) {
            invokingPortalContext =
                new InvokingPortalContextImpl(portalContext);
        }
        return invokingPortalContext;
    }

    /**
     * See PortletRenderRequest.getPortletMode() for more documentation
     * @return portlet mode ("view", "edit", "help")
     */
    public String getPortletMode()
    {
        String portletModeString = null;
        PortletMode portletMode =
            this.portletRenderRequest.getPortletMode();
        // A null mode gives null instead of a name.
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
     * Returns an Enumeration containing the names of the request properties.
     */
    public Enumeration getPropertyNames()
    {
        return this.portletRenderRequest.getPropertyNames();
    }

    /**
     * Returns all values of the specified property as an Enumeration of String
     * objects.
     */
    public Enumeration getProperties(String name)
    {
        // A null name is rejected here with this class's message.
        if(name == null) {
            throw new NullPointerException(
                "ContainerRenderRequestImpl.getProperties(name=NULL)");
        }
        return this.portletRenderRequest.getProperties(name);
    }


    /**
     * See PortletRenderRequest.getResponseContentTypes() for more
     * documentation
     * @return an enumeration of acceptable MIME content types
     * for the response
     */
    public Enumeration getResponseContentTypes()
    {
        return this.portletRenderRequest.getResponseContentTypes();
    }

    /**
     * See PortletRenderRequest.getPortletWindowState() for more documentation
     * return the window state, "maximized", "normal", "minimized"
     * or user-defined
     */
    public String getWindowState()
    {
        // Assumes the wrapped request always returns a window state; its name is returned as a
        // string.
        return this.portletRenderRequest.getPortletWindowState().getName();

    }

    /**
     * See PortletRenderRequest.isPortletModeAllowed(PortletMode) for
     * more documentation
     * @param mode a non-null portlet mode (e.g. "view")
     * @return true if the mode is allowed, else false
     */
    public boolean isPortletModeAllowed(String mode)
    {
        // A null mode answers false. Otherwise a new PortletMode is built from the string.
        if(mode == null) {
            return false;
        }
        return this.portletRenderRequest.isPortletModeAllowed(
            new PortletMode(mode));
    }

    /**
     * See PortletRenderRequest.isWindowStateAllowed for more
     * documentation
     * @param windowState non-null window state
     * @return true if the window state is allowed, else false
     */
    public boolean isWindowStateAllowed(String windowState)
    {
        // A null state answers false. Otherwise a new PortletWindowState is built from the string.
        if(windowState == null) {
            return false;
        }
        return
            this.portletRenderRequest.isWindowStateAllowed(
                new PortletWindowState(windowState));
    }
}
