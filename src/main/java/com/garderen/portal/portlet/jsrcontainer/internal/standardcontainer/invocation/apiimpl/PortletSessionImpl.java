package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.portlet.PortletSessionUtil;
import javax.servlet.http.HttpSession;

/**
 * Class that defines an implementation of the PortletSession interface from the 
 * JSR 168 API.
 *
 */
public class PortletSessionImpl implements PortletSession {

    /*
     * Portlet-Scoped Attributes are stored in the servlet session with names
     * of the form:  prefix + portlet-window-id + "?" + attribute-name
     * 
     * Multiple portlet sessions into the same window will therefore have the
     * same prefix up to the attribute name.  Each window is independent
     * however.
     */
    private static final String PORTLET_SCOPE_NAMESPACE_PREFIX   = "javax.portlet.p.";
    
    
    //The servlet-session to which we are to read and write our session-scoped attributes.
    private final HttpSession wrappedSession;
    
    //The implementation of PortletContext to use for returning beans.
    private final PortletContext portletContext;
    
    //The portlet window ID for this window.  Used in encoding the
    //name of portlet-scoped attributes.
    private final String windowID;
    
    //True until this portlet session is explicitly invalidated.
    private boolean valid = true;
    
    
    /**
     * Constructor.  Stores pointers to the servlet session to which this is
     * to write session attributes.  Also provides an implementation of the
     * PortletContext.
     * @param servletSession The servlet session to use as the base for storage.
     * @param portletContext The PortletContext to return from this session.
     * @param windowID The ID of the portlet window for which this is a session.
     *                 This will be used in namespacing the names of portlet-scoped
     *                 attributes.
     */
    public PortletSessionImpl(HttpSession servletSession,
    		                  PortletContext portletContext,
    		                  String windowID) {
    	// windowID becomes part of every portlet-scoped key, so two wrappers with the same window
    	// id share the same portlet-scoped attributes.
    	this.wrappedSession = servletSession;
    	this.portletContext = portletContext;
    	this.windowID       = windowID;
    }
    
    
	/**
	 * Returns an attribute specific to the given scope with the given name, or
	 * null if none such is present. Access to portlet-scoped attributes will
	 * require the provision of a portlet window id via this class's constructor.
	 * 
	 * @param name Attribute name.
	 * @param scope The scope within which the attribute is sought.
	 * @return The attribute value, or null if not found.
	 * @throws IllegalArgumentException when given a null argument.
	 * @see javax.portlet.PortletSession#getAttribute(java.lang.String, int)
	 */
	public Object getAttribute(String name, int scope) {
		// Checked here because encodeAttributeName would otherwise embed the string "null" in the
		// key.
		if(name == null) {
            throw new IllegalArgumentException("Attribute name cannot be null");
		}
		
		//Now pass the encoded name to the servlet session in order to get the attribute of
		//that name.
		return wrappedSession.getAttribute(encodeAttributeName(name, scope));
	}
	
	
	/**
	 * Returns the Enumeration of Strings containing all names of attributes
	 * in the portlet scope.
	 * @return Enumeration of Strings containing the names of all potentially
	 *         available attributes.
	 * @see javax.portlet.PortletSession#getAttributeNames()
	 */
	public Enumeration getAttributeNames() {
		return getAttributeNames(PortletSession.PORTLET_SCOPE);
	}
	

	/**
	 * Returns the names of the attributes available in the specified scope
	 * in this session.
	 * 
	 * Scopes are as follows:
	 *   APPLICATION_SCOPE == 0x01
	 *   PORTLET_SCOPE     == 0x02
	 * 
	 * @param scope The scope within which the attribute, specified by
	 *              its name, is to be found.
	 * @return The Enumeration of names found within the specified scope.
	 */
	public Enumeration getAttributeNames(int scope) {
		// Each call returns a new enumeration, which reads the session's names when it is
		// constructed.
		return new AttributeNameEnumeration(scope);
	}
	

	/**
	 * Returns the time when this session was created.  Time provided is 
	 * expressed as milliseconds from January 1, 1970 GMT.
	 * @return The milliseconds since January 1, 1970 GMT.
	 * @throws IllegalStateException Thrown when the session has been
	 *         invalidated.
	 */
	public long getCreationTime() {
		
		// The flag is false only after invalidate on this same wrapper.
		if(!valid) {
			throw new IllegalStateException("Creation time not available for invalid session.");
		}
		return wrappedSession.getCreationTime();
	}
	

	/**
	 * Returns the identifier of the underlying servlet session.
	 * @see javax.portlet.PortletSession#getId()
	 */
	public String getId() {
		return wrappedSession.getId();
	}
	

	/**
	 * Returns the last time that the client sent a request associated with
	 * the underlying servlet session.
	 * 
	 * @return The epoch-based time of the last access.
	 * @see javax.portlet.PortletSession#getLastAccessedTime()
	 */
	public long getLastAccessedTime() {
		// Delegates straight to the servlet session without consulting the valid flag.
		return wrappedSession.getLastAccessedTime();
	}
	

