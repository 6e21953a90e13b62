/*
 * Portlet that hands each request to a view or edit helper and then picks a JSP. Render calls
 * build a helper, let processPortalInfo fill it from the request, give it every user from
 * HEFDataObject and run it before any JSP is included. Action calls take the helper from the
 * current portlet mode and feed processPortalInfo the session. Render failures are logged and
 * swallowed, while action failures are wrapped and rethrown as PortletException.
 */
package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.portlet.BeanPortlet;
import com.nortafen.hef.portlet.HEFDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

public class PersonalWorklistPortlet extends BeanPortlet
{
    private static Logger mLogger = Logger.getLogger(PersonalWorklistPortlet.class.getName());

    public PersonalWorklistPortlet ()
    {
        // Sets the inherited attribute name under which processPortalInfo stores this portlet's
        // portal info.
        PORTAL_INFO_ATTR_NAME = "com.garderen.portal.attribute.portlet.personalworklist.PortalInfo";
    }

    protected void doView (RenderRequest request,RenderResponse response)  throws PortletException, java.io.IOException
    {
        try
        {
            PersonalWorklistViewHelper helper = new PersonalWorklistViewHelper(this, request, response);
            processPortalInfo(helper, request);
            helper.setUserList(HEFDataObject.getAllUsers());
            // helper.doView runs before the JSP choice because the helper decides through viewNote
            // whether the note page or the list is shown.
            helper.doView(request, response);
            response.setContentType("text/html");

            if(!helper.viewNote){
                include("view.jsp", request, response);
            } else{
                include("note.jsp", request, response);
            }
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), new PortletException(ex));
        }
    }

    protected void doEdit (RenderRequest request, RenderResponse response) throws PortletException, java.io.IOException
    {
        try {
            PersonalWorklistEditHelper helper = new PersonalWorklistEditHelper(this, request, response);
            processPortalInfo(helper, request);
            helper.setUserList(HEFDataObject.getAllUsers());
            helper.doEdit(request, response);
        } catch (Exception e) {
            mLogger.log(Level.SEVERE, e.getLocalizedMessage(), new PortletException(e));
        }

        // This step is outside the try, so the edit page is included even when the helper failed.
        WindowState state = request.getWindowState();

        // The "solo" window state shows the new-group page; every other state shows the normal
        // edit page.
        if (!state.toString().equals("solo")) {
            include ("edit.jsp", request, response);
        } else {
            include("new_group.jsp", request, response);
        }
    }

    public void processAction(ActionRequest request,ActionResponse response) throws PortletException, java.io.IOException
    {
        try {
            if (PortletMode.VIEW.equals(request.getPortletMode())) {
                PersonalWorklistViewHelper helper = new PersonalWorklistViewHelper(this, request, response);
                // Actions pass the portlet session rather than the request to processPortalInfo.
                processPortalInfo(helper, request.getPortletSession());
                helper.doProcessView(request, response);
            } else if (PortletMode.EDIT.equals(request.getPortletMode())) {
                PersonalWorklistEditHelper helper = new PersonalWorklistEditHelper(this, request, response);
                processPortalInfo(helper, request.getPortletSession());
                helper.doProcessEdit(request, response);
            }
        } catch (Exception e) {
            throw new javax.portlet.PortletException(e);
        }
    }



}
