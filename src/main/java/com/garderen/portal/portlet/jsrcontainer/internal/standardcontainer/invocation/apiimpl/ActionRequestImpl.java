package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is the implementation of the ActionRequest
 * interface as defined in the <code>javax.portlet</code> Javadoc.
 * The container is responsible for providing the implementing 
 * class for this interface.
 */
public class ActionRequestImpl extends PortletRequestImpl implements InternalActionRequest {

	/**
	 * True if the getReader method was invoked, otherwise false.
	 * This indicates that the input stream can no longer be returned.
	 */
	private boolean getReaderInvoked = false;
	
	/**
	 * True if the getPortletInputStream method was invoked,
	 * otherwise false.  This indicates that the reader can no longer be
	 * returned.
	 */
	private boolean getPortletInputStreamInvoked = false;
	
	/**
	 * True if the parameters have been read, otherwise false.
	 * This indicates that the character encoding can no longer be set.
	 */
	private boolean parametersRead = false;
	
	/**
	 * Kept for getPreferences, together with portletName and containerActionRequest.
	 */
	private final PortletApplication portletApplication;
	
	private final String portletName;
	
	private final ContainerActionRequest containerActionRequest;
	
	/**
	 * Create an ActionRequestImpl using the specified portlet application
	 * and portlet name and the specified request object created by the portlet 
	 * container. 
	 * @param portletApplication The portlet application to which 
	 * 		the portlet belongs.
	 * @param portletName The name of the portlet.
	 * @param containerActionRequest The request object created by the portlet container.
	 * @param httpRequest The request originally received by the container.
	 */
	public ActionRequestImpl(PortletApplication portletApplication,
							 String portletName,
						     ContainerActionRequest containerActionRequest, 
						     HttpServletRequest httpRequest) {
		
		// The superclass gets the same four arguments. The first three are also kept here because
		// getPreferences needs them.
		super(portletApplication,
		      portletName,
		      containerActionRequest,
		      httpRequest);
		
		this.portletApplication = portletApplication;
		this.portletName = portletName;
		this.containerActionRequest = containerActionRequest;
	}
	
	/**
	 * Returns an enumeration of all parameter names.
	 * After this call is made, the character encoding for
	 * this request can no longer be set.
	 * @return an enumeration of String parameter names
	 * @see #setCharacterEncoding(String)
	 */
	public Enumeration getParameterNames() {
		// The flag is set before delegating, so encoding stays locked even if the lookup throws.
		// Any of the four parameter getters locks it.
		parametersRead = true;
		return super.getParameterNames();
	}

	/**
	 * Returns an immutable map containing parameter names as keys 
	 * and parameter values as map values. The keys in the parameter
	 * map are of type String. The values in the parameter map are of 
	 * type String array.
	 *
	 * After this call is made, the character encoding for
	 * this request can no longer be set.
	 * @return an immutable map containing parameter names as 
	 * keys and parameter values as map values
	 * @see #setCharacterEncoding(String)
	 */
	public Map getParameterMap() {
		// Same rule as getParameterNames: any read of parameters locks the character encoding.
		parametersRead = true;
		return super.getParameterMap();
	}

	/**
	 * Returns an array of String objects containing all 
	 * values the given request parameter has.
	 * 
	 * After this call is made, the character encoding for
	 * this request can no longer be set.	 
	 *
	 * @param parameterName a <code>String</code> specifying the 
	 * name of the parameter
	 * @return an array of <code>String</code> objects containing
	 * the parameter's values  
	 * @see #setCharacterEncoding(String)
	 */
	public String[] getParameterValues(String parameterName) {
		// Same rule as getParameterNames: any read of parameters locks the character encoding.
		parametersRead = true;
		return super.getParameterValues(parameterName);
	}

