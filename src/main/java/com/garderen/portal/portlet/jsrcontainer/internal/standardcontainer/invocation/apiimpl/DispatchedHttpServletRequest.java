package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import java.io.BufferedReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.RenderRequest;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Request wrapper for servlets or JSPs included during render. Attributes, locale and user data
 * come from the render request. Body data, remote address and host, real path and request URL are
 * null, and the method is always GET.
 */
class DispatchedHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * Read on every getProtocol call, so changing the system property takes effect at once.
	 */
	private final static String NON_NULL_PROTOCOL_PROPERTY_NAME = "portlet.javaportletcontainer.requestdispatch.nonnullrequestprotocol";

	/**
	 * Wrapped request object that retrieves the request information from the render request.
	 * Returns null for the remote address, remote host, request URL and body related
	 * information and provides methods for retrieving attributes, locales, the user
	 * information, the session ID and the merged request parameters.
	 *
	 */

	private final RenderRequest renderRequest;

	private final HttpServletRequest wrappedRequest;

	private final Map requestParameters;

	private final PortletContext portletContext;

	DispatchedHttpServletRequest(
		RenderRequest renderRequest,
		HttpServletRequest wrappedRequest,
		PortletContext portletContext,
		Map includedRequestParameters) {

		// The servlet request is also kept for getProtocol and the session methods, which bypass
		// the render request.
		super(wrappedRequest);

		this.renderRequest = renderRequest;
		this.wrappedRequest = wrappedRequest;
		this.portletContext = portletContext;

		/*
		 * The request parameters from the render request are preserved in combination
		 * with the parameters defined in the request dispatcher include call.  If a
		 * parameter is defined on both, the values from the include call come first,
		 * followed by the values from the render request.
		 */
		requestParameters = new MergingParameterMap(includedRequestParameters,renderRequest.getParameterMap());
	}

	/**
	 * Return the protocol only if the system property that indicates we should do this is true
	 * otherwise return null.
	 */
	public String getProtocol() {

		String valueToReturn = null;

		String nonNullProtocolString = System.getProperty(NON_NULL_PROTOCOL_PROPERTY_NAME);

		// Only "true", ignoring case, enables the protocol. A missing property or any other value
		// gives null.
		if ("true".equalsIgnoreCase(nonNullProtocolString)) {

			valueToReturn = wrappedRequest.getProtocol();
		}

		return valueToReturn;
	}

	/**
	 * According to the spec, this method should return null.
	 */
	public String getRemoteAddr() {

		return null;
	}

	/**
	 * According to the spec, this method should return null.
	 */
	public String getRemoteHost() {

		return null;
	}

	/**
	 * According to the spec, this method should return null.
	 */
	public String getRealPath(String path) {

		return null;
	}

	/**
	 * According to the spec, this method should return null.
	 */
	public StringBuffer getRequestURL() {

		return null;
	}

	/**
	 * Per the spec, simply return the value from the attribute if present
	 * otherwise call the base class method.
	 */
	public String getPathInfo() {

		// getAttribute here reads the render request, so the include attributes must be set there.
		String valueToReturn = (String)getAttribute("javax.servlet.include.path_info");

		if (valueToReturn == null) {

			valueToReturn = super.getPathInfo();
		}

		return valueToReturn;
	}

	/**
	 * Returns the real path of the path info as translated by the portlet context.
	 */
	public String getPathTranslated() {

		// If there is no path info, null is passed on to getRealPath.
		return portletContext.getRealPath(getPathInfo());
	}

	/**
	 * Per the spec, simply return the value from the attribute if present
	 * otherwise call the base class method.
	 */
	public String getQueryString() {

		String valueToReturn = (String)getAttribute("javax.servlet.include.query_string");

		if (valueToReturn == null) {

			valueToReturn = super.getQueryString();
		}

		return valueToReturn;
	}

	/**
	 * Per the spec, simply return the value from the attribute if present
	 * otherwise call the base class method.
	 */
	public String getRequestURI() {

		String valueToReturn = (String)getAttribute("javax.servlet.include.request_uri");

		if (valueToReturn == null) {

			valueToReturn = super.getRequestURI();
		}

		return valueToReturn;
	}

	/**
	 * Per the spec, simply return the value from the attribute if present
	 * otherwise call the base class method.
	 */
	public String getServletPath() {

		String valueToReturn = (String)getAttribute("javax.servlet.include.servlet_path");

		if (valueToReturn == null) {

			valueToReturn = super.getServletPath();
		}

		return valueToReturn;
	}

	/**
	 * Return the scheme information from the render request.
	 */
	public String getScheme() {

		return renderRequest.getScheme();
	}

	/**
	 * Return the server name information from the render request.
	 */
	public String getServerName() {

		return renderRequest.getServerName();
	}

	/**
	 * Return the server port information from the render request.
	 */
	public int getServerPort() {

		return renderRequest.getServerPort();
	}

	/**
	 * All attribute information is delegated to the render request.
	 */
	public Object getAttribute(String name) {

		// Attributes live on the render request, so values set by the included servlet are visible
		// to the portlet afterwards, and the other way round.
		return renderRequest.getAttribute(name);
	}

	/**
	 * All attribute information is delegated to the render request.
	 */
	public Enumeration getAttributeNames() {

		return renderRequest.getAttributeNames();
	}

	/**
	 * All attribute information is delegated to the render request.
	 */
	public void setAttribute(String name, Object attributeValue) {

		renderRequest.setAttribute(name, attributeValue);
	}

	/**
	 * All attribute information is delegated to the render request.
	 */
	public void removeAttribute(String name) {

		renderRequest.removeAttribute(name);
	}

	/**
	 * All locale information is delegated to the render request.
	 */
	public Locale getLocale() {

		return renderRequest.getLocale();
	}

	/**
	 * All secure information is delegated to the render request.
	 */
	public boolean isSecure() {

		return renderRequest.isSecure();
	}

	/**
	 * All auth type information is delegated to the render request.
	 */
	public String getAuthType() {

		return renderRequest.getAuthType();
	}

	/**
	 * All context path information is delegated to the render request.
	 */
	public String getContextPath() {

		return renderRequest.getContextPath();
	}

	/**
	 * All user information is delegated to the render request.
	 */
	public String getRemoteUser() {

		return renderRequest.getRemoteUser();
	}

	public Principal getUserPrincipal() {

		return renderRequest.getUserPrincipal();
	}

	/**
	 * All session information is delegated to the render request.
	 */
	public String getRequestedSessionId() {

		return renderRequest.getRequestedSessionId();
	}

	public boolean isRequestedSessionIdValid() {

		return renderRequest.isRequestedSessionIdValid();
	}

	/**
	 * All locale information is delegated to the render request.
	 */
	public Enumeration getLocales() {

		return renderRequest.getLocales();
	}

	/**
	 * This method will only return the first value for the parameter.  All values are
	 * available on the getParameterValues() method.
	 */
	public String getParameter(String name) {

		String valueToReturn = null;

		// Reads the merged map, so when a name is present in both sources the include value comes
		// first and wins.
		String[] values = getParameterValues(name);

		if (values != null) {

			valueToReturn = values[0];
		}

		return valueToReturn;
	}

	/**
	 * According to the spec, the original parameter on the render request
	 * should be preserved in combination with the parameters in the include
	 * call.
	 */
	public Enumeration getParameterNames() {

		// Names come from the merged map, so each name appears once even if both sources define
		// it.
		return Collections.enumeration(requestParameters.keySet());
	}

	/**
	 * According to the spec, the original parameter on the render request
	 * should be preserved in combination with the parameters in the include
	 * call.
	 */
	public String[] getParameterValues(String name) {

		String[] valueToReturn = null;

		// A null name gives null without looking at the merged map.
		if (name != null) {

			valueToReturn = (String[])requestParameters.get(name);
		}

		return valueToReturn;
	}

	/**
	 * According to the spec, the original parameter on the render request
	 * should be preserved in combination with the parameters in the include
	 * call.
	 */
	public Map getParameterMap() {

		// Returns the merged view itself. All its mutators throw UnsupportedOperationException.
		return requestParameters;
	}

	/**
	 * According to the spec, this method always returns null.
	 */
	public String getCharacterEncoding() {

		return null;
	}

	/**
	 * According to the spec, this method should be a no-op.
	 */
	public void setCharacterEncoding() {
	}

	public void setCharacterEncoding(String encoding) {
	}

	/**
	 * According to the spec, this method always returns null.
	 */
	public String getContentType() {

		return null;
	}

	/**
	 * According to the spec, this method always returns null.
	 */
	public ServletInputStream getInputStream() {

		return null;
	}

	/**
	 * According to the spec, this method always returns null.
	 */
	public BufferedReader getReader() {

		return null;
	}

	/**
	 * According to the spec, this method always returns 0.
	 */
	public int getContentLength() {

		// Zero, not -1, matching the absent body.
		return 0;
	}

	/**
	 * According to the spec, this method always returns GET.
	 */
	public String getMethod() {

		// The HTTP method always reads GET, whatever the original request used.
		return "GET";
	}

	/**
	 * Per the spec, all information is delegated to the render request.
	 */
	public boolean isUserInRole(String roleName) {

		return renderRequest.isUserInRole(roleName);
	}

	/**
	 * Per the spec, all information is delegated to the wrapped http request.
	 */
	public HttpSession getSession(boolean create) {

		// Sessions come from the servlet request, not the render request.
		return wrappedRequest.getSession(create);
	}

	/**
	 * Per the spec, all information is delegated to the wrapped http request.
	 */
	public HttpSession getSession() {

		// The no-argument form always creates a session if none exists.
		return getSession(true);
	}

	/**
	 * Utility class represents a map to be used for request parameters that are retrieved
	 * when the getParameterMap() method is called on the request.  The map represents all the
	 * parameters defined on the render request and any parameters defined by using the
	 * request dispatcher include call.
	 *
	 */

	private class MergingParameterMap implements Map {

		/**
		 * Parameters defined by the request dispatcher include call.
		 */
		private final Map includedRequestParameters;

		/**
		 * The render request's parameter map, as passed by the constructor.
		 */
		private final Map originalRequestParameters;

		/**
		 * Stays null until the first accessor that needs it. After that it is never rebuilt, so
		 * later changes to either source map are not reflected.
		 */
		private Map mergedParameters;

		private MergingParameterMap(
			Map includedRequestParameters,
			Map originalRequestParameters) {

			this.includedRequestParameters = includedRequestParameters;
			this.originalRequestParameters = originalRequestParameters;
		}

		public int size() {

			return getMergedParameterMap().size();
		}

		public boolean isEmpty() {

			// isEmpty and containsKey read the two source maps directly and never build the merged
			// map.
			return ((includedRequestParameters.isEmpty()) && (originalRequestParameters.isEmpty()));
		}

		public boolean containsKey(Object key) {

			return ((includedRequestParameters.containsKey(key)) || (originalRequestParameters.containsKey(key)));
		}

		public boolean containsValue(Object value) {

			return getMergedParameterMap().containsValue(value);
		}

		public Object get(Object key) {

			return getMergedParameterMap().get(key);
		}

		/**
		 * All mutators throw, so the merged map is read-only to the included servlet.
		 */
		public Object put(Object key, Object value) {

			throw new UnsupportedOperationException("Map cannot be modified");
		}

		public void putAll(Map t) {

			throw new UnsupportedOperationException("Map cannot be modified");
		}

		public void clear() {

			throw new UnsupportedOperationException("Map cannot be modified");
		}

		public Object remove(Object key) {

			throw new UnsupportedOperationException("Map cannot be modified");
		}

		public Set keySet() {

			return getMergedParameterMap().keySet();
		}

		public Collection values() {

			return getMergedParameterMap().values();
		}

		public Set entrySet() {

			return getMergedParameterMap().entrySet();
		}

		public boolean equals(Object o) {

			return getMergedParameterMap().equals(o);
		}

		public int hashCode() {

			return getMergedParameterMap().hashCode();
		}

		/**
		 * Lazily builds the merged map; values of parameters present in both maps
		 * are concatenated, included values first.
		 */
		private Map getMergedParameterMap() {

			if (mergedParameters == null) {

				// A HashMap, so parameter names come back in no particular order.
				mergedParameters = new HashMap();

				// Included parameters are copied first so that their values lead in merged arrays.
				mergedParameters.putAll(includedRequestParameters);

				String nextParameterKey;
				String[] nextParameterValue;
				String[] mergedParameterValue;
				Map.Entry nextEntry;

				Iterator originalParametersEntryIterator = originalRequestParameters.entrySet().iterator();

				while (originalParametersEntryIterator.hasNext()) {

					nextEntry = (Map.Entry)originalParametersEntryIterator.next();
					nextParameterKey = (String)nextEntry.getKey();
					nextParameterValue = (String[])nextEntry.getValue();

					if (mergedParameters.containsKey(nextParameterKey)) {

						String[] includedParameterValues = (String[])mergedParameters.get(nextParameterKey);
						// Example: include a=["1"] and render a=["2","3"] give a=["1","2","3"].
						mergedParameterValue = new String[includedParameterValues.length + nextParameterValue.length];
						System.arraycopy(includedParameterValues,0,mergedParameterValue,0,includedParameterValues.length);
						System.arraycopy(nextParameterValue,0,mergedParameterValue,includedParameterValues.length,nextParameterValue.length);
					} else {

						// Names found only in the render request keep their original array object.
						mergedParameterValue = nextParameterValue;
					}

					// Replaces the included entry with the combined array.
					mergedParameters.put(nextParameterKey,mergedParameterValue);
				}
			}

			return mergedParameters;
		}
	}
}
