package com.garderen.portal.website.admin.components.vgn_system_component;

import com.garderen.portal.website.admin.external.action.Action;
import com.garderen.portal.website.admin.external.action.ActionResult;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.internal.control.AdminResponseImpl;

/**
 * The console change (a_change_console): the cca_* parameters that AdminResponseImpl's
 * create...AdminURL methods set choose the sign-in, the server console, a site's console, the
 * end-user site or one of its system pages, which the matching _create...AdminURL builds.
 */
public class ChangeConsoleAction extends Action
{
    public ActionResult perform(AdminRequest adminRequest, ActionResponse actionResponse)
    {
        AdminResponseImpl response = (AdminResponseImpl) actionResponse;
        String siteUID = adminRequest.getParameter("cca_siteUID");
        AdminURL url;
        if (adminRequest.getParameter("cca_changeToLogin") != null)
        {
            url = response._createLoginAdminURL();
        }
        else if (adminRequest.getParameter("cca_changeToSiteConsole") != null)
        {
            url = response._createSiteConsoleAdminURL(siteUID);
        }
        else if (adminRequest.getParameter("cca_changeToEndUserWebsite") != null)
        {
            url = response._createEndUserSiteAdminURL(siteUID);
        }
        else if (adminRequest.getParameter("cca_changeToEndUserSystemPage") != null)
        {
            url = response._createEndUserSystemPageAdminURL(adminRequest.getParameter("cca_friendlyID"));
        }
        else
        {
            url = response._createServerConsoleAdminURL();
        }
        return new ActionResult(url);
    }
}
