package com.garderen.portal.website.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * This is a request wrapper that is used to wrap every request. When the
 * request is portal oriented, the session is returned wrapped in an
 * HttpSessionWrapper, which is told whether to wrap the session values.
 * When the wrapped request is passed to other class loaders that are not
 * the portal's, then the wrapped request behaves just like a normal request.
 */
class DefaultHttpRequestWrapper extends HttpServletRequestWrapper
{
	/**
	 * The loader that loaded this class. A request counts as portal oriented only while this is
	 * the thread's context class loader.
	 */
	private static final ClassLoader localClassLoader = (DefaultHttpRequestWrapper.requestWrapperClass == null ? requestWrapperClass = classForName("com.garderen.portal.website.internal.DefaultHttpRequestWrapper") : DefaultHttpRequestWrapper.requestWrapperClass).getClassLoader();

	private HttpSession session;
	private boolean wrapSessionValues;
	private boolean cacheSession;

	/**
	 * Constructor
	 * 
	 * @param servletRequest
	 * @param wrapSessionValues
	 * @param cacheSession
	 */
	public DefaultHttpRequestWrapper(HttpServletRequest servletRequest, boolean wrapSessionValues, boolean cacheSession)
	{
		super(servletRequest);
		this.wrapSessionValues = wrapSessionValues;
		this.cacheSession = cacheSession;
	}

	/**
	 * Returns the current session associated with this request, or if the
	 * request does not have a session, creates one.
	 * 
	 * @return the HttpSession associated with this request
	 */
	public HttpSession getSession()
	{
		//Always try to return from the session if one is already
		//cached.  Otherwise for this request, we may return
		//two different sessions for the Portal and the client.
		HttpSession workingSession = this.getWorkingSession(false, false);
		if (this.cacheSession)
		{
			// With caching on, the first session found is reused for the rest of this request. A
			// null result is stored too, so a later call looks again.
			this.session = workingSession;
		}
		
		return workingSession;
	}

	/**
	 * Returns the current HttpSession associated with this request or, if there
	 * is no current session and <code>create</code> is true, returns a new
	 * session. If <code>create</code> is <code>false</code> and the request
	 * has no valid <code>HttpSession</code>, this method returns
	 * <code>null</code>. To make sure the session is properly maintained, you
	 * must call this method before the response is committed.
	 * 
	 * @param create true to create a new session for this request if necessary;
	 *            false to return null if there's no current session
	 * @return the HttpSession associated with this request or null if create is
	 *         false and the client has no valid session
	 */
	public HttpSession getSession(boolean create)
	{
		//Always try to return from the session if one is already
		//cached.  Otherwise for this request, we may return
		//two different sessions for the Portal and the client.
		HttpSession workingSession = this.getWorkingSession(true, create);
		if (this.cacheSession)
		{
			this.session = workingSession;
		}
		
		return workingSession;
	}
	
	private HttpSession getWorkingSession(boolean createMethodUsed, boolean create)
	{
		// A cached session is returned as is, whatever the create flag or the current class
		// loader. So a wrapper made for a portal caller also goes to other callers.
		HttpSession sessionToReturn = this.session;
		
		if (sessionToReturn == null)
		{
			HttpSession realSession = null;
			if (createMethodUsed)
			{
				// getSession() and getSession(create) are forwarded as called, keeping the wrapped
				// request's own behaviour for each.
				realSession = ((HttpServletRequest) getRequest()).getSession(create);
			}
			else
			{
				realSession = ((HttpServletRequest) getRequest()).getSession();
			}
			
			if (realSession != null)
			{
				if (isPortalOrientedRequest())
				{
					// Without caching, each call builds a new HttpSessionWrapper around the same
					// real session.
					sessionToReturn = new HttpSessionWrapper(realSession, this.wrapSessionValues);
				}
				else
				{
					sessionToReturn = realSession;
				}
			}
		}
		
		return sessionToReturn;
	}

	/*
	 * This method checks to determine if the portal classloader is in the stack
	 * by retrieving the current context classloadere. The portal context
	 * classloader will be in the stack if and only if the current request is
	 * portal oriented.
	 */
	private boolean isPortalOrientedRequest()
	{
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		// Plain equality, so a loader that merely delegates to the portal loader does not count.
		return localClassLoader.equals(current);
	}

	static Class requestWrapperClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