	/**
	 * Returns the value of a request parameter as a String.
	 * After this call is made, the character encoding for
	 * this request can no longer be set.	 
	 *
	 * @param parameterName a <code>String</code> specifying the name 
	 * of the parameter
	 *
	 * @return a <code>String</code> representing the 
	 * single value of the parameter
	 * @see #setCharacterEncoding(String)
	 */
	public String getParameter(String parameterName) {
		// Same rule as getParameterNames: any read of parameters locks the character encoding.
		parametersRead = true;
		return super.getParameter(parameterName);
	}

	/**
	 * Overrides the name of the character encoding 
	 * used in the body of this request. This method must be called 
	 * prior to reading request parameters or reading input using 
	 * getReader().
	 * 
	 * <p>Reading request parameters after invoking this 
	 * method should cause them to be retrieved using the 
	 * specified encoding.</p>
	 *
	 * @param charEncoding 		a <code>String</code> containing 
	 * the name of the character encoding.
	 *
	 * @throws java.io.UnsupportedEncodingException if this is not a valid encoding
	 * @throws IllegalStateException if parameters have already been read
	 * @throws IllegalStateException if getReader has already been called 
	 */
	public void setCharacterEncoding(String charEncoding)
							throws UnsupportedEncodingException {
		
		// The reader check comes first, so when both conditions hold the message names the reader.
		// Calling getPortletInputStream does not block a later encoding change.
		if (getReaderInvoked) {
			throw new IllegalStateException("Reader already retrieved.");
		}
		
		if (parametersRead) {
			throw new IllegalStateException("Request parameters already retrieved.");
		}
		
		/*
		 * TODO : Verify whether all uses of setCharacterEncoding()
		 * should be passed to the wrapped request or only if there
		 * aren't parameters or a reader already on this request.
		 */
		getHttpServletRequest().setCharacterEncoding(charEncoding);
	}
	
	/**
	 * Returns the input stream for this request. 
	 * This may be used for binary data.
	 * Reading data using PortletInputStream after invoking 
	 * getReader() should not be allowed.
	 * 
	 * <p>This method and getReader() have a mutually 
	 * exclusive relationship. Either method can be called but 
	 * not both.</p>
	 *
	 * @return 		a <code>PortletInputStream</code> object 
	 * containing the body of the request
	 *
	 * @throws java.io.IOException The input stream cannot be 
	 * opened or another I/O error occurred.
	 * @throws IllegalStateException getReader has already been called
	 * @see #getReader
	 */
	public InputStream getPortletInputStream() throws IOException {
		
		// Throw exception if a Reader was previously requested
		if (getReaderInvoked) {
			// Only an earlier getReader blocks the stream. Calling getPortletInputStream twice
			// passes this check, and each call returns the servlet request's stream.
			throw new IllegalStateException("Reader already retrieved.");
		}
		
		/*
		 * Throw exception if the request data is FORM URL ENCODED.
		 */
		HttpServletRequest servletRequest = getHttpServletRequest();
		// Only POST bodies are checked. A form-encoded body has already been turned into request
		// parameters, so raw access to it is refused.
		if (servletRequest.getMethod().equals("POST")) {
			// This compares against the raw Content-Type header, since getContentType reads the
			// servlet request.
			String requestContentType = getContentType();
			// Prefix match, so a header like "application/x-www-form-urlencoded; charset=UTF-8" is
			// refused too. The match is case-sensitive, and a missing header is allowed.
			if (requestContentType != null 
				&& requestContentType.startsWith("application/x-www-form-urlencoded")) {
				StringBuffer errorMessage = new StringBuffer("HTTP Post data is of type ");
				errorMessage.append("application/x-www-form-urlencoded.");
				errorMessage.append("  It has already been parsed by the portal/portlet container and");
				errorMessage.append(" is available as request parameters.");
				// Throwing here leaves the stream flag unset, so getReader can still be called
				// afterwards.
				throw new IllegalStateException(errorMessage.toString());
			}
		}
		
		// Set flag indicating InputStream has been requested
		getPortletInputStreamInvoked = true;
		
		// Return the input stream from the wrapped request
		return servletRequest.getInputStream();
	}

