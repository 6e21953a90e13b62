/*
 * Contract for handling one request given its response and servlet context. The result is a
 * PortalURI, or null when the implementation produces none.
 */
package com.garderen.portal.website.enduser.internal.requestprocessing;

import com.garderen.portal.website.enduser.PortalURI;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface RequestProcessor
{
  public abstract PortalURI process(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
    throws IOException, ServletException;
}
