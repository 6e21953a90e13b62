/*
 * Reads the two flags once in init and logs whether each is on. The superclass runs
 * doFilterSingleInvocation only on a request's first pass through this filter, so a request that
 * comes through again is not wrapped a second time and keeps its first wrapper.
 */
package com.garderen.portal.website.internal;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * EnvironmentalWrapperFilter wraps every servlet request in a
 * DefaultHttpRequestWrapper. The init parameters "filter_session" and
 * "cache_session" control whether session values are wrapped and whether
 * the session is cached for the life of the request.
 */
public class EnvironmentalWrapperFilter extends SingleInvocationFilter
{

	public static final String SESSION_FILTER_FLAG = "filter_session";

	public static final String CACHE_SESSION_FLAG = "cache_session";

	/**
	 * When an init parameter is absent, these defaults apply: session values are wrapped and the
	 * session is not cached.
	 */
	private boolean wrapSessionValues = true;

	private boolean cacheSession = false;

	public void init(FilterConfig filterConfig) throws ServletException
	{
		String sessionString = filterConfig.getInitParameter(SESSION_FILTER_FLAG);
		String cacheSessionString = filterConfig.getInitParameter(CACHE_SESSION_FLAG);
		if (sessionString != null)
		{
			// Boolean.valueOf yields true only for "true" in any letter case, so a value such as
			// "yes" or "1" turns the flag off.
			wrapSessionValues = Boolean.valueOf(sessionString).booleanValue();
		}
		
		if (cacheSessionString != null)
		{
			cacheSession = Boolean.valueOf(cacheSessionString).booleanValue();
		}

		if (wrapSessionValues)
		{
			filterConfig.getServletContext().log(
					"Session wrapper for serialization protection: [enabled]");
		}
		else
		{
			filterConfig.getServletContext().log(
					"Session wrapper for serialization protection: [disabled]");
		}
		
		if (cacheSession)
		{
			filterConfig.getServletContext().log(
					"Caching the portal session for the life of the request: [enabled]");
		}
		else
		{
			filterConfig.getServletContext().log(
					"Caching the portal session for the life of the request: [disabled]");
		}
	}

	public void destroy()
	{
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.garderen.portal.website.internal.SingleInvocationFilter#doFilterSingleInvocation(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	protected void doFilterSingleInvocation(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException
	{
		// The cast needs an HTTP request. The wrapper, not the original request, goes down the
		// chain, so later filters and servlets see its session handling.
		request = new DefaultHttpRequestWrapper(((HttpServletRequest) request), this.wrapSessionValues, this.cacheSession);
		chain.doFilter(request, response);
	}

}
