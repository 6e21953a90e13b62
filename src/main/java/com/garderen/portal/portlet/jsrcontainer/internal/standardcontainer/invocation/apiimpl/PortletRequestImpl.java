package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRequest;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.portlet.PortalContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Class that implements the JSR 168 API for a portlet request.
 */
@SuppressWarnings("unchecked")
public abstract class PortletRequestImpl implements InternalPortletRequest {
	
	//The portlet application for which this is a request.
	private final PortletApplication portletApplication;
	
	/**
	 * Descriptor of the named portlet. isPortletModeAllowed uses it for the supported mime types,
	 * and getLinkedRoleName uses it for security role references.
	 */
	private final PortletDescriptor portletDescriptor;
	
	//The name of the portlet to which this request is to be directed. 
	private final String portletName;
	
	//The container request wrapped by this implementation.
	private final ContainerRequest containerRequest;
	
	//The portlet request that we use to satisfy method calls from the portlet.  This
	//wraps the HTTP Servlet request we are passed, and namespaces the attributes so that
	//you cannot "see" attributes set by other portlets.
	private final AttributeNamespacingRequest wrappedRequest;
	
	//The PortletMode in effect for the request.
	private final PortletMode portletMode;
	
	//The WindowState in effect for the request.
	private final WindowState portletWindowState;
	
	//The content type that has been chosen to be the response
	//content type by the container.
	private String chosenContentType;
	
	/**
	 * Constructor.  Creates a new PortletRequestImpl and wraps the provided
	 * ContainerRequest.  Remembers the specified portletName as the name of
	 * the portlet which is the subject of this request.
	 * 
	 * @param portletApplication The portlet application for which this is a request.
	 * @param portletName The name of the portlet to receive the request.
	 * @param containerRequest The ContainerRequest implementation to wrap.
	 * @param servletRequest The Servlet request to wrap
	 */
	public PortletRequestImpl(PortletApplication portletApplication,
							  String portletName,
							  ContainerRequest containerRequest,
							  HttpServletRequest servletRequest) {
		
		this.portletApplication = portletApplication;
		this.portletName = portletName;
		this.containerRequest = containerRequest;
		// The wrapper has to exist before USER_INFO is stored below. Setting it through the
		// wrapper files it under this window's namespace, so only getAttribute on this request
		// finds it.
		this.wrappedRequest = new AttributeNamespacingRequest(servletRequest, containerRequest.getPortletWindowID());
		// The descriptor lookup uses the portlet application passed in here, so that application
		// must already carry its descriptor when a request is built.
		PortletApplicationDescriptor portletApplicationDescriptor = portletApplication.getPortletApplicationInfo().getDescriptor();
		this.portletDescriptor = portletApplicationDescriptor.getPortletDescriptor(portletName);
		
		// USER_INFO is stored only for an authenticated user. Without a remote user,
		// getAttribute(PortletRequest.USER_INFO) returns null.
		if(containerRequest.getRemoteUser() != null) {
			wrappedRequest.setAttribute(PortletRequest.USER_INFO, new UserAttributeMap(portletApplicationDescriptor, containerRequest));
		}
		
		// Mode and window state are built once from the container strings. The getters always hand
		// back these same instances.
		portletMode         = new PortletMode(containerRequest.getPortletMode());
		portletWindowState  = new WindowState(containerRequest.getWindowState());
		// The chosen type starts as the first of the container's response content types, until
		// setChosenContentType replaces it. The container is expected to supply at least one type.
		this.chosenContentType = getResponseContentType();
	}
	
	
	/**
	 * Returns the PortletConfig object for the portlet on the behalf of which this
	 * request is being processed.
	 * @return The portlets PortletConfig object.
	 * @see javax.portlet.PortletRequest#getPortletConfig()
	 */
    public PortletConfig getPortletConfig() {
        // The config is looked up by portlet name on every call, not cached on the request.
        return portletApplication.getPortletConfig(portletName);
    }
	

	/**
	 * Provides the value for the attribute of the given name.  Will return the
	 * attribute set with a matching name that was set by the portlet on this
	 * request, or an attribute passed into the portlet by the portal.
	 * 
	 * @param name The name of the attribute to return the value for.
	 * @return The value of the matching attribute, or null if no matching
	 *         attribute was set.
	 * @throws IllegalArgumentException Throws IllegalArgumentException if the
	 *         parameter is null.
	 * @see javax.portlet.PortletRequest#getAttribute(java.lang.String)
	 */
    public Object getAttribute(String name) {
        // The null check must come before delegation, because the wrapper calls name.startsWith
        // and would fail with a NullPointerException instead.
        if(name == null)
            throw new IllegalArgumentException("Attribute name cannot be null");
        
        //Just defer to the wrapped request - it will handle all of the details
        //for us.
        return wrappedRequest.getAttribute(name);
    }


