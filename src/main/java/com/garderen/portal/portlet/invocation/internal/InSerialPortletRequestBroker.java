/*
 * Dispatches display and action requests to a single shared PortletInvocationAgent, invoking
 * portlets one at a time on the calling thread. A display request runs in two passes: every
 * portlet to render gets its preRender call, then each portlet is rendered in turn and its result
 * is stored, keyed by portlet, in the returned PortletDisplayRequestResultImpl. An action request
 * invokes only the target portlet found in the request context. The agent is fetched once from
 * PortletInvocationAgentFactory and held in a static field shared by all broker instances.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestResult;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestBroker;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Iterator;

/**
 * Brokers Portlet Requests making sure that invocation of each Portlet occurs
 * in a serial manner. Portlets are invoked one by one.
 */
public class InSerialPortletRequestBroker extends PortletRequestBroker {

  /**
   * Static, so every broker instance shares it; it stays null until the first
   * getPortletInvocationAgent call fills it.
   */
  private static PortletInvocationAgent cachedInvocationAgent;

  public PortletDisplayRequestResult render(PortletDisplayRequestContext requestContext) {
    // The map is pre-sized from the context's portlet count, which is expected to match the number
    // of portlets the iterator below yields.
    PortletDisplayRequestResultImpl displayRequestResult = 
        new PortletDisplayRequestResultImpl(requestContext.getNumberOfPortletsToRender());
    PortletInvocationAgent portletInvocationAgent = getPortletInvocationAgent();

    //First, call each Portlet's preRender method, then render each Portlet.
    Iterator portletsToRenderIterator = requestContext.getPortletsToRender();
    while (portletsToRenderIterator.hasNext()) {
      Portlet nextPortletToRender = (Portlet) portletsToRenderIterator.next();
      portletInvocationAgent.preRenderPortlet(nextPortletToRender, requestContext);
    }

    // A second iterator is requested because the first is exhausted, so getPortletsToRender must
    // hand out a fresh iterator on each call; this ordering also guarantees every preRender has
    // finished before the first render begins.
    portletsToRenderIterator = requestContext.getPortletsToRender();
    while (portletsToRenderIterator.hasNext()) {
      Portlet nextPortletToRender = (Portlet) portletsToRenderIterator.next();
      PortletRenderResult nextRenderResult = portletInvocationAgent.renderPortlet(
          nextPortletToRender, requestContext);
      // Results are keyed by portlet, so a portlet listed twice keeps only its last render result.
      displayRequestResult.addRenderResult(nextPortletToRender, nextRenderResult);
    }
    return displayRequestResult;
  }

  public void processAction(PortletActionRequestContext portletActionRequestContext) {
    //Find the target portlet.
    PortletRequestData portletRequestData = portletActionRequestContext
        .getPortletRequestDataOfTarget();
    // Only the portlet named by the target's request data is invoked; the other portlets on the
    // page are not called during an action.
    Portlet portletToInvoke = portletRequestData.getPortlet();
    getPortletInvocationAgent().processPortletAction(portletToInvoke,
        portletActionRequestContext);
  }

  /**
   * @return an instance of a PortletInvocationAgent
   */
  private PortletInvocationAgent getPortletInvocationAgent() {
    // The factory is consulted only on the first call; later calls return the cached agent.
    if (cachedInvocationAgent == null) {
      cachedInvocationAgent = 
              PortletInvocationAgentFactory.getInstance().getPortletInvocationAgent();
    }
    return cachedInvocationAgent;
  }
}