	/**
	 * Returns the length, in bytes, of the request body 
	 * and made available by the input stream, or -1 if the 
	 * length is not known.
	 * 
	 * @return an integer containing the length of the 
	 * request body or -1 if the length is not known
	 */
	public int getContentLength() {
		// Passed through from the servlet request, which returns -1 when the length is unknown.
		return getHttpServletRequest().getContentLength();
	}

	/**
	 * Returns the name of the character encoding used in the body of this request.
	 *
	 * @return a <code>String</code> containing the name of character encoding, 
	 *			or null if the request does not specify a character encoding
	 */
	public String getCharacterEncoding() {
		// Reflects any value given to setCharacterEncoding, because both methods use the same
		// servlet request.
		return getHttpServletRequest().getCharacterEncoding();
	}
	
	/**
	 * Retrieves the body of the request as character data using a BufferedReader. 
	 * Reading data using a BufferedReader after invoking getPortletInputStream() 
	 * should not be allowed.
	 * 
	 * <p>This method and getPortletInputStream() are mutually exclusive.</p> 
	 *	
	 * @return 	a BufferedReader containing the body of the request
	 * 
	 * @throws java.io.UnsupportedEncodingException if the character set encoding 
	 * used is not supported and the text cannot be decoded
	 * @throws java.io.IOException If there is a problem obtaining
	 * 		the reader.
	 * @throws IllegalStateException  if getPortletInputStream has already been called
	 * @see #getPortletInputStream	 
	 */	
	public BufferedReader getReader() throws UnsupportedEncodingException, IOException {
		
		/*
		 * Throw exception if the InputStream method has already 
		 * been called.
		 */
		if (getPortletInputStreamInvoked) {
			// Mirrors getPortletInputStream: once the stream has been handed out, the reader is
			// refused.
			throw new IllegalStateException("Portlet Input Stream already obtained.");
		}
		
		/*
		 * Throw an exception if the request data is FORM URL 
		 * ENCODED.
		 */
		HttpServletRequest servletRequest = getHttpServletRequest();
		// Same form-encoded POST rule as getPortletInputStream. A refused call leaves the reader
		// flag unset.
		if (servletRequest.getMethod().equals("POST")) {
			String requestContentType = getContentType();
			if (requestContentType != null 
				&& requestContentType.startsWith("application/x-www-form-urlencoded")) {
				StringBuffer errorMessage = new StringBuffer("HTTP Post data is of type ");
				errorMessage.append("application/x-www-form-urlencoded.");
				errorMessage.append("  It has already been parsed by the portal/portlet container and");
				errorMessage.append(" is available as request parameters.");
				throw new IllegalStateException(errorMessage.toString());
			}
		}
		
		// Set flag to indicate reader has been invoked
		getReaderInvoked = true;
		
		// Return the reader from the wrapped request
		return servletRequest.getReader();
	}

	/**
	 * Returns the Internet Media Type of the request data, 
	 * or null if the type is not known.
	 *
	 * <p>The portlet container returns the type of request data 
	 * exactly as received, i.e. the Content-Type 
	 * HTTP header for Http types of requests.</p>
	 *
	 * @return a <code>String</code> containing the type 
	 * of the request data or null if the type is not known
	 */
	public String getContentType() {
		// This raw header value is what the form-encoded checks in getReader and
		// getPortletInputStream test.
		return getHttpServletRequest().getContentType();
	}
	
	/**
	 * Returns the preferences of this portlet for the action phase,
	 * backed by the preferences provider of the container request.
	 */
	public PortletPreferences getPreferences() {
		// A new preferences object is built on every call. The provider is fetched from the
		// container request each time, and the final argument is passed as is.
		return new PortletPreferencesImpl(this.portletApplication, this.portletName, 
				this.containerActionRequest.getPreferencesProvider(), PortletPreferencesImpl.PROCESS_ACTION_REQUEST);
	}

}
