/*
 * Servlet filter that sets up the session through InitUtils.initSession before passing each
 * request down the chain. init stores the FilterConfig, and doFilter uses it only as a flag: until
 * init has run, requests are dropped without reaching the chain. Failures during session setup are
 * logged and do not stop the request.
 */
package com.garderen.portal.website.enduser.filters;

import com.ixrotia.common.website.InitUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalURI;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AuthenticationFilter implements Filter 
{
  private FilterConfig filterConfig = null;
  
  static Class authenticationFilterClass;
  protected static final LogWrapper LOG = 
    new LogWrapper( authenticationFilterClass == null ? (authenticationFilterClass = classForName("com.garderen.portal.website.enduser.filters.AuthenticationFilter")) : authenticationFilterClass, "com.garderen.portal.website.enduser.filters");

  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain) throws IOException, ServletException
  {
    // A null config means init has not run; returning here writes no response and skips every
    // later filter and servlet.
    if(this.filterConfig == null)
    {
      return;
    }
    
    // The casts assume an HTTP request and response; other types throw ClassCastException.
    initSession((HttpServletRequest) req, (HttpServletResponse) resp);
      
    filterChain.doFilter(req, resp);  
  }

  
  private void initSession( HttpServletRequest request, HttpServletResponse response )
  {
    try
    {
      // Catching Exception keeps a session setup failure from aborting the request; it is logged
      // and the chain still runs.
      InitUtils.initSession( request, response );
    }
    catch( Exception e )
    {
      LOG.error(e);
    }
  }
  
  /**
   * Forwards to the parameter PortalURI.
   * 
   * @param request the request parameter for this servlet.
   * @param response the response parameter for this servlet.
   * @param forwardTo the forward to PortalURI
   */
  protected void forward( HttpServletRequest request, HttpServletResponse response, PortalURI forwardTo ) throws IOException, ServletException
  {
    // Errors from obtaining the dispatcher or forwarding are logged here and not rethrown to the
    // caller.
    try
    {
      RequestDispatcher dispatcher = request.getRequestDispatcher( forwardTo.toString() );
      dispatcher.forward( request, response );
    }
    catch( Exception e )
    {
      LOG.error(e);
    }
  }
  
  public void destroy()
  {
  }

  public void init(FilterConfig filterConfig)
  {
    this.filterConfig =  filterConfig;
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
 
}
