/*
 * Gates each admin request by the resource it names, built as component ID, a colon, then the
 * display ID or, failing that, the action ID. Resources in the unprotected list pass straight
 * through. Otherwise a missing or guest user is redirected to the login URL and the chain stops. A
 * logged-in user without the console permission gets an error message queued and the URL rewritten
 * to the insufficient-authorization display before the chain continues.
 */
package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.user.User;
import com.garderen.portal.util.ArrayUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.external.message.UserErrorMessage;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsoleAuthorizationFilter extends AbstractHttpFilter
{
	/**
	 * resources which require no authorization to access
	 */
	protected static final String[] UNPROTECTED_RESOURCES = { 
		// the resource for the "insufficient authorization error" display
		"vgn_system_component:d_insufficient_authorization_error",
		"vgn_system_component:d_login",
		"vgn_system_component:a_login",
		"vgn_system_component:a_change_console"
		};

	protected void httpDoFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		final AdminRequest adminRequest = ControlUtils.getCurrentAdminRequest(request);
		final AdminURLImpl adminURL = ControlUtils.getCurrentAdminURL(request);
		final AdminContextImpl adminCtx = ControlUtils.getAdminContext(request);
		User user = adminCtx.getUser();
		
		
		// The display ID wins over the action ID. For example, component "vgn_system_component"
		// with no display ID and action "a_login" yields "vgn_system_component:a_login", which is
		// in the unprotected list, so no check runs.
		final String requestedResource = (new StringBuffer()).append(adminURL.getComponentID()).append(":").append(adminURL.getDisplayID() == null ? adminURL.getActionID() : adminURL.getDisplayID()).toString();
		final boolean skipAuthorizationCheck = ArrayUtils.contains(UNPROTECTED_RESOURCES, requestedResource);
		if (!skipAuthorizationCheck)
		{
			// Returning after the redirect means the rest of the chain never runs for anonymous or
			// guest visitors to protected resources.
			if ((user == null) || user.isGuestUser())
			{
				doRedirect(response, ControlUtils.getCurrentAdminResponse(request)._createLoginAdminURL().toString());
				return;
			}

			Console console = adminCtx.getConsole();
			
			// Server consoles are checked against the system permissionable with
			// "can_access_system_console". Site consoles are checked against their site with
			// "can_access_site_console". Both checks use the system context.
			Permissionable permissionable = (console.isServerConsole())
												? AuthorizationDictionary.SYSTEM_PERMISSIONABLE
												: (Permissionable) console.getSiteForConsole();
			String permissionID = (console.isServerConsole()) 
												? "can_access_system_console" 
												: "can_access_site_console";
	
			if (!AuthorizationUtils.isAuthorized(permissionable, (Principal)user, AuthorizationDictionary.SYSTEM_CONTEXT, permissionID))
			{
				Formattable[] text = { I18nHelper.getComponentFormattable("vgn_system_component", "console_authorization_filter.insufficient_authorization_1", "Insufficient authorization", null),
						I18nHelper.getComponentFormattable("vgn_system_component", "console_authorization_filter.insufficient_authorization_2", "You do not have sufficient authorization to reach the console you requested.", null) };
	
				adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(text));
	
				// Note: we will set up adminURL to forward to the "insufficient authorization error" resource;
				// the flg_procfrmrq param is not added.
				adminURL.clear();
				adminURL.setComponentID("vgn_system_component");
				adminURL.setDisplayID("d_insufficient_authorization_error");
			}
		}
		// Reached when the check was skipped, when it passed, or after the URL was rewritten to
		// the error display.
		chain.doFilter(request, response);
	}

	protected String getFilterTokenID()
	{
        // The fully qualified class name, which also prefixes the token value below.
        return getClass().getName();
	}

	protected Object getFilterToken()
	{
        return (new StringBuffer()).append(getFilterTokenID()).append(" applied").toString();
	}
}