    /**
     * Provides a list of available attribute names that can be accessed
     * via the getAttribute() method.
     * 
     * @return Enumeration All set attributes can be accessed via this.
     * @see javax.portlet.PortletRequest#getAttributeNames()
     */
    public Enumeration getAttributeNames() {
		
    	//Defer to the wrapped request 
    	return this.wrappedRequest.getAttributeNames();        
    }


	/**
	 * Provides the current PortletMode for this request.
	 * @return The PortletMode instance corresponding to the current
	 *         PortletMode for this request.
	 */
	public PortletMode getPortletMode() {
		return this.portletMode;
	}


	/**
	 * Returns the WindowState in effect for this request.
	 * @return The current WindowState for this request.
	 * @see javax.portlet.PortletRequest#getWindowState()
	 */
    public WindowState getWindowState() {
		return this.portletWindowState;
	}


	/**
	 * Test if the PortletRequest permits the provided WindowState for this
	 * portlet.  The decision is delegated to the container request.
	 * @param windowState The state in question.
	 * @return True if that state is permitted, false otherwise.
	 * @see javax.portlet.PortletRequest#isWindowStateAllowed(javax.portlet.WindowState)
	 */
    public boolean isWindowStateAllowed(WindowState windowState) {
		return containerRequest.isWindowStateAllowed(windowState.toString());
	}


	/**
	 * Test if the PortletRequest permits the provided PortletMode for this
	 * portlet.  This will check if the mode is permitted in the portal in 
	 * general, and if the mode is permitted for the current content type.
	 * @param portletMode The mode in question.
     * @return True if that mode is permitted, false otherwise. 
	 * @see javax.portlet.PortletRequest#isPortletModeAllowed(javax.portlet.PortletMode)
	 */
    public boolean isPortletModeAllowed(PortletMode portletMode) {
        // Three checks run in order: the descriptor supports the chosen content type, that mime
        // entry allows the mode, and the container allows it. The container is consulted only when
        // both descriptor checks pass.
        boolean valueToReturn = false;
        // The result depends on chosenContentType, so it can change after setChosenContentType is
        // called.
        if(portletDescriptor.isMimeTypeSupported(chosenContentType)) {
        	if(portletDescriptor.getSupportedMimeType(chosenContentType).isPortletModeAllowed(portletMode.toString())) {
        		valueToReturn = containerRequest.isPortletModeAllowed(portletMode.toString());
        	}
        }
        return valueToReturn;
	}


	/**
	 * Returns an instance of a PortletSession object associated with this 
	 * PortletRequest.  If none exists, this method will create such an
	 * instance, but NEVER return null.
	 * @return A new instance of a PortletSession object.
	 */
    public PortletSession getPortletSession() {
		return getPortletSession(true);
	}

    
	/**
	 * Returns an instance of a PortletSession object associated with this 
	 * PortletRequest.  If none exists, this method will return null unless
	 * the create parameter is set to true, in which case one will be created.
	 * @param create True creates a session if none exists.
	 * @return The portlet session instance, and null if none has been or is
	 *         created.
	 * @see javax.portlet.PortletRequest#getPortletSession(boolean)
	 */
    public PortletSession getPortletSession(boolean create) {
		
    	// Stays null when create is false and no HTTP session exists yet.
    	PortletSession portletSessionToReturn = null;
    	
    	//See whether the wrapped request can provide a HTTP session.
    	HttpSession servletSession = wrappedRequest.getSession(create);
    	
    	// Each call builds a new wrapper around the same HTTP session, so per-wrapper state such
    	// as PortletSessionImpl's valid flag is not shared between returned instances.
    	if(servletSession != null) { 
    		//Build the corresponding portlet session.
    		portletSessionToReturn = new PortletSessionImpl(servletSession, portletApplication.getPortletContext(), containerRequest.getPortletWindowID());
    	}
    	
    	return portletSessionToReturn;
    }


	/**
     * Returns a string indicating the mime type that has been chosen for
     * the response.  This is the first of the content types provided by
     * getResponseContentTypes().
     * 
	 * @return A string indicating the content type that has been selected for
	 *         the response.
	 */
	public String getResponseContentType() {
        // Reads the container's first type, not chosenContentType. An empty enumeration from the
        // container would make nextElement throw NoSuchElementException.
        return (String) getResponseContentTypes().nextElement();
    }


