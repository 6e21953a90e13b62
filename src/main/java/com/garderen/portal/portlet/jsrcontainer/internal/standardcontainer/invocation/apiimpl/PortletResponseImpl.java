package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerResponse;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

/**
 * Class that defines an implementation of the PortletResponse 
 * interface from the JSR 168 API.
 *
 */
public class PortletResponseImpl implements InternalPortletResponse {

	// The container response wrapped by this implementation.
	private final ContainerResponse containerResponse;
	
	// The Servlet response wrapped by this implementation.
	private final HttpServletResponse servletResponse;
	
	/**
	 * Constructor.
	 * 
	 * @param containerResponse The ContainerResponse to wrap.
	 * @param servletResponse The Servlet response that will be
	 *                        effected by the calls on this API.
	 */
	protected PortletResponseImpl(ContainerResponse containerResponse,
							      HttpServletResponse servletResponse) {
		// Both references are kept for the life of the response; neither is copied.
		this.containerResponse = containerResponse;
		this.servletResponse = servletResponse;
	}
	
	/* (non-Javadoc)
	 * @see com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl
	 * .InternalPortletResponse#getHttpServletResponse()
	 */
	public HttpServletResponse getHttpServletResponse() {
		return servletResponse;
	}
	
	/**
	 * Set the value of the named property on the container response.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 */
	public void setProperty(String name, String value) {
		// Only the name is checked; a null value is passed to the container response as is.
		if(name == null) {
            throw new IllegalArgumentException("Property Name cannot be null");
        }
        
        // Set the property on the chosen response.
        containerResponse.setProperty(name, value);
	}

	/**
	 * Accepts either an absolute URL string or an absolute URL path string and 
	 * returns an encoded URL.  Paths starting with "/" and well-formed full
	 * URLs are passed to the container response for encoding.
	 * 
	 * @param path The absolute url string or absolute url path string.
	 * @return The encoded version of the string.
	 * @throws IllegalArgumentException When the provided path is null, or is
	 *         neither a path starting with "/" nor a well-formed URL.
	 * 
	 * @see javax.portlet.PortletResponse#encodeURL(java.lang.String)
	 */
	public String encodeURL(String path) {

		
		if(path == null) {
			throw new IllegalArgumentException("Path cannot be null");
		} 
		
		// If the provided path looks like an absolute path, we just need to pass it
		// through the encoding mechanism of the container response.  Otherwise,
		// we need to make sure we have a well-formed URL first, and if so, can then
		// pass it through the encoder.
		if(!path.startsWith("/")) {
			try {
				new URL(path);
			} catch(MalformedURLException exception) {
				StringBuffer errorMessage = new StringBuffer("The provided path, ");
				errorMessage.append(path);
				errorMessage.append(", is not a valid absolute URL or full path URI.");
				// The checked exception is turned into the IllegalArgumentException that the
				// portlet API declares.
				throw new IllegalArgumentException(errorMessage.toString());
			}
		}
	
		return containerResponse.encodeURL(path);
	}

	/**
	 * Add the value to the named property.  If one or more properties already
	 * exist with the provided name then the new value is added to the existing 
	 * values.  If no property exists with the specified name, then the name is 
	 * created with the provided value.
	 * @param name The name of the property.
	 * @param value The value to be added to the property.
	 */
	public void addProperty(String name, String value) {
		// As in setProperty, only the name is checked before delegation.
		if(name == null) {
            throw new IllegalArgumentException("Property Name cannot be null");
        }
        
        // Add the property on the chosen response.
        containerResponse.addProperty(name, value);
	}
	
	/**
	 * This is an internal method.  It causes all previously written/set properties to be
	 * removed.
	 */
	protected void resetProperties() {
		// Clears every property on the container response, including ones set via setProperty and
		// addProperty.
		this.containerResponse.resetProperties();
	}

}
