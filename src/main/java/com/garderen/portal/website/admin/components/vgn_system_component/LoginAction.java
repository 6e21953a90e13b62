/*
 * Authenticates the posted logon and password against the default realm, then looks up the user
 * profile for that logon in the same realm before storing it in the session. Missing parameters
 * are read as empty strings, so they reach the authentication manager instead of failing earlier.
 * A refused authentication and a missing profile end in the same catch, which queues one error
 * message and returns the sign-in URL. On success the user goes to the server console or to the
 * console of the current authorization context.
 */
package com.garderen.portal.website.admin.components.vgn_system_component;

import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.user.User;
import com.garderen.portal.website.admin.external.action.Action;
import com.garderen.portal.website.admin.external.action.ActionResult;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.external.message.UserErrorMessage;
import com.garderen.portal.website.admin.external.utils.I18nHelper;
import com.garderen.portal.website.admin.internal.control.AdminResponseImpl;

/**
 * The console sign-in (a_login): signs the form's logon and password in through the default
 * realm, as the site's sign-in does, and makes the user the session's user; then the console of
 * the request's context follows. A refused sign-in goes back to the sign-in display with a message.
 */
public class LoginAction extends Action
{
    /**
     * One array built for the class and handed to every UserErrorMessage for a refused sign-in.
     */
    private static final Formattable[] REFUSED_MESSAGE = {
        I18nHelper.getSystemComponentFormattable("login.refused_1", "Sign-in refused", null),
        I18nHelper.getSystemComponentFormattable("login.refused_2", "The logon or password is wrong.", null) };

    public ActionResult perform(AdminRequest adminRequest, ActionResponse actionResponse)
    {
        AdminResponseImpl response = (AdminResponseImpl) actionResponse;
        String logon = adminRequest.getParameter("logon", "");
        AuthenticationManager manager = AuthenticationManager.getDefaultAuthenticationManager();
        Realm realm = manager.getDefaultRealm();
        try
        {
            manager.authenticate(logon, adminRequest.getParameter("password", ""), realm);
            // Authentication alone yields no User, so the profile is looked up by logon and the
            // realm's ID; a logon that authenticates but has no profile still fails.
            User user = EntityUtils.getUserByLogonAndRealmID(logon, realm.getID());
            if (user == null)
            {
                // Thrown into the catch below, so a missing profile is reported exactly like a
                // wrong password and the session user stays unset.
                throw new AuthenticationException("No user profile for " + logon);
            }
            SessionUtils.setCurrentUser(adminRequest.getSession(), user);
        }
        catch (AuthenticationException e)
        {
            adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(REFUSED_MESSAGE));
            // Returns before the console is read, so a refused user never gets a console URL.
            return new ActionResult(response._createLoginAdminURL(), false, null);
        }
        // The console comes from this request's admin context, so a sign-in from a site's console
        // returns to that site, named by the authorization context's UID.
        Console console = adminRequest.getAdminContext().getConsole();
        return new ActionResult(console.isServerConsole() ? response._createServerConsoleAdminURL()
            : response._createSiteConsoleAdminURL(console.getAuthorizationContext().getUID()));
    }
}