	/**
	 * Returns the list of content types that this portlet may return to the client. 
	 * The response to the request will be written with the first entry in the 
	 * list returned by this method.
	 * 
	 * @return Enumeration An Enumeration of strings identifying the legal content
	 *         types that can be returned.   
	 */
	public Enumeration getResponseContentTypes() {
        // The enumeration comes straight from the container; its order defines the default content
        // type.
        return containerRequest.getResponseContentTypes();
    }


	/**
	 * Returns the value of the named property as a String, or null if no
	 * property with the specified name is available.  If more than one value is
	 * associated with the property, the first value is returned.
	 * @param name The name of the property.
	 * @return The single value of the property, or null.
	 * @see javax.portlet.PortletRequest#getProperty(java.lang.String)
	 */
    public String getProperty(String name) {
		
    	if(name == null) {
            throw new IllegalArgumentException("Property name cannot be null");
        }
        
        // HTTP headers take precedence. For example, with no header named "x" and portal values
        // "a", "b", the result is "a".
        String propertyToReturn = null;
        
        // We first check the HTTP headers of the wrapped request.  If the
        // property is not found there, we fall back to the combined list of
        // header values and portal property values.
        propertyToReturn = wrappedRequest.getHeader(name);
        if(propertyToReturn == null) {
        	// The header part of this enumeration is empty or absent here, since getHeader
        	// returned null. In effect this falls back to the first portal property value.
        	Enumeration properties = getProperties(name);
        	if(properties.hasMoreElements()) {
        		propertyToReturn = (String) properties.nextElement();
        	}
        }
        return propertyToReturn;
    }


	/**
	 * Returns the list of values of the named property as a String enumeration,
	 * or an empty enumeration if no property with the specified name is 
	 * available.   
	 * 
	 * @param name The name of the property.
	 * @return The list of values for the property.
	 * @see javax.portlet.PortletRequest#getProperties(java.lang.String)
	 */
    public Enumeration getProperties(String name) {
        if(name == null) {
            throw new IllegalArgumentException("Property name cannot be null");
        }
        
        // We get the property values from the request and from the portal,
        // and use a sequenced enumeration to return them together.
        Enumeration requestHeaderValues = wrappedRequest.getHeaders(name);
        // Header values come first, then portal values. Either enumeration may be null, which
        // SequencedEnumeration treats as empty.
        Enumeration portalPropertyValues = containerRequest.getProperties(name);
        return new SequencedEnumeration(requestHeaderValues, portalPropertyValues);
    }


	/**
	 * Returns an enumeration of all of the header property names sent with this
	 * request.  Will be a combination of the names provided by the HTTP headers
	 * and those provided by the portal.
	 * 
	 * @return The list of property names available on this request, and an empty
	 *         enumeration if no properties are available.
	 * @see javax.portlet.PortletRequest#getPropertyNames()
	 */
    public Enumeration getPropertyNames() {
        //The same name may be returned more than once if it is present both
        //in the request headers and in the portal properties.
        Enumeration headerNames = wrappedRequest.getHeaderNames();
        // Header names come first, then portal names, with no duplicate removal. The servlet API
        // allows getHeaderNames to return null, and SequencedEnumeration tolerates that.
        Enumeration portalPropertyNames = containerRequest.getPropertyNames();
        return new SequencedEnumeration(headerNames, portalPropertyNames);
    }


	/**
	 * Returns the PortalContext for the portal with which this request was 
	 * received.  
	 * @return The PortalContext for this request.
	 * @see javax.portlet.PortletRequest#getPortalContext()
	 */
    public PortalContext getPortalContext() {
        // A new PortalContextImpl is built on every call around the container's portal context.
        return new PortalContextImpl (containerRequest.getPortalContext());
    }


	/**
	 * Returns the type of authorization scheme in use for this request,
	 * as provided by the container request.
	 * @see javax.portlet.PortletRequest#getAuthType()
	 */
    public String getAuthType() {
        return containerRequest.getAuthType();
    }


	/**
	 * Returns the portion of the request URI that indicates the context of the
	 * request.  The value is taken from the servlet include context path
	 * attribute of the wrapped request.
	 */
    public String getContextPath() {
        // This name starts with "javax.servlet", so the wrapper reads it without namespacing. It
        // is null unless the servlet container set the include attribute.
        return (String) wrappedRequest.getAttribute("javax.servlet.include.context_path");
    }


	/**
	 * Returns a String containing the login of the user making this request or
	 * null if the user has not been authenticated.
	 * @see javax.portlet.PortletRequest#getRemoteUser()
	 */
    public String getRemoteUser() {
        return containerRequest.getRemoteUser();
    }


