package com.garderen.portal.portlet.website.internal.admin;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a portlet invocation servlet request within the Admin Console
 */
public interface PortletInvocationViewRequestHandler {

  /**
   * Handles an HTTP request for a portlet inside the Admin Console.
   * @param adminRequest The current Admin Request.
   * @param adminResponse The current Admin Response.
   * @param request The HTTP Servlet Request.
   * @param response The HTTP Servlet Response.
   * @throws ServletException If a servlet error occurs rendering portlet content.
   * @throws IOException If an IO error occurs rendering portlet content.
   */
  void handlePortletInvocationRequest(AdminRequest adminRequest,
									  AdminResponse adminResponse,
									  HttpServletRequest request,
									  HttpServletResponse response)
	  throws ServletException,
			 IOException;
}