	/**
	 * Returns the maximum time interval, in seconds, that the servlet
	 * container will keep this session open between client requests, as
	 * provided by the underlying servlet session.
	 * @return The interval that the servlet session will be kept open between
	 *         client requests.
	 * @see javax.portlet.PortletSession#getMaxInactiveInterval()
	 */
	public int getMaxInactiveInterval() {
		return wrappedSession.getMaxInactiveInterval();
	}
	

	/**
	 * Invalidates the session, as well as the underlying session for the portal
	 * request.
	 * @see javax.portlet.PortletSession#invalidate()
	 */
	public void invalidate() {
		// The flag is set before delegating, so it is already false even if the servlet session's
		// invalidate throws because the session was already invalid.
		valid = false;
		wrappedSession.invalidate();
	}
	

	/**
	 * Returns a boolean value indicating whether the client has recognized the
	 * session or not.  That is, if the session is assigned but has not been 
	 * presented by the client since it was created.
	 * @return True if the session is "new" to the client.
	 * @see javax.portlet.PortletSession#isNew()
	 */
	public boolean isNew() {
		return wrappedSession.isNew();
	}
	

	/**
	 * Removes the attribute of the given name from the specified scope in which
	 * it resides in this session.  Will not throw an exception when no such
	 * attribute is present.
	 * @param name The name of the attribute to remove.
	 * @param scope The scope within which to seek the attribute.
	 * @throws IllegalArgumentException when the 'name' argument is null.  
	 * @see javax.portlet.PortletSession#removeAttribute(java.lang.String, int)
	 */
	public void removeAttribute(String name, int scope) {
		if(name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		}
		// Uses the same encoding as setAttribute, so removal hits the stored key. Removing an
		// absent name is a no-op.
		wrappedSession.removeAttribute(encodeAttributeName(name, scope));
	}
	

	/**
	 * Stores the provided value under the given name in the specified scope.
	 * Will overwrite a previously stored attribute with the same name in the
	 * same scope in the same session.
	 * 
	 * @param name The name under which to store.
	 * @param value The data to be stored under said name.
	 * @param scope The scope within which to store the data.
	 * @throws IllegalArgumentException when the 'name' parameter is null.
	 * @see javax.portlet.PortletSession#setAttribute(java.lang.String, java.lang.Object, int)
	 */
	public void setAttribute(String name, Object value, int scope) {
		
		if(name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		} 
		
		//If the value was set to null, then we'll call remove
		//attribute.  Otherwise we'll set it as expected.
		if(value == null) {
			// A null value becomes a removal, so this method never stores null in the servlet
			// session.
			removeAttribute(name, scope);
		} else {
			// Application-scope names are stored unchanged, so they are visible to the whole
			// servlet session.
			wrappedSession.setAttribute(encodeAttributeName(name, scope), value);
		}
	}
	

	/**
	 * Sets the maximum time interval, in seconds, between client requests 
	 * at which the servlet container will keep this session open.
	 * @param interval The interval to be set.
	 * @see javax.portlet.PortletSession#setMaxInactiveInterval(int)
	 */
	public void setMaxInactiveInterval(int interval) {
		wrappedSession.setMaxInactiveInterval(interval);
	}
	

	/**
	 * Returns the portlet context for the portlet on behalf of which
	 * this session is being used.
	 * @return The PortletContext object for this session.
	 * @see javax.portlet.PortletSession#getPortletContext()
	 */
	public PortletContext getPortletContext() {
		return portletContext;
	}
	
	//The following three methods defer to those that take a scope argument,
	//providing in each case the PORTLET_SCOPE value.
	
	
	/**
	 * Returns the value of the object bound under the name provided
	 * from the portlet scope, or null if no object is bound to that
	 * name.
	 * 
	 * @param name The name of the attribute to get.
	 * @return The value for the name parameter.
	 * @throws IllegalArgumentException if the 'name' parameter is null.
	 * @see javax.portlet.PortletSession#getAttribute(java.lang.String).
	 */
	public Object getAttribute(String name) {
		if(name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		} 
		// Delegates with PORTLET_SCOPE, so the key becomes "javax.portlet.p.<window-id>?<name>".
		return getAttribute(name, PORTLET_SCOPE);
	}


