package com.garderen.portal.portlet.jsrcontainer.internal;

import java.io.IOException;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A render or processAction call that the portal hands to a portlet application's
 * PortletCommandServlet in the request attribute "portlet_command".
 */
public interface PortletCommand
{
    public String getPortletName();

    /** A new, initialized instance of the target portlet, loaded by the context class loader. */
    public Portlet instantiatePortlet() throws PortletException;

    public void execute(Portlet portlet, HttpServletRequest servletRequest, HttpServletResponse servletResponse)
        throws PortletException, IOException;
}
