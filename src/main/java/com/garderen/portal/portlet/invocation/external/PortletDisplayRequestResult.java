/*
 * Returned by PortletRequestBroker.render, it looks up the render result for each portlet.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.management.external.Portlet;

public abstract interface PortletDisplayRequestResult
{
  public abstract PortletRenderResult getRenderResult(Portlet portlet);
}
