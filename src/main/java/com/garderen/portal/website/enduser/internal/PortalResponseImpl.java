/*
 * Holds the servlet response wrapper given at construction and hands it back unchanged as the
 * portal's response.
 */
package com.garderen.portal.website.enduser.internal;

import com.garderen.portal.website.enduser.PortalResponse;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class PortalResponseImpl
  implements PortalResponse
{
  private HttpServletResponseWrapper _response;

  public PortalResponseImpl(HttpServletResponseWrapper response)
  {
    this._response = response;
  }

  public HttpServletResponse getResponse()
  {
    return this._response;
  }
}
