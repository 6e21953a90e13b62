/*
 * Rendered output of one portlet: content, which may throw, and a title.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.website.PortletRenderException;

public abstract interface PortletRenderResult
{
  public abstract String getContent()
    throws PortletRenderException;

  public abstract String getTitle();
}
