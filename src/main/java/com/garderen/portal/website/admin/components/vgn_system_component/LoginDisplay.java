package com.garderen.portal.website.admin.components.vgn_system_component;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.Display;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The console sign-in (d_login): the logon form for a guest, with the messages that a refused
 * sign-in queued; for a signed-in user, who is signed in and the sign-out link.
 */
public class LoginDisplay extends Display
{
    private static final Formattable TITLE = I18nHelper.getSystemComponentFormattable("login.title", "Sign in to the console", null);

    private static final Formattable SIGNED_IN_TITLE = I18nHelper.getSystemComponentFormattable("login.signed_in_title", "Signed in to the console", null);

    public void render(AdminRequest request, DisplayResponse response) throws ServletException, IOException
    {
        response.include("login.jsp");
    }

    public Formattable getPageTitle(AdminRequest request)
    {
        return request.getAdminContext().getUser().isGuestUser() ? TITLE : SIGNED_IN_TITLE;
    }
}
