package com.garderen.portal.website.internal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The superclass used for writing single invocation filter classes.
 * A filter of this kind does its work only once per request; a token id
 * stored within the request marks that it already ran.
 */
public abstract class SingleInvocationFilter implements Filter
{

	private String tokenID;

	/**
	 * Gateway method for filters that extend this class.
	 * 
	 * @param request the ServletRequest passed into this filter
	 * @param response the ServletResponse passed into this filter
	 * @param chain the FilterChain passed into this filter
	 */
	public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		// The token is the class name, so a second instance of the same filter class, or a forward
		// that passes through it again, goes straight down the chain.
		if (null == request.getAttribute(getFilterTokenID()))
		{
			// Marked before the work runs so a nested dispatch inside it already sees the token.
			request.setAttribute(getFilterTokenID(), this);
			doFilterSingleInvocation(request, response, chain);
		}
		else
		{
			chain.doFilter(request, response);
		}
	}

	/**
	 * Abstract method that must be implemented by the filter classes that
	 * extend this abstract filter.
	 * 
	 * @param request the ServletRequest passed into this filter
	 * @param response the ServletResponse passed into this filter
	 * @param chain the FilterChain passed into this filter
	 */
	protected abstract void doFilterSingleInvocation(ServletRequest request,
			ServletResponse response, FilterChain chain) throws IOException, ServletException;

	/**
	 * Convenience method that looks up and returns tokenID field. If the
	 * tokenID is null, then the class name is used as the token.
	 */
	private String getFilterTokenID()
	{
		if (tokenID == null)
		{
			// Not synchronized; concurrent callers all compute and store the same name.
			tokenID = getClass().getName();
		}
		return tokenID;
	}

}
