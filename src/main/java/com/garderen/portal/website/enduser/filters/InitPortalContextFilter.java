/*
 * Builds a PortalContext around wrapped copies of the request and response, publishes it as the
 * portalContext request attribute, and records the requested URI with its query string. The chain
 * continues only for requests under the context's css path or when InitUtils.validateEntitlements
 * accepts the context. Otherwise the filter returns without calling the chain. The attribute is
 * set on every request, whether or not it goes on.
 */
package com.garderen.portal.website.enduser.filters;

import com.ixrotia.common.website.InitUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.enduser.internal.PortalResponseImpl;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class InitPortalContextFilter implements Filter 
{
  private FilterConfig filterConfig = null;
  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
  {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    
    // The portal request and response hold standard servlet wrappers that delegate to the
    // container's objects.
    PortalContext portalContext = 
          new PortalContextImpl(new PortalRequestImpl(new HttpServletRequestWrapper(httpRequest)), 
          new PortalResponseImpl(new HttpServletResponseWrapper((HttpServletResponse)response)));

    // Set before the chain runs; JSPAccessFilter reads this attribute and rejects JSP requests
    // with 403 when it is absent.
    request.setAttribute("portalContext", portalContext);
    
    //set the requested location for this request
    if (request.getAttribute("epi_requested_location") == null)
    {
      // Built only when the attribute is unset, so a second pass through this filter for the same
      // request keeps the first value. For example, /portal/site with query x=1 is stored as
      // /portal/site?x=1.
      StringBuffer requestedURI = new StringBuffer(httpRequest.getRequestURI());
    
      if (httpRequest.getQueryString() != null)
      {
        requestedURI.append('?').append(httpRequest.getQueryString());
      }
    
      request.setAttribute("epi_requested_location", requestedURI.toString());
    }
    
    
    //dont do any authorization or site/menuitem checking if it is css servlet
    if (isCssServletRequest(httpRequest) || InitUtils.validateEntitlements(portalContext))
    {
      // CSS requests are tested first, so validateEntitlements is never called for them.
      filterChain.doFilter(request, response);
    }
  }
  
  
  /**
   * For example, context path /portal gives the prefix /portal/css/, and the root context path ""
   * gives /css/. A context path already ending in / gets only css/ appended, so no double slash
   * appears.
   */
  private boolean isCssServletRequest(HttpServletRequest request)
  {
    String contextPath = request.getContextPath();

    String cssURI = null;

    if (contextPath.endsWith("/"))
    {
      cssURI = contextPath + "css/";
    }
    else
    {
      cssURI = contextPath + "/css/";
    }

    String requestURI = request.getRequestURI();

    return (requestURI != null && requestURI.startsWith(cssURI));
  }
  
  public void destroy()
  {
  }

  public void init(FilterConfig filterConfig)
  {
    // Stored here, but doFilter never reads it.
    this.filterConfig =  filterConfig;
  }

}
