/*
 * Extends the shared request context with what an action request needs: a redirect that may throw
 * IOException, and a URI buffer built for a given window state.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;

import java.io.IOException;

public abstract interface PortletActionRequestContext
  extends PortletRequestContext
{
  public abstract void sendRedirect(String location)
    throws IOException;

  public abstract InvocationContextURI getActionResponseURIBuffer(PortletWindowState windowState);
}
