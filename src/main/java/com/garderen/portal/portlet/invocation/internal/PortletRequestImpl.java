package com.garderen.portal.portlet.invocation.internal;

import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.CustomPermissions;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * implementation of the PortletRequest interface
 */
public class PortletRequestImpl implements PortletRequest
{
    private static final LogWrapper LOG = new LogWrapper(PortletRequestImpl.class,
        "com.garderen.portal.portlet.invocation");

    // the authscheme to report for a logged-in user when the servlet request reports none
    private static final String VIGNETTE_AUTH_TYPE = "VIGNETTE_PORTAL";

    // the name of the system property to use to find whether or not to
    // provide the current user principal in the portlet request
    private static final String PROVIDE_USER_PRINCIPAL_PROPERTY_NAME =
        "portlet.invocation.provideuserprincipal";

    // the list of accepted response content types to hard-code
    private static final List RESPONSE_CONTENT_TYPES  =
        Collections.singletonList("text/html");

    private final Portlet portlet;
    private final PortletRequestData portletRequestData;
    private final PortletRequestContext portletRequestContext;
    /**
     * one portal context per request object, returned unchanged by getPortalContext
     */
    private final PortalContext portalContext = new PortalContextImpl();
    /**
     * stays null until the first property read, then holds the same map for the life of this
     * request object
     */
    private Map portletRequestProperties;


    /**
     * create the PortletRequestImpl
     *
     * @param portlet  the portlet that corresponds to this request
     * @param context  the portlet request context to use
     */
    protected PortletRequestImpl(Portlet portlet, PortletRequestContext context)
    {
        this.portlet = portlet;
        portletRequestContext = context;
        // resolved once here; mode, window state, window ID and all parameter accessors read from
        // this object rather than asking the context again
        portletRequestData = context.getPortletRequestData(portlet);
    }

    public PreferenceScope getPreferenceScope() {
        return portletRequestContext.getPreferenceScope(portlet);
    }
    
    /**
     * the authentication scheme
     *
     * @return the authentication scheme the portlet uses to authenticate the current
     * user or null if the user isn't authenticated
     */
    public String getAuthType()
    {
        // the servlet container's auth type wins; the portal value is used only when the container
        // reports none
        String authTypeToReturn = getHttpServletRequest().getAuthType();

        if (authTypeToReturn == null)
        {
            // guest users keep the null, so a non-null result means the container or the portal
            // considers the user logged in
            if (!portletRequestContext.getCurrentUser().isGuestUser())
            {
                authTypeToReturn = VIGNETTE_AUTH_TYPE;
            }
        }

        return authTypeToReturn;
    }


    /**
     * the HttpServletRequest
     *
     * @return the HttpServletRequest
     */
    public HttpServletRequest getHttpServletRequest()
    {
        return portletRequestContext.getHttpServletRequest();
    }


    /**
     * the list of locales that the portlet may want to use when generating content
     * and rendering in the user interface
     *
     * @return the list of locales
     */
    public List getLocales()
    {
        return portletRequestContext.getLocales();
    }


    /**
     * the PortalContext object that wraps information about the portal
     *
     * @return the PortalContext
     */
    public PortalContext getPortalContext()
    {
        return portalContext;
    }


    /**
     * the portlet mode in which the portlet should render its content and
     * process action URLs
     *
     * @return the portlet mode
     */
    public PortletMode getPortletMode()
    {
        return portletRequestData.getPortletMode();
    }


    /**
     * the named portal request property
     *
     * @param name  the name of the property requested
     * @return an Enumeration of the property value(s)
     */
    public Enumeration getProperties(String name)
    {
        // checked explicitly because HashMap.containsKey accepts null and would quietly report no
        // such property
        if (name == null)
        {
            throw new NullPointerException("Property name cannot be null");
        }

        Enumeration valueToReturn = null;
        Map requestProperties = getPortletRequestProperties();

        if (requestProperties.containsKey(name))
        {
            // every value put into the map is a Set, so this cast holds; unknown names fall
            // through to an empty enumeration, never null
            Set propertyValues = (Set)requestProperties.get(name);
            valueToReturn = Collections.enumeration(propertyValues);
        }
        else
        {
            valueToReturn = new EmptyEnumeration();
        }

        return valueToReturn;
    }