	/**
	 * Returns a java.security.Principal object indicating the principal of the
	 * current authenticated user.
	 * @see javax.portlet.PortletRequest#getUserPrincipal()
	 */
    public Principal getUserPrincipal() {
        return containerRequest.getUserPrincipal();
    }


	/**
	 * Returns a boolean indicating whether the current authenticated user 
	 * belongs to the given role.
	 * 
	 * @param role The role name.  If a security role reference exists for it,
	 *             the linked role is checked instead.
	 * @return boolean Is the user in the role or not.
	 * @see javax.portlet.PortletRequest#isUserInRole(java.lang.String)
	 */
    public boolean isUserInRole(String role) {
        //Change the role to the linked value if necessary.
        String linkedRoleName = getLinkedRoleName(role);
    	// The portlet-side role name is first mapped through the descriptor's role reference, so
    	// the container sees the linked role.
    	return containerRequest.isUserInRole(linkedRoleName);
    }
    
    /**
     * Returns the linked role name if the value of the provided roleName parameter
     * has been linked to an actual security role.  Otherwise, the parameter will be
     * returned.
     * @param roleName The name of the role as provided by the portlet.
     * @return The name of the role as provided by the portal.
     */
    private String getLinkedRoleName(String roleName) {
    	String valueToReturn = roleName;
    	// Without a reference for this name, the portlet's role name is passed to the container
    	// unchanged.
    	if(portletDescriptor.securityRoleReferenceExists(roleName)) {
    		valueToReturn = portletDescriptor.getSecurityRoleReference(roleName).getLinkedRole();
    	}
    	return valueToReturn;
    }


	/**
	 * Returns the value of a request parameter as a String, or null if the 
	 * parameter does not exist.  If the parameter has multiple values, this
	 * method will return the first of those values.  If the value provided
	 * is in the page-namespace form available for a portal, then the actual
	 * request parameter value inside the portal will be returned.
	 * @param name The parameter name.
	 * @return The parameter value, or null if it has not been set.
	 * @see javax.portlet.PortletRequest#getParameter(java.lang.String)
	 */
    public String getParameter(String name) {
        
    	if(name == null) {
            throw new IllegalArgumentException("Parameter name cannot be null");
        }
        // Stays null when the parameter is absent or has an empty value array.
        String valueToReturn = null;
        
        //Get an array of the values for this parameter.
        String[] parameterValues = getParameterValues(name);
        
        //If that was anything other than null or an empty array, use the first
        //element as the value to return.
        if(parameterValues != null && parameterValues.length > 0) {
            // For a page parameter, the array has one element that may itself be null, so this can
            // still return null.
            valueToReturn = parameterValues[0];
        }
        
        return valueToReturn;
    }


	/**
	 * Returns an Enumeration of String objects containing the names of the 
	 * parameters contained in the request.  If the request has no parameters, 
	 * the method returns an empty Enumeration. 
	 * @return Enumeration The list of parameter names present on the request.
	 * @see javax.portlet.PortletRequest#getParameterNames()
	 */
    public Enumeration getParameterNames() {
        Map parameterMap = containerRequest.getParameterMap();
        // Names come only from the container parameter map. Page parameters resolved in
        // getParameterValues are never listed here.
        return Collections.enumeration(parameterMap.keySet());
    }


	/**
	 * Returns an array of String objects containing all of the values the given
	 * request parameter has, or null if the parameter does not exist.  If the
	 * the provided name is formatted as a page parameter name, then this method
	 * will return the single parameter value held in the page parameter map.
	 * 
	 * @param name The parameter name for which to get the parameter value(s).
	 * @return The value(s) of the parameter.
	 * @throws IllegalArgumentException Thrown when the parameter has a value of
	 *         null.
	 * @see javax.portlet.PortletRequest#getParameterValues(java.lang.String)
	 */
    public String[] getParameterValues(String name) {
    	
    	if(name == null) {
            throw new IllegalArgumentException("Parameter name cannot be null");
        }
    	
    	//Get a page-parameter name parser.
    	PageParameterName pageParameter = new PageParameterName();
        
    	//See if the provided name is a page parameter name.
    	boolean isContextualParameter = pageParameter.isPageParameter(name);
    	
    	//If it is, then we get the page parameter map from the container
    	//request, and find the value for the requested parameter name.
        if(isContextualParameter) {
        	// initialize must follow the isPageParameter check; getParameterName is read only
        	// after it.
        	pageParameter.initialize(name);
        	
        	String pageParameterName = pageParameter.getParameterName();
        	// Missing page parameters yield a null value here rather than an exception.
        	String contextualParameterValue = (String) containerRequest.getPageParameterMap().get(pageParameterName);
        	
        	// Always a one-element array, even when the value is null, so callers get {null}
        	// rather than null for an unknown page parameter.
        	return new String[] {contextualParameterValue};
        }
        
        //If the parameter is not a page parameter, the value is pulled from
        //the regular parameter map.
        return (String[]) containerRequest.getParameterMap().get(name);
	}


