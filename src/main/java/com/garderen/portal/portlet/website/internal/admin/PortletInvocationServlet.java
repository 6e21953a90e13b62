/*
 * Handles the admin console's portlet frame requests. Every response is first marked no-cache. A
 * path info that starts with "/" plus the foundation servlet URI is forwarded, with its query
 * string, through a request dispatcher. Any other request gets an HTML content type whose charset
 * was fixed in init, and is handed, with the current admin request and response, to the handler
 * supplied by the singleton factory. If no dispatcher can be obtained, the failure is logged and a
 * localized error title and description are written instead.
 */
package com.garderen.portal.portlet.website.internal.admin;

import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortletInvocationServlet extends HttpServlet {

  private static final LogWrapper LOG = new LogWrapper(PortletInvocationServlet.class,
          "com.garderen.portal.portlet.website");

  /**
   * Read once when the class loads, then matched behind a leading "/" against each request's path
   * info.
   */
  private static final String binaryServletPath = ServletDispatcherServlet.getFoundationServletURI();

  private static final String CACHE_CONTROL_HEADER = "Cache-Control";

  private static final String CACHE_CONTROL_HEADER_VALUE = "no-cache";


  /**
   * Administration Console resource bundle ID
   */
  private static final String BUNDLE_UID = "cportletmanagementcommon";

  private static final String BINARY_SERVLET_ERROR_MESSAGE_TITLE_KEY = "_global.error_message_system_error_title";

  private static final String BINARY_SERVLET_ERROR_MESSAGE_DESC_KEY = "_global.error_message_system_error_description";

  /**
   * The content type and charset of the content returned by this servlet
   */
  private String contentTypeAndCharSet;

  public String getServletInfo() {
		return "Used to display portlet content within a frame in the admin console";
  }

  /**
   * Must run before service, because the content type used there is only built here; an encoding
   * of "UTF-8" gives "text/html; charset=UTF-8".
   */
  public void init() {
	StringBuffer contentTypeAndCharSetBuffer = new StringBuffer("text/html; charset=");
	contentTypeAndCharSetBuffer.append(CharacterEncodingUtils.getCharacterEncoding());
	contentTypeAndCharSet = contentTypeAndCharSetBuffer.toString();
  }

  /**
   * Forwards binary servlet requests to the binary servlet; all other requests
   * are rendered as portlet content inside the admin console.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
	  throws ServletException,
			 IOException {

	// Set before branching, so forwarded and rendered responses both carry the header.
	response.setHeader(CACHE_CONTROL_HEADER, CACHE_CONTROL_HEADER_VALUE);

	String pathInfo = request.getPathInfo();
	// This is a plain prefix test: with a URI of "bin", "/bin/x" and "/binary" both match and
	// "/other" does not; a null path info always falls through to portlet rendering.
	if (pathInfo != null && pathInfo.startsWith("/" + binaryServletPath)) {
	  String queryString = request.getQueryString();
	  // A null query string becomes empty so the concatenations below never insert the text
	  // "null"; any other is put back behind its '?'.
	  if (queryString == null) {
		queryString = "";
	  } else {
		queryString = "?" + queryString;
	  }

	  // The dispatcher path is the original path info plus the restored query, for example
	  // "/bin/x?a=1".
	  RequestDispatcher binaryURLDispatcher = request.getRequestDispatcher(pathInfo + queryString);

	  // In this branch no content type is set and nothing is forwarded; the localized message is
	  // the whole response.
	  if (binaryURLDispatcher == null) {
		StringBuffer errorMessage = new StringBuffer("Failed to obtain request dispatcher for binary URL: ");
  		errorMessage.append(pathInfo);
		errorMessage.append(queryString);
		LOG.error(errorMessage.toString());
		PrintWriter writer = response.getWriter();
		writer.println(I18nUtils.getValue(BUNDLE_UID, BINARY_SERVLET_ERROR_MESSAGE_TITLE_KEY, "Portlet Display Error", request));
		writer.println("<br />");
		writer.println(I18nUtils.getValue(BUNDLE_UID, BINARY_SERVLET_ERROR_MESSAGE_DESC_KEY, "Contact your administrator to resolve the problem.", request));
		return;
	  }

	  // After forwarding, the target owns the response and this method writes nothing more.
	  binaryURLDispatcher.forward(request, response);
	} else  {

	  // The content type is set before the handler can call getWriter, so the charset applies to
	  // the writer it gets.
	  response.setContentType(contentTypeAndCharSet);

	  AdminRequest adminRequest = ControlUtils.getCurrentAdminRequest(request);
	  AdminResponse adminResponse = ControlUtils.getCurrentAdminResponse(request);

	  PortletInvocationViewRequestHandler requestHandler = getPortletInvocationRequestHandler();
	  requestHandler.handlePortletInvocationRequest(adminRequest, adminResponse, request, response);
	}

  }

  /**
   * This method returns a handler that is used to handle portlet invocation requests within the admin console.
   * @return a PortletInvocationViewRequestHandler
   */
  private PortletInvocationViewRequestHandler getPortletInvocationRequestHandler() {
	// The handler is created by reflection on the factory's first call and the same instance is
	// reused afterwards.
	return PortletInvocationViewRequestHandlerFactory.getInstance().getPortletInvocationRequestHandler();
  }

}
