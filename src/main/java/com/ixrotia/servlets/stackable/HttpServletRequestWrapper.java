package com.ixrotia.servlets.stackable;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

/**
 * @see ServletDispatcherServlet Used internally by class
 * Imagine this path:
 * <P><CODE>servlet/binary/foo/bar/baz</CODE></P>
 * Now imagine that the servlet dispatcher is set up on
 * <P><CODE>/portal/servlet/binary*</CODE></P>
 * The first, pathInfo based call goes to the servlet dispatcher and says, I need to dispatch
 * on something!  This means finding this path:
 * <P><CODE>foo/bar/baz</CODE></P>
 * This servletpath consists of a servlet mount point, foo, and a new path info bar/baz which
 * works with that servlet mount point in doing its work.
 */
public class HttpServletRequestWrapper extends javax.servlet.http.HttpServletRequestWrapper {
	private String servletName;
	/**
	 * @see javax.servlet.http.HttpServletRequestWrapper#HttpServletRequestWrapper(HttpServletRequest)
	 */
	public HttpServletRequestWrapper(HttpServletRequest innerRequest, String servletName) {
		super(innerRequest);
		this.servletName = servletName;
	}

	/**
	 * @see javax.servlet.http.HttpServletRequestWrapper#getPathInfo()
	 */
	public String getPathInfo() {
		String pathInfo = super.getPathInfo(); //this is going to be the whole thing
		if(pathInfo.indexOf('/', 1) == -1) {
			return null;
		} else {
			return pathInfo.substring(pathInfo.indexOf('/', 1));
		}
	}

	public String getServletPath() {
		return super.getServletPath() + '/' + servletName;
	}

	/**
	 * @see ServletRequest#getRealPath(String)
	 * @deprecated
	 */
	public String getRealPath(String path) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see ServletRequest#getRequestDispatcher(String)
	 */
	public RequestDispatcher getRequestDispatcher(String path) {
		throw new UnsupportedOperationException();
	}

}
