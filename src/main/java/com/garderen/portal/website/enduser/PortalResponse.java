/*
 * Gives portal code holding a PortalResponse access to the underlying servlet response.
 */
package com.garderen.portal.website.enduser;

import javax.servlet.http.HttpServletResponse;

public interface PortalResponse
{ 
  public HttpServletResponse getResponse();
}
