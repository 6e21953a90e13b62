package com.ixrotia.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Abstracts the details of a servlet and JSP page context, allowing servlet-like and JSP-like operations to be
 * performed using a common API for both servlets and JSP pages.
 */
public interface PageContext
{
  /** Returns the servlet request associated with this context. */
  public HttpServletRequest getRequest();

  /** Returns the servlet response associated with this context. */
  public HttpServletResponse getResponse();

  /** Returns the HTTP session associated with this request. */
  public HttpSession getSession();
}
