package com.garderen.portal.website.enduser.filters;

import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.internal.SingleInvocationFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter is responsible for allowing only valid JSPs (i.e. endscreens)
 * to be executed.
 */
public final class JSPAccessFilter extends SingleInvocationFilter
{
  /**
   * Matched case-sensitively against the request's servlet path and path info, so a path
   * ending in ".JSP" is not caught.
   */
  private static final String JSP_EXTENSION = ".jsp";
  
  /**
   * Rejects requests for JSP files with 403 when no PortalContext has been
   * set up for the request; all other requests proceed down the chain.
   */
  public void doFilterSingleInvocation(ServletRequest req, ServletResponse resp, FilterChain filterChain) throws IOException, ServletException
  {
    // InitPortalContextFilter sets this attribute. Without it, a request whose URI ends in .jsp
    // gets 403. The servlet path and path info exclude the query string and path parameters,
    // so "/a.jsp?x=1" and "/a.jsp;x=1" still match.
    PortalContext portalContext = (PortalContext)req.getAttribute("portalContext");
   
    if (portalContext == null)
    {
      HttpServletRequest httpRequest = (HttpServletRequest)req;
      String pathInfo = httpRequest.getPathInfo();
      String requestedURI = httpRequest.getServletPath() + (pathInfo == null ? "" : pathInfo);

      if (requestedURI.endsWith(JSP_EXTENSION))
      {
        HttpServletResponse httpResponse = (HttpServletResponse)resp;
        
        //request is for a JSP file and PortalContext is not available. Return 403 - Forbidden
        httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
        
        return;
      }
    }
     
    filterChain.doFilter(req, resp);  
  }
  
  public void destroy()
  {
  }

  public void init(FilterConfig filterConfig)
  {
  }

}
