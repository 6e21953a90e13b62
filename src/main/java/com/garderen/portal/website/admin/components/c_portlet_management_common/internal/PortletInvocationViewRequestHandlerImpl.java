/*
 * Looks up the portlet whose UID the request's portlet URI names and wraps the console request in
 * an AdminPortletDisplayRequestContext. It then has the portlet request broker render that context
 * and prints the portlet's content to the response writer. Lookup and render failures both become
 * ServletException with the cause attached.
 */
package com.garderen.portal.website.admin.components.c_portlet_management_common.internal;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.invocation.external.PortletRequestBrokerFactory;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.internal.admin.PortletInvocationViewRequestHandler;
import com.garderen.portal.portlet.website.internal.uri.PortletURIInterpreter;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders the portlet that the request's portlet URI targets into the response, for the console's
 * preview frame (PortletInvocationViewRequestHandlerFactory loads this class by name).
 */
public class PortletInvocationViewRequestHandlerImpl implements PortletInvocationViewRequestHandler
{
    public void handlePortletInvocationRequest(AdminRequest adminRequest, AdminResponse adminResponse,
        HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The interpreter reads the target portlet, mode and parameters from the request, and the
        // same object goes into the context, so the context's mode and parameters come from this
        // one parse.
        PortletURIInterpreter portletURIContext = new PortletURIInterpreter(request);
        Portlet portlet;
        try
        {
            // The cast expects the UID to name a portlet; an object of another type would throw
            // ClassCastException, not the ServletException below.
            portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portletURIContext.getTargetPortletUID());
        }
        catch (UIDException e)
        {
            throw new ServletException("No portlet with the UID " + portletURIContext.getTargetPortletUID(), e);
        }
        AdminPortletDisplayRequestContext context =
            new AdminPortletDisplayRequestContext(adminRequest, portlet, portletURIContext, request, response);
        try
        {
            // Only the target portlet's result is taken from the render, and its content is
            // printed as one string; if rendering throws, nothing is printed.
            response.getWriter().print(PortletRequestBrokerFactory.getInstance().getPortletRequestBroker()
                .render(context).getRenderResult(portlet).getContent());
        }
        catch (PortletRenderException e)
        {
            throw new ServletException("The portlet " + portlet.getUID() + " failed to render.", e);
        }
    }
}