    /**
     * the property names available for this portlet request
     *
     * @return the Enumeration of the property names
     */
    public Enumeration getPropertyNames()
    {
        Map requestProperties = getPortletRequestProperties();
        // the names are the four fixed keys added in getPortletRequestProperties
        return Collections.enumeration(requestProperties.keySet());
    }


    /**
     * map of the property values.  create & cache if not already done
     *
     * @return the property map
     */
    private Map getPortletRequestProperties()
    {
        // built on first use; site and portlet values are read at that moment and not refreshed by
        // later calls
        if (portletRequestProperties == null)
        {
            portletRequestProperties = new HashMap();

            // add site information to the properties
            Site currentSite = portletRequestContext.getCurrentSite();
            // values are stored as one-element sets so getProperties can treat every property as
            // multi-valued; a null getter result becomes a set holding null, which enumerates as
            // one null element rather than none
            portletRequestProperties.put("com.garderen.portal.site.uid",
                Collections.singleton(currentSite.getUID()));

            portletRequestProperties.put("com.garderen.portal.site.dns",
                Collections.singleton(currentSite.getDNSName()));

            portletRequestProperties.put("com.garderen.portal.site.title",
                Collections.singleton(currentSite.getTitle()));

            // add the portlet friendlyid
            portletRequestProperties.put("com.garderen.portal.portlet.friendlyid",
                Collections.singleton(portlet.getFriendlyID()));
        }

        return portletRequestProperties;
    }


    /**
     * the parameter names available to read from the portlet request object
     *
     * @return the Enumeration of the parameter names
     */
    public Enumeration getParameterNames()
    {
        return portletRequestData.getParameterNames();
    }


    /**
     * the User ID used to authenticate the current user
     *
     * @return the user ID or null if there is no user ID available
     */
    public String getRemoteUser()
    {
        // same order as getAuthType: container value first, then the portal user's logon only for
        // non-guests
        String remoteUser = getHttpServletRequest().getRemoteUser();

        if (remoteUser == null)
        {
            User currentUser = portletRequestContext.getCurrentUser();

            if (!currentUser.isGuestUser())
            {
                // the cast assumes the logon property holds a String; any other type raises
                // ClassCastException here
                remoteUser = (String)currentUser.getProperty("logon");
            }
        }

        return remoteUser;
    }


    /**
     * the accepted response content types
     *
     * @return the Enumeration of response content types
     */
    public Enumeration getResponseContentTypes()
    {
        // a fresh enumeration on each call, always holding exactly text/html
        return Collections.enumeration(RESPONSE_CONTENT_TYPES);
    }


    /**
     * the principal identifying the currently logged in user, or null if the user has
     * not been authenticated
     *
     * @return the Principal
     */
    public Principal getUserPrincipal()
    {
        Principal userPrincipal = getHttpServletRequest().getUserPrincipal();

        if (userPrincipal == null)
        {
            // read on every call, so a change takes effect on the next request; only "false" or
            // "no" in any case disables the fallback, e.g. "No" disables it but "0" or an unset
            // property does not
            if (!("false".equalsIgnoreCase(System.getProperty(PROVIDE_USER_PRINCIPAL_PROPERTY_NAME)))
                    && !("no".equalsIgnoreCase(System.getProperty(PROVIDE_USER_PRINCIPAL_PROPERTY_NAME))))
            {
                User currentUser = portletRequestContext.getCurrentUser();

                if (!currentUser.isGuestUser())
                {
                    // the principal's name is the user's logon property, matching getRemoteUser
                    userPrincipal = new PortalUserPrincipal(currentUser);
                }
            }
        }

        return userPrincipal;
    }


    /**
     * the portlet window state in which the portlet should render
     *
     * @return the portlet window state
     */
    public PortletWindowState getPortletWindowState()
    {
        return portletRequestData.getWindowState();
    }


