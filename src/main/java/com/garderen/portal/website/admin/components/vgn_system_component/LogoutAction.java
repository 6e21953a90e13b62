package com.garderen.portal.website.admin.components.vgn_system_component;

import com.garderen.portal.website.admin.external.action.Action;
import com.garderen.portal.website.admin.external.action.ActionResult;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.internal.control.AdminResponseImpl;

/**
 * The console sign-out (a_logout): ends the session, with its user and console context, and
 * leads to the console sign-in.
 */
public class LogoutAction extends Action
{
    public ActionResult perform(AdminRequest adminRequest, ActionResponse actionResponse)
    {
        adminRequest.getSession().invalidate();
        return new ActionResult(((AdminResponseImpl) actionResponse)._createLoginAdminURL());
    }
}
