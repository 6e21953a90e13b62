/*
 * Extends the shared request context with what rendering needs: base display URIs per window
 * state, a base action URI, a secure-URL flag, whether a portlet is targeted, URI state without a
 * given portlet, and the portlets to render with their count.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;

import java.util.Iterator;

public abstract interface PortletDisplayRequestContext
  extends PortletRequestContext
{
  public abstract InvocationContextURI getBaseDisplayURI(PortletWindowState windowState);

  public abstract InvocationContextURI getBaseActionURI();

  public abstract boolean supportsSecureURLs();

  public abstract boolean isPortletTargeted();

  public abstract String getAllURIStateWithoutPortlet(Portlet portlet);

  public abstract Iterator getPortletsToRender();

  public abstract int getNumberOfPortletsToRender();
}
