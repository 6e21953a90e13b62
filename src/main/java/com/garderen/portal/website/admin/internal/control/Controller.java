package com.garderen.portal.website.admin.internal.control;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.components.c_portlet_management_common.internal.AdminInvocationContextURIFactory;
import com.garderen.portal.website.admin.external.action.Action;
import com.garderen.portal.website.admin.external.action.ActionResult;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.external.display.Display;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.internal.uri.URIParser;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The admin console's front controller (/console/*). A request first gets its AdminURL (read
 * from the path info), AdminRequest and AdminResponse as request attributes, and is forwarded to
 * itself, so that the console filters (mapped for forwards) see them. Then the component's action
 * runs and the browser is redirected to its result, or the component's display is rendered into
 * the AdminResponse and flushed. A URL that names no component shows the registry's default
 * component for the console and its user. A portlet preview (under
 * AdminInvocationContextURIFactory.PORTLET_INVOCATION_SERVLET_PATH) takes the same way, and is
 * then handed on to PortletInvocationServlet; its console URLs lead to /console.
 */
public class Controller extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    private static final LogWrapper LOG = new LogWrapper(Controller.class, "com.garderen.portal.website.admin.internal.control");

    /** The largest multipart request accepted, in bytes. */
    private static final int MAX_POST_SIZE = 100 * 1024 * 1024;

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (ControlUtils.getCurrentAdminURL(request) == null)
        {
            if (MultipartWrapper.isMultipart(request))
            {
                File uploads = (File) getServletContext().getAttribute("javax.servlet.context.tempdir");
                request = new MultipartWrapper(request, uploads, MAX_POST_SIZE);
            }
            AdminURLImpl adminURL = new AdminURLImpl();
            URIParser.parse(request.getPathInfo(), adminURL, null);
            adminURL.setContextPath(request.getContextPath());
            adminURL.setServletPath(isPortletPreview(request) ? "/console" : request.getServletPath());
            ControlUtils.setCurrentAdminURL(request, adminURL);
            AdminRequestImpl adminRequest = new AdminRequestImpl(request);
            AdminResponseImpl adminResponse = new AdminResponseImpl(response, adminRequest);
            adminResponse.setController(this);
            ControlUtils.setCurrentAdminRequest(request, adminRequest);
            ControlUtils.setCurrentAdminResponse(request, adminResponse);
            String path = request.getServletPath() + ((request.getPathInfo() == null) ? "/" : request.getPathInfo());
            request.getRequestDispatcher(path).forward(request, response);
            return;
        }

        AdminURLImpl adminURL = ControlUtils.getCurrentAdminURL(request);
        AdminRequestImpl adminRequest = ControlUtils.getCurrentAdminRequest(request);
        AdminResponseImpl adminResponse = ControlUtils.getCurrentAdminResponse(request);
        if (isPortletPreview(request) && adminURL.getComponentID() == null)
        {
            getServletContext().getNamedDispatcher("PortletInvocationServlet").forward(request, response);
            return;
        }
        try
        {
            if (adminURL.getComponentID() == null)
            {
                adminURL.setComponentID(getDefaultComponentID(adminRequest.getAdminContext().getConsole()));
            }
            ComponentImpl component = ComponentRegistry.getInstance().getComponent(adminURL.getComponentID());
            if (adminURL.getActionID() != null)
            {
                Action action = component.getAction(adminURL.getActionID());
                ActionResult result = action.perform(adminRequest, adminResponse);
                response.sendRedirect(result.getAdminURL().toString());
            }
            else
            {
                String displayID = (adminURL.getDisplayID() != null) ? adminURL.getDisplayID() : component.getDefaultDisplayID();
                Display display = component.getDisplay(displayID);
                response.setContentType("text/html; charset=UTF-8");
                display.render(adminRequest, adminResponse);
                adminResponse.flush();
            }
        }
        catch (Exception e)
        {
            LOG.error("Controller: unable to serve the console request " + adminURL, e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    private static boolean isPortletPreview(HttpServletRequest request)
    {
        return AdminInvocationContextURIFactory.PORTLET_INVOCATION_SERVLET_PATH.equals(request.getServletPath());
    }

    /** The registry's default component of the server or site console, for its admins or delegated admins. */
    private static String getDefaultComponentID(Console console)
    {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        if (console.isServerConsole())
        {
            return console.isUserServerAdmin() ? registry.getDefaultServerAdminComponentID() : registry.getDefaultDelegatedServerAdminComponentID();
        }
        return console.isUserConsoleAdmin() ? registry.getDefaultSiteAdminComponentID() : registry.getDefaultDelegatedSiteAdminComponentID();
    }
}
