package com.ixrotia.servlets.stackable;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Why yes, I am shooting you in the foot.  For-Real.
 */
public class ServletContextWrapper implements ServletContext {
	private ServletContext innerContext;
	private String servletName;
	public ServletContextWrapper(ServletContext innerContext, String servletName) {
		this.innerContext = innerContext;
		this.servletName = servletName;
	}
	/**
	 * @see ServletContext#getServerInfo()
	 */
	public String getServerInfo() { return innerContext.getServerInfo(); }
	/**
	 * Simply passes the request to the inner context.
	 */
	public InputStream getResourceAsStream(String path) { return innerContext.getResourceAsStream(path); }
	/**
	 * @see ServletContext#getServlets()
	 * @return null (we know there are no unwrapped servlets)
	 */
	public Enumeration getServlets() { return null; }
	/**
	 * Simply sends the log to the inner context.
	 */
	public void log(String message, Throwable throwable) { innerContext.log(message, throwable); }
	/**
	 * Simply asks the inner context for the mime type.
	 */
	public String getMimeType (String file) { return innerContext.getMimeType(file); }
	/**
	 * Inserts into context-global scope a name spaced attribute.
	 */
	public void setAttribute (String name, Object object) {
		innerContext.setAttribute(servletName + ":" + name, object);
	}
	/**
	 * @see ServletContext#getServletNames()
	 * @return null (we know there are no unwrapped servlets)
	 */
	public Enumeration getServletNames() { return null; }
	/**
	 * Sends the log to the inner context
	 */
	public void log(Exception exception, String msg) { innerContext.log(msg, exception); }
	/**
	 * Sends the log to the inner context.
	 */
	public void log(String msg) { innerContext.log(msg); }
	/**
	 * ALWAYS returns null
	 */
	public Servlet getServlet(String name) throws ServletException { return null; }
	/**
	 * ALWAYS says it's a servlet 2.1 context.
	 * this may be wrong
	 */
	public int getMajorVersion() { return 2; }
	/**
	 * Returns a filtered enumeration of the inner context's
	 * attributes.  That is, only get things that start with
	 * the servlet's name.  The servlet's name will be stripped
	 * off of the name when returned.
	 */
	public Enumeration getAttributeNames() { return new NameFilter(innerContext.getAttributeNames()); }
	public void removeAttribute(String name) { innerContext.removeAttribute(servletName + ":" + name); }
	/**
	 * @see ServletContext#getRealPath(java.lang.String)
	 */
	public String getRealPath(String path) { throw new UnsupportedOperationException(); }
	/**
	 * @see ServletContext#getContext(java.lang.String)
	 */
	public ServletContext getContext(String uripath) { return innerContext.getContext(uripath); }
	public String getInitParameter(String name) { return innerContext.getInitParameter(name); }
	public Enumeration getInitParameterNames() { return innerContext.getInitParameterNames(); }
	public int getMinorVersion() { return 1; }
	/**
	 * @see ServletContext#getRequestDispatcher(java.lang.String)
	 */
	public RequestDispatcher getRequestDispatcher(String uripath) { throw new UnsupportedOperationException(); }
	/**
	 * @see ServletContext#getNamedDispatcher(java.lang.String)
	 */
	public RequestDispatcher getNamedDispatcher(String name) { throw new UnsupportedOperationException(); }
	/**
	 * @see ServletContext#getResource(java.lang.String)
	 */
	public URL getResource(String path) throws MalformedURLException { return innerContext.getResource(path); }
	public Object getAttribute(String name) { return innerContext.getAttribute(servletName + ":" + name); }
	public Set getResourcePaths(String path) { return innerContext.getResourcePaths(path); }
	/**
	 * Returns the WHOLE context name.
	 */
	public String getServletContextName() { return innerContext.getServletContextName(); }
	/**
	 * Inner class to answer attribute requests in a namespace managed way.
	 */
	private class NameFilter implements Enumeration {
		private Enumeration source;
		private String nextElement = null;

		public NameFilter(Enumeration source) {
			this.source = source;
		}

		public boolean hasMoreElements() {
			if (nextElement != null) {
				return true;
			} else {
				do {
					if (source.hasMoreElements()) {
						nextElement = (String) source.nextElement();
					} else {
						nextElement = null;
						return false;
					}
				} while(!nextElement.startsWith(servletName + ":"));
				nextElement = nextElement.substring(servletName.length() + 1);
				return true;
			}
		}

		public Object nextElement() throws NoSuchElementException {
			if (hasMoreElements()) {
				Object e = nextElement;
				nextElement = null;
				return e;
			} else {
				throw new NoSuchElementException();
			}
		}
	}
}