	/**
	 * Returns a java.util.Map of the parameters of this request, as provided
	 * by the container request.
	 * 
	 * @return The parameter map.
	 * @see javax.portlet.PortletRequest#getParameterMap()
	 */
    public Map getParameterMap() {
        // The container's map is returned as is, not copied here.
        return containerRequest.getParameterMap();
    }


	/**
	 * Returns the preferred locale that the client will accept content in,
	 * which is the first of the locales provided by the container request.
	 * 
	 * @return The locale on behalf of which this request is being processed.  
	 * @see javax.portlet.PortletRequest#getLocale()
	 */
    public Locale getLocale() {
        // The container's locale list must be non-empty; List.get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return (Locale) containerRequest.getLocales().get(0);
    }


	/**
	 * Returns an Enumeration of the locales provided by the container request,
	 * in decreasing order of preference.
	 * 
	 * @return An Enumeration indicating the preferred locales in order of 
	 *         preference.
	 * @see javax.portlet.PortletRequest#getLocales()
	 */
    public Enumeration getLocales() {
        // Keeps the container's list order, which getLocale relies on for the preferred locale.
        return Collections.enumeration(containerRequest.getLocales());
    }


	/**
	 * Returns the logical value of whether the request was made using a secure
	 * channel, such as HTTPS.
	 * @return True if secure channel is used, false otherwise.
	 * @see javax.portlet.PortletRequest#isSecure()
	 */
    public boolean isSecure() {
        return wrappedRequest.isSecure();
    }


	/**
	 * Stores an attribute in this request.  A null value removes the
	 * attribute instead.
	 * 
	 * @param name The name of the attribute to store.
	 * @param value The value of the attribute
	 * @throws IllegalArgumentException Thrown when the name parameter is null.
	 * @see javax.portlet.PortletRequest#setAttribute(java.lang.String, java.lang.Object)
	 */
    public void setAttribute(String name, Object value) {
    	if(name == null) {
            throw new IllegalArgumentException("Attribute name cannot be null");
    	} else if (value == null) {
    		// A null value is turned into a removal, so the wrapper never stores null through this
    		// method.
    		removeAttribute(name);
    	} else {
        	// Names not starting with "javax.servlet" are stored under this window's prefix, e.g.
        	// "foo" becomes "javax.portlet.<window-id>.foo".
        	wrappedRequest.setAttribute(name, value);
		}        
    }


	/**
	 * Removes an attribute from this request. 
	 * @param name The name of the attribute to remove.
	 * @throws IllegalArgumentException Thrown when the name parameter is null.
	 * @see javax.portlet.PortletRequest#removeAttribute(java.lang.String)
	 */
    public void removeAttribute(String name) {
        if(name == null) {
            throw new IllegalArgumentException("Attribute name cannot be null");
        }
        
        // Removal is namespaced the same way as setAttribute, so the pair always addresses the
        // same stored name.
        wrappedRequest.removeAttribute(name);
    }


	/**
	 * Returns the session ID indicated in the client request.
	 * @return The ID of the session through which the request was made, or null.
	 * @see javax.portlet.PortletRequest#getRequestedSessionId()
	 */
    public String getRequestedSessionId() {
    	return wrappedRequest.getRequestedSessionId();
    }


	/**
	 * Test whether the requested session ID is still valid.
	 * 
	 * @return True if the portlet has valid session, false otherwise.
	 * @see javax.portlet.PortletRequest#isRequestedSessionIdValid()
	 */
    public boolean isRequestedSessionIdValid() {
        return wrappedRequest.isRequestedSessionIdValid();
    }
    
    /**
     * This method is not part of the JSR 168 PortletRequest interface.  It
     * exists so that the HttpServletRequest wrapped by this portlet
     * implementation can be retrieved.
     * @return The Servlet request wrapped by this implementation. 
     */
    public HttpServletRequest getHttpServletRequest() {
    	// Returns the namespacing wrapper, not the raw request. Attribute calls on it are
    	// therefore namespaced as well.
    	return wrappedRequest;
    }


	/**
	 * Provides the scheme that the request was sent with.
	 * @return The scheme used to make this request.
	 * @see javax.servlet.ServletRequest#getScheme()
	 */
    public String getScheme() {
    	return wrappedRequest.getScheme();
    }


