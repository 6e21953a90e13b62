package com.ixrotia.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * This class is used to override the location of the current servlet or JSP file for the purposes of
 * dynamic forwarding and inclusion.
 */
class FilteredHttpServletRequest extends HttpServletRequestWrapper
{
  /**
   * This constructor creates a new instance of this class based on the given HTTP servlet request.
   *
   * @param request The HTTP servlet request data.
   */
  public FilteredHttpServletRequest(HttpServletRequest request)
  {
    super(request);
  }

  /**
   * All three override fields start null, so each getter returns the wrapped request's value until
   * its setter is given a non-null value. Setting null again restores that fallback.
   */
  private String servlet_path;
  /** Returns the servlet path part of the URL as specified by setServletPath().  If null, will return the servlet path part of the URL from the wrapped HTTP servlet request. */
  public String getServletPath() {
    // Only null falls back. An empty string is returned as set and hides the wrapped request's
    // servlet path.
    if (servlet_path != null) {
      return servlet_path;
    }
    return super.getServletPath();
  }
  /** Sets the servlet path part of the URL.  If null, assumes the servlet path part of the URL in the wrapped HTTP servlet request. */
  public void setServletPath(String servlet_path) { this.servlet_path = servlet_path; }

  private String path_info;
  /** Returns the path info part of the URL as specified by setPathInfo().  If null, will return the path info part of the URL from the wrapped HTTP servlet request. */
  public String getPathInfo() {
    if (path_info != null) {
      return path_info;
    }
    return super.getPathInfo();
  }
  /** Sets the path info part of the URL.  If null, assumes the path info part of the URL in the wrapped HTTP servlet request. */
  public void setPathInfo(String path_info) { this.path_info = path_info; }

  /**
   * The translated path follows the same null rule. PageCompiler.callPage() may pass null here
   * when getRealPath() finds nothing.
   */
  private String path_translated;
  /** Returns the translated path part of the URL as specified by a previous call to setPathTranslated(); otherwise, if null, will return the translated path part of the URL from the wrapped HTTP servlet request. */
  public String getPathTranslated() {
    if (path_translated != null) {
      return path_translated;
    }
    return super.getPathTranslated();
  }
  /** Sets the translated path part of the URL.  If null, assumes the translated path part of the URL in the wrapped HTTP servlet request. */
  public void setPathTranslated(String path_translated) {
    this.path_translated = path_translated;
  }
}
