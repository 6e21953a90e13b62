package com.garderen.portal.website.admin.internal.control;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base class for Servlet filters.  The application server's Servlet
 * engine is responsible for calling the <code>init</code> and
 * <code>destroy</code> methods.  Subclass developers need to implement the
 * <code>getFilterTokenID</code>, <code>getFilterToken</code>, and
 * <code>httpDoFilter</code> methods.
 * 
 */
public abstract class AbstractHttpFilter implements Filter {
	
	/**
	 * This is the application-wide <code>FilterConfig</code> cached by the
	 * <code>init</code> method.
	 */
	protected FilterConfig filterConfig = null;
	
	/**
	 * Subclasses should include this static function definition
	 * in any JavaScript that is embedded in their output.
	 */
	protected static final String FIND_TOP_WINDOW_FUNCTION
		= "function findTopWindow(w) {"
		+ "var topWindow = w;"
		+ " while (topWindow != topWindow.top) {"
		+ "topWindow = topWindow.top;"
		+ "} return topWindow;"
		+ "}";

	/**
	 * Subclasses should include this static function definition
	 * in any JavaScript that is embedded in their output.  This
	 * method can be used to reload the current page on the client.
	 */
	protected static final String REDIRECT_FUNCTION
		= "function redirect(url) {"
		+ "if (window.opener != null) {"
		+ "findTopWindow(window.opener).location.href "
		+ "= url; window.opener.focus(); window.close();"
		+ "} else {"
		+ "findTopWindow(window).location.href = url;"
		+ "}"
		+ "}"; 			
			
	/**
	 * The application server's
	 * Servlet engine calls <code>init</code> to notify the filter that it has
	 * been placed into service.  This method can be overridden by subclasses.
	 * However, they should call <code>super.init(filterConfig)</code> to ensure
	 * that their implementation caches the filter's <code>FilterConfig</code>.
	 * 
	 * @param filterConfig The application-wide filter configuration
	 * data.
	 * @exception ServletException Thrown if the Servlet engine encounters
	 * a problem initializing the filter.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}
	
	/**
	 * This method is called by the application server's Servlet
	 * engine with each <code>ServerletRequest</code>.  The base class
	 * implementation checks to see if the appropriate filter token is present in
	 * the current request.  If it is already present, the request is simply passed
	 * to the next filter in the filter chain.  If the <code>FilterToken</code> is
	 * not present, the <code>httpDoFilter</code> abstract method is called.
	 * 
	 * @param request The incoming <code>ServletReqeust</code>.
	 * @param response The <code>ServerResponse</code> in which the result
	 * of the filter's processing should be placed.
	 * @param chain The <code>FilterChain</code> within which the application-wide
	 * filters reside.
	 * @exception IOException Thrown if a problem occurs while trying to 
	 * filter the content of the <code>ServletRequest</code>.
	 * @exception ServletException Thrown if a serious problem occurs while
	 * filtering the <code>ServerRequest</code>.
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
						 FilterChain chain) throws IOException, ServletException {
		// Requests that are not HTTP are only logged here and the chain is not continued, so no
		// later filter or servlet runs for them.
		if (request instanceof HttpServletRequest &&
			response instanceof HttpServletResponse) {
			// The attribute is set before httpDoFilter runs, so if the same request reaches this
			// filter again, even from inside httpDoFilter, it goes straight to the next filter.
			Object obj = request.getAttribute(getFilterTokenID());
			if (obj == null) {
				// getFilterToken must not return null: under the Servlet API, setting a null value
				// removes the attribute, so the filter would run again on re-entry.
				request.setAttribute(getFilterTokenID(), getFilterToken());	
				httpDoFilter((HttpServletRequest)request, 
							 (HttpServletResponse)response, 
							 chain);
			} else {
				chain.doFilter(request, response);
			}
		} else {
			// This needs init to have run, because filterConfig is null before init and after
			// destroy.
			filterConfig.getServletContext().log(
				new StringBuffer().append(getClass().getName()).append(
					" can only be used with HttpServletRequests and HttpServletResponses").toString());
		}
	}
	
	/**
	 * Subclasses must implement this method to perform the desired
	 * transformation on the incoming <code>Servletrequest</code>.
	 * 
	 * @param request The incoming <code>HttpServletRequest</code>.
	 * @param response The <code>HttpServletResponse</code> in which the
	 * result of the filter's processing should be placed.
	 * @param chain The <code>FilterChain</code> within which the
	 * application-wide filters reside.
	 * @exception IOException Thrown if a problem occurs while trying to 
	 * filter the content of the <code>ServletRequest</code>.
	 * @exception ServletException Thrown if a serious problem occurs while
	 * filtering the <code>ServerRequest</code>.
	 */
	protected abstract void httpDoFilter(HttpServletRequest request, HttpServletResponse response,
										FilterChain chain) throws IOException, ServletException;
	
	/**
	 * This is the request attribute name that marks the request as filtered. Filters that see the
	 * same request need distinct names, or one would skip the other.
	 */
	protected abstract String getFilterTokenID();
	
	/**
	 * This value is stored under getFilterTokenID and must be non-null for the mark to stick.
	 */
	protected abstract Object getFilterToken();
		
	/**
	 * The application server's
	 * Servlet engine calls <code>destroy</code> to notify the filter that it is
	 * being taken out of service.  This method can be overridden by subclasses.
	 */
	public void destroy() {
		this.filterConfig = null;
	}

	/**
	 * Perform a redirect on the client.
	 * 
	 * @param response The HTTP response in which the redirect page should be placed.
	 * @param url The URL to redirect to.
	 */
	protected void doRedirect(HttpServletResponse response, String url) throws IOException {
		// The content type is set before getWriter is called so that it applies to the body
		// written below.
		response.setContentType("text/html");
		StringBuffer script = new StringBuffer(500);
		script.append("<script language=\"JavaScript\">");
		
		// Define function to find the top-most parent window
		script.append(FIND_TOP_WINDOW_FUNCTION);
		script.append(" ");
		
		// Define function to redirect to a new page
		script.append(REDIRECT_FUNCTION);
		
		// Generate script to redirect to new page
		script.append(" redirect(\"").append(escapeJavaScriptString(url)).append("\");");
				
		script.append("</script>");
		response.getWriter().println(script.toString());
	}

	/**
	 * Escapes a value for use inside a double-quoted JavaScript string literal
	 * embedded in an HTML script block.  A null value is returned unchanged.
	 */
	private static String escapeJavaScriptString(String value) {
		// A null URL returns null. doRedirect then appends it, which StringBuffer writes as the
		// text "null", so the page redirects to "null".
		if (value == null) {
			return null;
		}
		// The 16 extra characters are only headroom. Each escaped character grows by 1 to 5
		// characters, so the buffer may still grow.
		StringBuffer escaped = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\':
					escaped.append("\\\\");
					break;
				case '"':
					escaped.append("\\\"");
					break;
				case '\'':
					escaped.append("\\'");
					break;
				case '<':
					escaped.append("\\u003c");
					break;
				case '>':
					escaped.append("\\u003e");
					break;
				// A raw line break inside the double-quoted literal would end the string with a
				// syntax error.
				case '\n':
					escaped.append("\\n");
					break;
				case '\r':
					escaped.append("\\r");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
}