	/**
	 * Removes the attribute of the given name from the portlet scope,
	 * provided that there is an attribute stored with the given name.
	 * Will not throw an exception if there is no attribute with that
	 * name present in the session.
	 * 
	 * @param name The name of the attribute to remove.
	 * @throws IllegalArgumentException Thrown when the 'name' argument
	 *         is null.
	 * @see javax.portlet.PortletSession#removeAttribute(java.lang.String) 
	 */
	public void removeAttribute(String name) {
		if(name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		}
		removeAttribute(name, PORTLET_SCOPE);
	}
	
		
	/**
	 * Stores the provided value under the given name in the portlet scope,
	 * overwriting any value with the same name that is there.
	 * 
	 * @param name The name of the attribute in which to store.
	 * @param value The value to be stored.
	 * @throws IllegalArgumentException Thrown when the 'name' argument is
	 *         null. 
	 * @see javax.portlet.PortletSession#setAttribute(java.lang.String, java.lang.Object)
	 */
	public void setAttribute(String name, Object value) {
		if(name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		} 
		// A null value removes the portlet-scoped attribute, matching the three-argument form.
		if (value == null) {
			removeAttribute(name);
		} else {
			setAttribute(name, value, PORTLET_SCOPE);
		}
	}

	
	/**
	 * For attributes that are portlet-scoped - that is, that will only be
	 * available from this portlet window, need to define how they are to
	 * be stored in the underlying servlet session to ensure compliance with
	 * the JSR 168 portlet specification.
	 * 
	 * This method does this by uniquely encoding the attribute name with
	 * information about the portlet window to ensure uniqueness from any
	 * other attribute.
	 * 
	 * For any other scope the name is returned unchanged.
	 * 
	 * For the portlet scope the encoded name has the following form:
	 * - javax.portlet.p.<portlet-window-id>?<attribute-name>
	 * 
	 * @param rawName The name of the attribute as it would be provided by the
	 *                portlet for which it will be retrievable.
	 * @param portletScope Scope value indicating whether portlet scope applies 
	 * @return The encoded string to be used to store the object in the servlet
	 *         session, thus providing access scoped appropriately to the window
	 *         in which it was stored.
	 */
	private String encodeAttributeName(String rawName, int portletScope) {
		String nameToReturn = rawName;
		// Any scope value other than PORTLET_SCOPE leaves the name unchanged, including values
		// that are neither defined scope.
		if(portletScope == PortletSession.PORTLET_SCOPE) {
			// For window "w1" and name "count" this gives "javax.portlet.p.w1?count". The layout
			// must match what PortletSessionUtil decodes in the name enumeration.
			StringBuffer nameToReturnBuffer = new StringBuffer(PORTLET_SCOPE_NAMESPACE_PREFIX);
			nameToReturnBuffer.append(windowID);
			nameToReturnBuffer.append("?");
			nameToReturnBuffer.append(rawName);
			nameToReturn = nameToReturnBuffer.toString();
		}
		return nameToReturn;
	}
	
	
	/**
	 * Implementation class for returning the attribute names of one scope
	 * from the wrapped session - in the case of app-scope attribute names,
	 * straight from the session, and in the case of portlet-scope attribute
	 * names, with the prefix removed.
	 */
	private class AttributeNameEnumeration implements Enumeration {
		
		private final int attributeScope;
		private Enumeration rawNameEnumeration;
		/**
		 * A null value means no name is cached; a found name is never null.
		 */
		private String nextNameToReturn = null;
		
		//Private constructor.  Takes the scope value used to filter
		//the attribute names in the returned enumeration.  The attribute
		//list iterated internally is the attribute names for the wrapped
		//HttpSession.
		private AttributeNameEnumeration(int attributeScope) {
			this.attributeScope = attributeScope;
			// On an invalidated servlet session, getAttributeNames throws IllegalStateException,
			// and so does this constructor.
			this.rawNameEnumeration = wrappedSession.getAttributeNames();
		}

		/**
		 * Returns a boolean value indicating whether another name of the
		 * requested scope is available.  If false is returned then the
		 * underlying enumeration has been exhausted.
		 * @return True means there's another name to be had.  
		 */
		public boolean hasMoreElements() {
			// Look ahead in the raw enumeration only if no name is
			// already cached.
			if(nextNameToReturn == null &&
			   rawNameEnumeration.hasMoreElements()) {
				
				//Look until we find a name that has a scope matching the one
				//provided to this enumeration object.
				do {
					//Get the next one.
					String nextRawName = (String) rawNameEnumeration.nextElement();

					//Determine the scope.
					int sessionAttributeScope = PortletSessionUtil.decodeScope(nextRawName);
					
					//Determine whether it is an appropriate scope.
					if(sessionAttributeScope == attributeScope) {
						// PortletSessionUtil.decodeScope reports PORTLET_SCOPE only for names in
						// the "javax.portlet.p." form; every other name counts as application
						// scope.
						if(sessionAttributeScope == PortletSession.PORTLET_SCOPE) {
							// Strips the prefix, window id and "?", so "javax.portlet.p.w1?count"
							// is returned as "count".
							if(nextRawName.startsWith(PORTLET_SCOPE_NAMESPACE_PREFIX + windowID + "?")) {
								nextNameToReturn = PortletSessionUtil.decodeAttributeName(nextRawName);
							}
						} else {
							nextNameToReturn = nextRawName;
						}
					}
				} while (nextNameToReturn == null && rawNameEnumeration.hasMoreElements());
			}
			// False once the raw names are exhausted without a name of the requested scope.
			return (nextNameToReturn != null);
		} 
		
		/**
		 * Gets the next available name of the requested scope, decoded
		 * if it is portlet scope so that the name returned is only that
		 * which the portlet expects to see.
		 */
		public Object nextElement() {
			
			// Fills the cache when needed, so callers may call nextElement without
			// hasMoreElements.
			if(!hasMoreElements()) {
				throw new NoSuchElementException();
			}
		
			Object objectToReturn = nextNameToReturn;
			// Clearing the cache makes the next call advance through the raw names.
			nextNameToReturn = null;
			return objectToReturn;
		}
		
	}
	
}
