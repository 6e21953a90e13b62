/*
 * Builds portlet URL strings for the portal. Each public method obtains a PortletURLBuilder from
 * PortletURLBuilderFactory for an InvocationContextURI, registers portlets with their mode and
 * window state, copies each portlet's parameters into the builder, and returns the builder's
 * toString. The portlets and their state come from a PortletDisplayRequestContext, from explicit
 * arguments, or from an HTTP request parsed by the shared PortletURIParser and resolved through
 * PortletManager. One instance is created eagerly and shared through getInstance.
 */
package com.garderen.portal.portlet.website.external.uri;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilder;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilderFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Singleton.
 * 
 * Used to create portlet URLs.
 */
public class PortletURLBuilderFacade {
    protected static final LogWrapper LOG = 
        new LogWrapper(PortletURLBuilderFacade.class, 
                       "com.garderen.portal.portlet");
    
    private static final PortletURLBuilderFacade singletonInstance =
        new PortletURLBuilderFacade();
    
    public static PortletURLBuilderFacade getInstance() {
        return singletonInstance;
    }
    
    private PortletURLBuilderFacade() {}
    
    public String buildURLForTarget(PortletDisplayRequestContext requestContext,
                                    Portlet targetPortlet,
                                    PortletMode portletMode,
                                    PortletWindowState windowState) {
        // The base URI is chosen by the request context from the requested window state, and the
        // builder is created around it.
        InvocationContextURI invocationContextURI = 
            requestContext.getBaseDisplayURI(windowState);
        PortletURLBuilder portletURLBuilder = getPortletURLBuilder(invocationContextURI);
        // The target is registered first with the new mode and window state, but its current
        // parameters are still carried over by the next call.
        portletURLBuilder.addTargetPortlet(targetPortlet, portletMode, windowState);
        addParameters(portletURLBuilder, targetPortlet, requestContext);
        Iterator portletRequestDataIterator = requestContext.getPortletRequestData();
        while (portletRequestDataIterator.hasNext()) {
            PortletRequestData nextRequestData = 
                (PortletRequestData)portletRequestDataIterator.next();
            Portlet nextPortlet = nextRequestData.getPortlet();
            // The target was already added above, so it is skipped here; every other portlet keeps
            // the mode, window state and parameters it has in the request context, so the URL
            // reproduces their current state.
            if (! nextPortlet.equals(targetPortlet)) {
                portletURLBuilder.addPortlet(nextPortlet, 
                                             nextRequestData.getPortletMode(), 
                                             nextRequestData.getWindowState());
                addParameters(portletURLBuilder, nextPortlet, requestContext);
            }
        }
        return portletURLBuilder.toString();
    }

    /**
     * Builds a URL for one portlet only, using the caller's render parameters instead of any
     * stored state; unlike buildURLForTarget it uses addPortlet, so no portlet is marked as
     * target.
     */
    public String buildFrontDoorURL(InvocationContextURI invocationContextURI,
                                    Portlet portletInDisplay,
                                    PortletMode modeOfPortlet, 
                                    PortletWindowState windowStateOfPortlet,
                                    Map renderParameters) {
        PortletURLBuilder portletURLBuilder = getPortletURLBuilder(invocationContextURI);
        portletURLBuilder.addPortlet(portletInDisplay, modeOfPortlet, windowStateOfPortlet);
        portletURLBuilder.setPortletParameters(portletInDisplay, renderParameters);
        return portletURLBuilder.toString();
    }
    
    /**
     * Rebuilds the current page state: every portlet in the request context is added with its
     * stored mode, window state and parameters on top of the supplied URI, and none is singled out
     * as target.
     */
    public String buildRedisplayURL(PortletDisplayRequestContext requestContext,
                                    InvocationContextURI invocationContextURI) {
        PortletURLBuilder portletURLBuilder = getPortletURLBuilder(invocationContextURI);
        Iterator portletRequestDataIterator = requestContext.getPortletRequestData();
        while (portletRequestDataIterator.hasNext()) {
            PortletRequestData nextRequestData = 
                (PortletRequestData)portletRequestDataIterator.next();
            Portlet nextPortlet = nextRequestData.getPortlet();
            portletURLBuilder.addPortlet(nextPortlet, 
                                         nextRequestData.getPortletMode(), 
                                         nextRequestData.getWindowState());
            addParameters(portletURLBuilder, nextPortlet, requestContext);
        }
        return portletURLBuilder.toString();
    }
    
    /**
     * Rebuilds page state from the query of a raw HTTP request rather than from a display request
     * context.
     */
    public String buildRedisplayURL(HttpServletRequest servletRequest, 
                                    InvocationContextURI invocationContextURI) {
        PortletURIParser portletURIParser = 
                PortletURIParserFactory.getInstance().getPortletURIParser();
        PortletRequestURIContext requestURIContext = 
                portletURIParser.parseURI(servletRequest);
        PortletURLBuilder portletURLBuilder = 
            getPortletURLBuilder(invocationContextURI);
        PortletManager portletManager = PortletManager.getInstance();
        Collection portletUIDs = requestURIContext.getPortletUIDs();
        Iterator portletUIDIterator = portletUIDs.iterator();
        while (portletUIDIterator.hasNext()) {
            String nextPortletUID = (String)portletUIDIterator.next();
            try {
                Portlet nextPortlet = 
                    (Portlet)portletManager.getObjectFromUID(nextPortletUID);
                PortletWindowState portletWindowState = 
                    requestURIContext.getWindowState(nextPortlet);
                // A portlet with no window state in the request defaults to NORMAL, and one with
                // no mode defaults to VIEW.
                if (portletWindowState == null) {
                    portletWindowState = PortletWindowState.NORMAL;
                }
                PortletMode portletMode = 
                    requestURIContext.getPortletMode(nextPortlet);
                if (portletMode == null) {
                    portletMode = PortletMode.VIEW;
                }
                portletURLBuilder.addPortlet(nextPortlet, 
                                             portletMode, 
                                             portletWindowState);
                portletURLBuilder.setPortletParameters(
                    nextPortlet, 
                    requestURIContext.getParameterMap(nextPortlet));
            } catch (UIDException exception) {
                // A UID that cannot be resolved is logged as a warning and that portlet is left
                // out; the loop continues, so with UIDs a and b where only a fails, the URL
                // carries b alone.
                StringBuffer warningMessage = 
                    new StringBuffer("Failed to retrieve portlet with UID, ");
                warningMessage.append(nextPortletUID);
                warningMessage.append(".  Redisplay may not maintain porlet ");
                warningMessage.append("state.");
                LOG.warning(warningMessage.toString(), exception);
            }
        }
        return portletURLBuilder.toString();
    }
    
    /**
     * Copies the parameter map recorded for the portlet in the request context into the builder,
     * so the URL preserves that portlet's current parameters.
     */
    private void addParameters(PortletURLBuilder builder,
                               Portlet portlet, 
                               PortletDisplayRequestContext requestContext) {
        PortletRequestData portletRequestData = 
            requestContext.getPortletRequestData(portlet);
        // add state for this portlet
        builder.setPortletParameters(portlet, portletRequestData.getParameterMap());
    }
    
    /**
     * Obtains the builder for the given URI from PortletURLBuilderFactory; each public method
     * calls this once per build.
     */
    private PortletURLBuilder getPortletURLBuilder(InvocationContextURI invocationContextURI) {
        return PortletURLBuilderFactory.getInstance().getPortletURLBuilder(invocationContextURI);
    }
}