	/**
	 * Returns the host name of the server that received the request.
	 * @return The server host name.
	 * @see javax.servlet.ServletRequest#getServerName()
	 */
    public String getServerName() {
    	return wrappedRequest.getServerName();
    }


	/**
	 * Returns the port number on which the request was received.
	 * @return The server port.
	 * @see javax.servlet.ServletRequest#getServerPort()
	 */
    public int getServerPort() {
    	return wrappedRequest.getServerPort();
    }
    
    /**
     * Sets the selected contentType for the response to the request
     * that is being wrapped by this portlet request object. 
     * @param contentType The chosen content type. 
     */
    public void setChosenContentType(String contentType) {
    	
    	// chosenContentType must stay non-null, because isPortletModeAllowed passes it to the
    	// descriptor lookups.
    	if(contentType == null) {
    		throw new IllegalArgumentException("ContentType cannot be null.");
    	} 
    	
    	this.chosenContentType = contentType;
    }
    
    
    /**
     * Implementation class for a Java Enumeration that Wraps
     * two other Enumerations to provide a single list in which
     * all elements returned from the first enumeration are
     * returned before the second starts being traversed.
     */
    private class SequencedEnumeration implements Enumeration {
        
        /**
         * Either enumeration may be null; a null one is treated as empty.
         */
        private Enumeration enumOne;
        private Enumeration enumTwo;
        
        /**
         * Constructor.
         * @param enumOne The first enumeration to wrap
         * @param enumTwo The second enumeration to wrap
         */
        private SequencedEnumeration(Enumeration enumOne, Enumeration enumTwo) {
            this.enumOne = enumOne;
            this.enumTwo = enumTwo;
        }
        
        public boolean hasMoreElements() {
            // True while either enumeration still has elements.
            return 
                (enumOne != null && enumOne.hasMoreElements() ||
                (enumTwo != null && enumTwo.hasMoreElements()));
            
        }
        
        public Object nextElement() {
            Object valueToReturn = null;
            // The first enumeration is always drained before any element of the second is
            // returned. Duplicates across the two are kept.
            if(enumOne != null && enumOne.hasMoreElements()) {
                valueToReturn = enumOne.nextElement();
            } else if(enumTwo != null && enumTwo.hasMoreElements()) {
                valueToReturn = enumTwo.nextElement();    
            } else {
                // Follows the Enumeration contract once both sources are exhausted.
                throw new NoSuchElementException();
            }
            return valueToReturn;
        }
    }//End InnerClass SequencedEnumeration
    
    
    
    /**
     * Implementation class for a Java HttpServletRequest that wraps another
     * request to provide automatic portlet-attribute-space namespacing for
     * attributes set and retrieved from this portlet request implementation.
     */
    private class AttributeNamespacingRequest extends HttpServletRequestWrapper {
    	
    	// The HttpServletRequest API uses the javax.servlet.* namespace to name
    	// a number of attributes set in some cases for the purposes of dispatching.
    	//
    	// Attributes whose names start with this prefix are not namespaced.
    	private static final String SERVLET_API_ATTR_PREFIX = "javax.servlet";
    	
    	/**
    	 * Combined with the portlet name, not the window id. Every window of a portlet named
    	 * "news" sees names starting "com.garderen.portal.attribute.portlet.news.".
    	 */
    	private static final String EXTERNAL_ATTRIBUTE_PREFIX    = "com.garderen.portal.attribute.portlet.";
    	private static final String EXTERNAL_ATTRIBUTE_SEPERATOR = ".";
    	
    	//The prefix to use for namespacing a portlet attribute.
    	private final String namespacePrefix;
    	
    	/**
    	 * Constructor.  The namespace prefix is of the form:
    	 *    javax.portlet.{portlet-window-id}.
    	 */
    	public AttributeNamespacingRequest(HttpServletRequest servletRequest,
    				                       String namespace) {
    		super(servletRequest);
    		
    		// For window id "w1" the prefix is "javax.portlet.w1.". Because it does not start with
    		// "javax.servlet", encoded names never fall under the pass-through rule.
    		StringBuffer namespacePrefixBuffer = new StringBuffer("javax.portlet.");
    		namespacePrefixBuffer.append(namespace);
    		// The trailing separator keeps window "w1" from claiming names of window "w10":
    		// "javax.portlet.w10.x" does not start with "javax.portlet.w1.".
    		namespacePrefixBuffer.append(EXTERNAL_ATTRIBUTE_SEPERATOR);
    		
    		this.namespacePrefix = namespacePrefixBuffer.toString();
    	}
    	
    	
    	
