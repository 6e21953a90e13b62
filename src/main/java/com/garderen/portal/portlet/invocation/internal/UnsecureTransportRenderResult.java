/*
 * Render result for a portlet that requires a secure transport: the title still comes from the
 * portlet, but asking for content always throws UnsecureTransportException, so the caller handles
 * the error instead of showing output.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.UnsecureTransportException;

class UnsecureTransportRenderResult
  implements PortletRenderResult
{
  private final Portlet securePortlet;

  UnsecureTransportRenderResult(Portlet securePortlet)
  {
    this.securePortlet = securePortlet;
  }

  public String getTitle()
  {
    return this.securePortlet.getTitle();
  }

  public String getContent()
    throws PortletRenderException
  {
    throw new UnsecureTransportException();
  }
}
