package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;

/**
 * 
 * The object invoking the portlet.
 * 
 */
public interface PortletInvocationAgent {
  /**
   * Invokes the before render method of the portlet.
   * 
   * @param portlet
   *          The portlet data of the portlet to invoke.
   * @param requestContext
   *          Context of the current portlet request.
   */
  public void preRenderPortlet(Portlet portlet, PortletDisplayRequestContext requestContext);
  
  /**
   * Generates the content of a portlet by rendering it.
   * 
   * @param portlet
   *          The portlet data of the portlet to invoke.
   * @param requestContext
   *          Context of the current portlet request
   * @return the result of the rendering
   */
  public PortletRenderResult renderPortlet(Portlet portlet,
      PortletDisplayRequestContext requestContext);

  /**
   * Runs the processAction method on a portlet.
   * 
   * @param portletToInvoke
   *          The portlet data of the portlet to invoke.
   * @param portletActionRequestContext
   */
  public void processPortletAction(Portlet portletToInvoke,
      PortletActionRequestContext portletActionRequestContext);
}
