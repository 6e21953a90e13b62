/*
 * Checks that the request carries a PortletCommand matching its tag, then runs it on a portlet
 * instance cached by portlet name. Portlet and runtime exceptions are placed in a request
 * attribute instead of propagating. Instances are created on first use and destroyed when one
 * reports itself unavailable or when the servlet is destroyed.
 */
package com.garderen.portal.portlet.jsrcontainer.internal;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet at /portletCommand in a portlet application. The portal includes it with a
 * PortletCommand in the request attribute "portlet_command" and the command's hash code in
 * "portlet_command_tag"; it runs the command on the named portlet, which it creates once and
 * keeps. An exception of the portlet is handed back in the request attribute
 * "com.garderen.portal.portlet.portlet_exception".
 */
public class PortletCommandServlet extends HttpServlet
{
    static final String PORTLET_COMMAND_ATTRIBUTE = "portlet_command";
    static final String SECURITY_TOKEN_ATTRIBUTE = "portlet_command_tag";
    static final String PORTLET_EXCEPTION_ATTRIBUTE = "com.garderen.portal.portlet.portlet_exception";

    private final Map portlets = new HashMap();

    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Object command = request.getAttribute(PORTLET_COMMAND_ATTRIBUTE);
        Object token = request.getAttribute(SECURITY_TOKEN_ATTRIBUTE);
        // The tag must equal the command's hashCode as a decimal string, e.g. hash 48213 needs
        // "48213"; a missing attribute or one that is not a PortletCommand also gets 403.
        if (!(command instanceof PortletCommand) || !String.valueOf(command.hashCode()).equals(token))
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        PortletCommand portletCommand = (PortletCommand) command;
        try
        {
            portletCommand.execute(getPortlet(portletCommand), request, response);
        }
        catch (PortletException e)
        {
            if (e instanceof UnavailableException)
            {
                // Discards and destroys the instance, so the next command for this name creates a
                // fresh one.
                removePortlet(portletCommand.getPortletName());
            }
            // Not rethrown; the portal reads the exception from this request attribute.
            request.setAttribute(PORTLET_EXCEPTION_ATTRIBUTE, e);
        }
        catch (RuntimeException e)
        {
            request.setAttribute(PORTLET_EXCEPTION_ATTRIBUTE, e);
        }
    }

    /**
     * Creation runs under the servlet's lock, so a name gets one instance. If instantiatePortlet
     * throws, nothing is stored and the next request tries again. execute itself runs outside the
     * lock.
     */
    private synchronized Portlet getPortlet(PortletCommand command) throws PortletException
    {
        Portlet portlet = (Portlet) portlets.get(command.getPortletName());
        if (portlet == null)
        {
            portlet = command.instantiatePortlet();
            portlets.put(command.getPortletName(), portlet);
        }
        return portlet;
    }

    private synchronized void removePortlet(String portletName)
    {
        Portlet portlet = (Portlet) portlets.remove(portletName);
        if (portlet != null)
        {
            portlet.destroy();
        }
    }

    public synchronized void destroy()
    {
        for (Iterator i = portlets.values().iterator(); i.hasNext();)
        {
            ((Portlet) i.next()).destroy();
        }
        portlets.clear();
    }
}