    	/**
    	 * In addition to setting the specified attribute, this method
    	 * namespaces the attribute name with the portlet window prefix.
    	 * Attributes with a name beginning with "javax.servlet" are not
    	 * namespaced, as these are likely to be servlet-container-oriented
    	 * attributes needed on the request for the purpose of forwarding,
    	 * including, etc.
    	 * @param name The name of the attribute to set.
    	 * @param value The value of the attribute.
    	 */
    	public void setAttribute(String name, Object value) {
    		// name must be non-null; the outer class checks this before calling. Names starting
    		// with "javax.servlet" are shared by every portlet on the request.
    		if(!name.startsWith(SERVLET_API_ATTR_PREFIX)) {
    			name = encode(name);	
    		}
    		super.setAttribute(name, value);
    	}
    	
    	
    	/**
    	 * In addition to removing the specified attribute, this method
    	 * namespaces the attribute name with the portlet window prefix.
    	 * Attributes with a name beginning with "javax.servlet" are not
    	 * namespaced, as these are likely to be servlet-container-oriented
    	 * attributes needed on the request for the purpose of forwarding,
    	 * including, etc.
    	 * @param name The name of the attribute to remove.
    	 */
    	public void removeAttribute(String name) {
    		// Must encode exactly as setAttribute does, or removals would miss the stored name.
    		if(!name.startsWith(SERVLET_API_ATTR_PREFIX)) {
    			name = encode(name);	
    		}
    		super.removeAttribute(name);
    	}
    	
    	
    	/**
    	 * Gets an attribute value, first trying within the portlet's region of the
    	 * namespace, and then under the unencoded name if it is an external
    	 * attribute for this portlet.
    	 */
    	public Object getAttribute(String name) {

			String attributeNameToUse = name;
			// Encoding here mirrors setAttribute, so a name set by this portlet reads back under
			// the same key.
			if(!name.startsWith(SERVLET_API_ATTR_PREFIX)) {
				 attributeNameToUse = encode(name);
			}
			
			Object attributeValue = super.getAttribute(attributeNameToUse);
			
			// Provide for access to "external" attributes set within the portal.  Such
			// attributes are named with the external attribute prefix and the portlet
			// name, and are looked up under their name as given.
			if(attributeValue == null) {
				// Only reached when the namespaced lookup found nothing. The raw name is read only
				// if it carries this portlet's external prefix, so other portlets' external
				// attributes stay hidden.
				String portalAttributeNamePrefix = new StringBuffer()
					.append(EXTERNAL_ATTRIBUTE_PREFIX).append(portletName).append(EXTERNAL_ATTRIBUTE_SEPERATOR).toString();
				if(name.startsWith(portalAttributeNamePrefix)) {
					// For example, "com.garderen.portal.attribute.portlet.news.x" is first tried
					// as "javax.portlet.w1.com.vignette.portal.attribute.portlet.news.x", then
					// under its own name.
					attributeValue = super.getAttribute(name);
				}
			}
			return attributeValue;
    	}
    	
    		
    	
    	/**
    	 * Get the attribute names for attributes that are within the
    	 * portlet portion of the namespace tree.  Attribute names returned
    	 * are "decoded" to remove the portlet-specific prefix.
    	 * @return Enumeration The list of attribute names.
    	 */
    	public Enumeration getAttributeNames() {
    		Enumeration unfilteredAttrNames = super.getAttributeNames();
    		// Filtering and decoding happen lazily as the caller walks the enumeration.
    		return new NamespacingFilteringEnumeration(unfilteredAttrNames);
    	}
    	
    	
    	
    	/**
    	 * Encode the parameter value to produce the actual attribute name to 
    	 * be used by the servlet container. 
    	 * @param valueToEncode The name to encode
    	 * @return String The encoded version of the name.
    	 */
    	private String encode(String valueToEncode) {
    		
    		// Plain prefix concatenation: "javax.portlet.w1." + "foo" gives
    		// "javax.portlet.w1.foo".
    		StringBuffer valueToReturn = new StringBuffer();
    		valueToReturn.append(namespacePrefix);
    		valueToReturn.append(valueToEncode);
    		
    		return valueToReturn.toString();
    	}
    	
    	
    	
    	/**
    	 * Decode a value such that the namespace prefix is removed.
    	 * @param valueToDecode The string to decode
    	 * @return String The string, absent its namespace prefix.
    	 */
    	private String decode(String valueToDecode) {
    		
    		// Only names under this window's prefix can be decoded.
    		if(!isEncoded(valueToDecode)) {
    			throw new IllegalArgumentException("Attempt to decode value that was not encoded.");
    		}
    		
    		// "javax.portlet.w1.foo" becomes "foo".
    		return valueToDecode.substring(namespacePrefix.length());
    	}
    	
    	
    	