    /**
     * indicate whether the named mode is allowed for the portlet
     *
     * @param mode  the mode that should be allowed
     * @return true if the provided mode is allowed for the portlet
     */
    public boolean isPortletModeAllowed(PortletMode mode)
    {
        if (mode == null)
        {
            throw new NullPointerException("Portlet Mode cannot be null");
        }

        boolean result = false;

        // both must agree; when the user is not authorized the context check is skipped
        if (portletRequestContext.isUserAuthorizedForPortletMode(portlet, mode) &&
            portletRequestContext.isPortletModeAllowedInContext(mode))
        {
            result = true;
        }

        return result;
    }

    // javadoc inherited
    public boolean isSecure()
    {
        return getHttpServletRequest().isSecure();
    }


    /**
     * indicate whether the current user is authorized for this role
     *
     * @param role  the name of the role that should be checked
     * @return true if the user is in the specified role
     */
    public boolean isUserInRole(String role)
    {
        if (role == null)
        {
            throw new NullPointerException("Role cannot be null");
        }

        // container roles are checked first; a portal custom permission of the same name is
        // consulted only when the container says no
        boolean resultToReturn = 
            portletRequestContext.getHttpServletRequest().isUserInRole(role);
        
        if (!resultToReturn)
        {
            try
            {
                // an AuthorizationSpaceException from the lookup or the check is logged and
                // treated as not in role rather than propagated
                CustomPermissions customPermissions = portlet.getCustomPermissions();
                PortletPermission customPermissionForRole =
                    customPermissions.getCustomPermissionByName(role);
    
                resultToReturn = isUserAuthorizedForPortletPermission(customPermissionForRole);
            }
            catch (AuthorizationSpaceException exception)
            {
                StringBuffer warningMessage = new StringBuffer(
                    "Failed to check if the current user is in the role, ");
                warningMessage.append(role);
                warningMessage.append(".  ");
                warningMessage.append("A custom permission for the role could not be found.");
                LOG.warning(warningMessage.toString(), exception);
                
                resultToReturn = false;
            }
        }
        
        return resultToReturn;
    }


    /**
     * indicate whether the named user property exists
     *
     * @param propertyName  the name of the user property that is to be checked
     * @return true if the user property exists
     */
    public boolean userPropertyExists(String propertyName)
    {
        // checks the user's entity type, so true means the property is defined for that type even
        // if this user has no value
        return portletRequestContext.getCurrentUser().getEntityType().containsProperty(propertyName);
    }


    /**
     * the named user property
     *
     * @param propertyName  the name of the property to retrieve
     * @return the user property value or null if it has no value
     */
    public String getUserProperty(String propertyName)
    {
        // undefined names throw, while defined names with no value return null, so callers can
        // tell the two apart
        if (!userPropertyExists(propertyName))
        {
            throw new IllegalArgumentException(
                propertyName + " is not a valid user property.");
        }

        Object propertyValue = portletRequestContext.getCurrentUser().getProperty(propertyName);
        String valueToReturn = null;

        if (propertyValue != null)
        {
            // non-String values are converted with toString
            valueToReturn = propertyValue.toString();
        }

        return valueToReturn;
    }


    /**
     * indicate whether the window state type is allowed for this portlet instance
     *
     * @param state  the window state type
     * @return true if the window state type is acceptable
     */
    public boolean isWindowStateAllowed(PortletWindowState state)
    {
        if (state == null)
        {
            throw new NullPointerException("Window State cannot be null");
        }

        // only the context is consulted here, unlike isPortletModeAllowed, which also checks the
        // user's authorization
        return portletRequestContext.isWindowStateAllowedInContext(state);
    }


    /**
     * convenience method to check if the current user is authorized
     * for the specified PortletPermission
     *
     * @param portletPermission  the portlet permission to check against
     * @return true if the user has permission to use the portlet
     */
    private boolean isUserAuthorizedForPortletPermission(PortletPermission portletPermission)
    {
        // authorization is evaluated for the current user within the current site
        return portlet.isAuthorized(portletRequestContext.getCurrentUser(),
            portletPermission, portletRequestContext.getCurrentSite());
    }


