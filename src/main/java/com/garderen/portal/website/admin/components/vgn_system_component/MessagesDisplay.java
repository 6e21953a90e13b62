package com.garderen.portal.website.admin.components.vgn_system_component;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.Display;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * The insufficient-authorization and system-error displays (d_insufficient_authorization_error,
 * d_system_error): the messages queued for the request, under the first line of the
 * corresponding SystemComponentConstants message as the title.
 */
public class MessagesDisplay extends Display
{
    public void render(AdminRequest request, DisplayResponse response) throws ServletException, IOException
    {
        response.include("messages.jsp");
    }

    public Formattable getPageTitle(AdminRequest request)
    {
        return "d_system_error".equals(request.getDisplayID()) ? SystemComponentConstants.SYSTEM_ERROR_MESSAGE[0]
            : SystemComponentConstants.INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE[0];
    }
}