    	/**
    	 * Determines whether a supplied value is encoded as would be stored
    	 * within a namespace reserved for this portlet.
    	 * @param valueToTest A string that might be encoded
    	 * @return true if the string is a fully-namespaced attribute name.
    	 */
    	private boolean isEncoded(String valueToTest) {
    		return valueToTest.startsWith(namespacePrefix);
    	}
    	
    	
    	
    	/**
    	 * Filtering enumeration for providing the decoded version of attribute
    	 * names to a portlet.
    	 */
    	private class NamespacingFilteringEnumeration implements Enumeration {

    		private Enumeration wrappedEnumeration;
    		/**
    		 * A null value means nothing is cached yet. Attribute names are strings, so a cached
    		 * name is never null.
    		 */
    		private Object nextElementToReturn = null;
    		
    		
    		//Private constructor
    		private NamespacingFilteringEnumeration(Enumeration wrappedEnumeration) {
    			this.wrappedEnumeration = wrappedEnumeration;
    		}
    		
    		
    		/**
    		 * Determines whether there are more elements available for 
    		 * consumption on this enumeration.  This will determine whether 
    		 * there are elements from the wrapped enumeration that are decoded
    		 * and available to be returned.  Will return true if there are, and
    		 * false otherwise.
    		 */
    		public boolean hasMoreElements() {
    			
    			//If we have not probed the wrapped enumeration previously, then 
    			//go ahead and do that.
    			if(nextElementToReturn == null &&
    			   wrappedEnumeration.hasMoreElements()) {
    				
    				// Raw names are consumed until one of the three kinds below matches.
    				// Non-matching names are skipped for good.
    				boolean foundElement = false;
    				String nextRawElement = null;
    				do {
    					// Get the next element from the wrapped enumeration.
    					nextRawElement = (String) wrappedEnumeration.nextElement();
    					
    					// Determine if one of the following is true:
    					//   1) It is an encoded version of an attribute name.
    					//   2) It starts with javax.servlet
    					//   3) It starts with the external attribute prefix for this portlet
    					//
    					// These are the rules that cause it to be included.
    					foundElement = isEncoded(nextRawElement) ||
    					               nextRawElement.startsWith(SERVLET_API_ATTR_PREFIX) ||
    					               nextRawElement.startsWith(new StringBuffer().
    					            		   append(EXTERNAL_ATTRIBUTE_PREFIX).append(portletName).
    					            		   append(EXTERNAL_ATTRIBUTE_SEPERATOR).toString());
    				} while (!foundElement && 
    						 wrappedEnumeration.hasMoreElements());
    				
    				//If we broke out of that loop because we found what we were looking for
    				//(as opposed to just because we ran out of elements), then figure out the 
    				//value that should be made available via the nextElement() method.
    				if(foundElement) {
    					//If it is NOT a non-namespaced "javax.servlet" attribute
    					//or a namespaced portal attribute passed into the portlet, 
    					//then it is a portlet attribute and needs to be decoded.
    					if(nextRawElement.startsWith(SERVLET_API_ATTR_PREFIX) ||
    					   nextRawElement.startsWith(new StringBuffer().
		            		   append(EXTERNAL_ATTRIBUTE_PREFIX).append(portletName).
		            		   append(EXTERNAL_ATTRIBUTE_SEPERATOR).toString())) {
    						// Servlet and external attribute names are handed out exactly as
    						// stored.
    						nextElementToReturn = nextRawElement;
    					} else {
    						// Only encoded names reach this branch, so decode's precondition
    						// always holds here.
    						nextElementToReturn = decode(nextRawElement);
    					}
    				} 
    			} 
    			// False once the wrapped enumeration ran out without a match.
    			return (nextElementToReturn != null);
    		}
    		
    		
    		/**
    		 * Returns the next element available for consumption, or 
    		 * throws a NoSuchElementException if there are no more to make 
    		 * available.
    		 */
    		public Object nextElement() {
    			
    			// hasMoreElements fills the cache if needed, so nextElement works without a prior
    			// hasMoreElements call.
    			if(!hasMoreElements()) {
    				throw new NoSuchElementException();	
    			}
    			
    			Object objToReturn = nextElementToReturn;
    			// Clearing the cache makes the next call advance the wrapped enumeration.
    			nextElementToReturn = null;
    			return objToReturn;
    		}	
    	} //End Inner Class NamespacingFilteringEnumeration    	
    	
    } //End Inner Class AttributeNamespacingRequest
    
} //End PortletRequestImpl
