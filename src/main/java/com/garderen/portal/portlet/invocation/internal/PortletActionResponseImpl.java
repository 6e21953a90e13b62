/*
 * Records what a portlet's action phase asks for (a redirect, a new mode and window state, render
 * parameters and page parameters) and turns it into one outcome when flushResponse runs. That
 * outcome is either a redirect through the action request context or a portal URL built on the
 * action response URI buffer. The constructor seeds mode and window state from the invoked
 * portlet's current request data, so values the portlet never sets carry over unchanged. Setters
 * only store state and send nothing. When flushResponse builds the URL, the invoked portlet is the
 * target with the recorded state, and every other portlet in the request data is added with its
 * current mode, window state and parameters.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilder;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilderFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of the PortletActionResponse interface.
 * 
 * A Portlet action can cause the user to be redirected to a different page. If a redirect is set, the request
 * context is told to redirect instead of a response URL being built.
 *  
 */
public class PortletActionResponseImpl extends PortletResponseImpl implements
    PortletActionResponse {

  /**
   * Supplies the servlet response, this portlet's current request data, the response URI buffer
   * and the redirect mechanism.
   */
  private final PortletActionRequestContext actionRequestContext;
  private final Portlet portletBeingInvoked;
  
  /**
   * Start as the portlet's current mode and window state and are replaced only by the setters, so
   * an action that changes nothing keeps the portlet as it was.
   */
  private PortletMode responsePortletMode;
  private PortletWindowState responsePortletWindowState;
  /**
   * Render parameters map a name to a String[]; page parameters map a key to a single String.
   */
  private Map renderParameters = new HashMap();
  private Map pageRenderParameters = new HashMap();
  /**
   * Once non-null, flushResponse redirects and ignores every other value recorded here.
   */
  private String redirectLocation = null;

  /**
   * Contructor.
   */
  public PortletActionResponseImpl(Portlet portlet, PortletActionRequestContext requestContext) {
    super(requestContext.getHttpServletResponse());
    this.actionRequestContext = requestContext;
    this.portletBeingInvoked = portlet;
    // The reads below assume the context returns request data for this portlet.
    PortletRequestData portletRequestData = requestContext.getPortletRequestData(portlet); 
    responsePortletMode = portletRequestData.getPortletMode();
    responsePortletWindowState = portletRequestData.getWindowState();
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#sendRedirect(java.lang.String)
   */
  public void sendRedirect(String location) {
    if (location == null) {
      throw new IllegalArgumentException("Location cannot be null.");
    }
    // A later call overwrites an earlier one, so the last location given wins.
    this.redirectLocation = location;
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setPortletMode(com.garderen.portal.portlet.external.PortletMode)
   */
  public void setPortletMode(PortletMode portletMode) {
    responsePortletMode = portletMode;
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setRenderParameter(java.lang.String,
   *      java.lang.String)
   */
  public void setRenderParameter(String name, String value) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter Name cannot be null.");
    }
    if (value == null) {
      throw new IllegalArgumentException("Parameter Value cannot be null.");
    }
    // Wrapping the value keeps both setters storing the same String[] shape;
    // setRenderParameter("page", "2") stores "page" mapped to a one-element array holding "2".
    setRenderParameters(name, new String[] { value });
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setPageRenderParameter(java.lang.String, java.lang.String)
   */
  public void setPageRenderParameter(String key, String value) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter Name cannot be null.");
    }
    if (value == null) {
      throw new IllegalArgumentException("Parameter Value cannot be null.");
    }
    // A repeated key replaces its earlier value.
    this.pageRenderParameters.put(key, value);
    
  }
  
  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setRenderParameters(java.util.Map)
   */
  public void setRenderParameters(Map parameters) {
    if (parameters == null) {
      throw new IllegalArgumentException("Parameters cannot be null.");
    }
    // A copy of the caller's map replaces all earlier entries. Later setRenderParameter calls put
    // into this copy, not into the caller's map.
    this.renderParameters = new HashMap(parameters);
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setRenderParameters(java.lang.String,
   *      java.lang.String[])
   */
  public void setRenderParameters(String name, String[] values) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter Name cannot be null.");
    }
    if (values == null) {
      throw new IllegalArgumentException("Parameter Values cannot be null.");
    }
    // Replaces any earlier values for the same name and stores the caller's array reference
    // itself, so later changes to that array show in the URL.
    this.renderParameters.put(name, values);
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse#setPortletWindowState(com.garderen.portal.portlet.external.PortletWindowState)
   */
  public void setPortletWindowState(PortletWindowState windowState) {
    responsePortletWindowState = windowState;
  }

  /**
   * Builds the response URL with the state of all portlets, or redirects if a redirect location was set.
   * 
   * @throws IOException
   */
  void flushResponse() throws IOException {
    if (redirectLocation == null) {
      InvocationContextURI responseURIBuffer = actionRequestContext
          .getActionResponseURIBuffer(responsePortletWindowState);  
      PortletURLBuilder responseURLBuilder = getPortletURIBuilder(responseURIBuffer);
      // The invoked portlet is added as the target with the state recorded during the action,
      // before any other portlet.
      responseURLBuilder.addTargetPortlet(portletBeingInvoked, responsePortletMode, responsePortletWindowState);
      responseURLBuilder.setPortletParameters(this.portletBeingInvoked, this.renderParameters);
      responseURLBuilder.setPageParameters(this.portletBeingInvoked, this.pageRenderParameters);
      Iterator portletRequestDataIterator = actionRequestContext.getPortletRequestData();
      while (portletRequestDataIterator.hasNext()) {
        PortletRequestData nextRequestData = (PortletRequestData) portletRequestDataIterator.next();
        Portlet nextPortlet = nextRequestData.getPortlet();
        // Skips the invoked portlet, already added with its new state, so its old state is not
        // serialized again; this relies on Portlet.equals.
        if (!nextPortlet.equals(portletBeingInvoked)) {
          responseURLBuilder.addPortlet(nextPortlet, nextRequestData.getPortletMode(), nextRequestData.getWindowState());
          responseURLBuilder.setPortletParameters(nextPortlet, nextRequestData.getParameterMap());
        } 
        
      }
      responseURLBuilder.toString();
    } else {
      // The redirect replaces URL building entirely.
      actionRequestContext.sendRedirect(redirectLocation);
    }

  }

  /**
   * Each call gets a fresh builder from the factory singleton, wrapping the given base URI.
   */
  private PortletURLBuilder getPortletURIBuilder(InvocationContextURI baseURI) {
    PortletURLBuilder builder = PortletURLBuilderFactory.getInstance().getPortletURLBuilder(
        baseURI);
    return builder;
  }

}