    /**
     * returns a single String associated with the URL parameter of the request
     *
     * @param key the name of the parameter
     * @return First value for the parameter with the name specified by key
     */
    public String getParameter(String key)
    {
        return portletRequestData.getParameter(key);
    }


    /**
     * returns a single String associated with the page parameter of the request
     *
     * @param key the name of the parameter
     * @return First value for the parameter with the name specified by key
     */
    public String getPageParameter(String key)
    {
        return portletRequestData.getPageParameter(key);
    }


    /**
     * returns a String array of all values associated with the URL parameter of the request
     *
     * @param key the name of the parameter
     * @return String array of values associated with URL parameter
     */
    public String[] getParameterValues(String key)
    {
        return portletRequestData.getParameterValues(key);
    }


    /**
     * returns a String array of all values associated with the page parameter of the request
     *
     * @param key the name of the parameter
     * @return String array of values associated with page parameter
     */
    public String[] getPageParameterValues(String key)
    {
        return portletRequestData.getPageParameterValues(key);
    }


    /**
     * returns the Map of values associated with the URL parameters of the request
     *
     * @return Map of URL parameters
     */
    public Map getParameterMap()
    {
        return portletRequestData.getParameterMap();
    }


    /**
     * the window ID associated with this request
     *
     * @return the window ID
     */
    public String getPortletWindowID()
    {
        return portletRequestData.getWindowID();
    }


    /**
     * returns the Map of values associated with the page parameters of the request
     *
     * @return Map of page parameters
     */
    public Map getPageParameterMap()
    {
        return portletRequestData.getPageParameterMap();
    }


    /**
     * indicates whether the request is targeted at the portlet
     *
     * @return is targeted
     */
    public boolean isTargeted()
    {
        return portletRequestData.isTarget();
    }

    /**
     * returns a String representing the current user's ID.
     *
     * @return String representing the current user's ID.
     */
    public String getUserID()
    {
        return portletRequestContext.getCurrentUser().getUID();
    }

     /**
     * returns a User representing the current user.
     *
     * @return User representing the current user.
     */
    public User getUser()
    {
        return portletRequestContext.getCurrentUser();
    }

    /**
     * a principal wrapping the current portal user
     */
    private class PortalUserPrincipal implements Principal
    {
        /**
         * equality and hash code both rest on this user, so two principals wrapping equal users
         * are interchangeable
         */
        private final User wrappedUser;

        private PortalUserPrincipal(User portalUser)
        {
            wrappedUser = portalUser;
        }


        /**
         * @see java.security.Principal#getName()
         */
        public String getName()
        {
            // read from the user on every call; null when the user has no logon value
            return (String)wrappedUser.getProperty("logon");
        }


        /**
         * compares this principal to the specified object
         *
         * @param objectToTest  the object to compare for equality with this principal
         * @return true if the two principals are equal
         */
        public boolean equals(Object objectToTest)
        {
            if (objectToTest == this)
            {
                return true;
            }

            // getClass rather than instanceof, so a subclass instance never compares equal
            if (objectToTest == null || !(objectToTest.getClass().equals(getClass())))
            {
                return false;
            }

            if (((PortalUserPrincipal)objectToTest).wrappedUser.equals(wrappedUser))
            {
                return true;
            }

            return false;
        }


        /**
         * the hashcode
         *
         * @return the hash code
         */
        public int hashCode()
        {
            // consistent with equals, since both delegate to the wrapped user
            return wrappedUser.hashCode();
        }


        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            // may return null when the user has no logon value
            return getName();
        }
    }


    /**
     * an empty enumeration for use when no elements exist
     */
    private class EmptyEnumeration implements Enumeration
    {
        public boolean hasMoreElements()
        {
            return false;
        }


        public Object nextElement()
        {
            // required by the Enumeration contract once hasMoreElements is false
            throw new NoSuchElementException();
        }
    }  
}
