/*
 * Runs the start-of-request steps of a portal page: framework pre-initialisation, resolving the
 * session user, and checks for system readiness and entitlements. When the session has no
 * SessionInfo, initSession builds one by trying single sign-on, then the rotating "ixrotia"
 * autologin cookie, then the guest account, and stores it under "ixrotia_session_info". On later
 * requests it re-checks SSO, so a guest can be upgraded or a changed SSO identity can replace the
 * stored user. Session attributes carry state between requests, notably the "epi:single-sign-on"
 * flag that getUserFromSSO sets and initSession reads, and the max-sessions flag that
 * validateEntitlements reads through isNumberOfUsersExceeded.
 */
package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.authentication.autologin.AutoLoginManager;
import com.ixrotia.authentication.autologin.AutoLoginResponse;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.entity.Entity;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Static helpers run at the start of a portal page request. They prepare the framework, build or
 * refresh the SessionInfo stored under "ixrotia_session_info", handle the autologin cookie, and
 * check system startup and entitlements.
 */
public class InitUtils {

    // Cached class object used to initialize the logger
    static Class initUtilsClass;

    /**
     * Static fields are initialised in textual order, so initUtilsClass is still null here; the
     * class is loaded by name and cached in that field, and a missing class surfaces as
     * NoClassDefFoundError from classForName.
     */
    private static final LogWrapper LOG = new LogWrapper(initUtilsClass == null ? (initUtilsClass = classForName("com.ixrotia.common.website.InitUtils")): initUtilsClass, "com.ixrotia.common.website");


	public static void initFramework (PageContext pageContext)
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// Load up the Framework
		PortalServicesComponent psc = PortalServicesComponent.getInstance();
		psc.preInit (request);
	}


	public static void initSession (PageContext pageContext)
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // The portal context must exist
		PortalContext portalContext = (PortalContext) request.getAttribute("portalContext");
        // The "portalContext" request attribute must already be set, or this line throws
        // NullPointerException. The request and response are taken from the portal context's
        // wrappers, not from pageContext.
        initSession(portalContext.getPortalRequest().getRequest(), portalContext.getPortalResponse().getResponse());
    }

	public static void initSession (HttpServletRequest request, HttpServletResponse response)
	{
        AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager ();
		HttpSession session = request.getSession ();

	    if (LOG.willLogAtLevel(LogWrapper.DEBUG))
	       LOG.debug("InitUtils.initSession: retrieved session from request: sessionid = [" +
	        session.getId() + "].");

        // Get the session info from the session
		SessionInfo sessionInfo = (SessionInfo) session.getAttribute ("ixrotia_session_info");
        // A SessionInfo is built only when the session has none; once one exists, the else branch
        // only re-validates the stored user against SSO.
        if (sessionInfo == null) {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.debug("InitUtils.initSession: retrieved NULL SessionInfo from session.");
			}
            Entity user = null ;
            // 0 = unknown, 1 = SSO, 2 = autologin
            int userType = 0 ;
            String pathInfo = request.getPathInfo();
            // Now we check the sso
            user = getUserFromSSO(request, session);
            // The flag is read after getUserFromSSO, which sets it whenever an SSO username is
            // present. An SSO session with no matching profile therefore skips autologin and ends
            // as guest. The flag may also remain from an earlier request in the same session.
            if ("TRUE".equals(session.getAttribute("epi:single-sign-on"))) {
                if (user != null) {
                    userType = 1 ;
                }
            }
            else if (pathInfo == null || pathInfo.indexOf("LOGOUT") == -1) {
                // Now we check the autologin
                user = getAutoLoginUser(request, response);
                if (user != null) {
                    userType = 2 ;
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        LOG.debug(new StringBuffer(128).append("InitUtils.initSession: user[").
                        append(ObjectUtils.getTitle(user)).append("] is found from AutoLogin.").toString());
                    }
                }
                else {
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        LOG.debug(new StringBuffer(64).append("InitUtils.initSession: no user is found from AutoLogin.").toString());
                    }
                }
            }
            // Falls back to the guest account; only users found by SSO or autologin are recorded
            // by the user monitor.
            if (user == null) {
                user = EntityUtils.getGuestUser();
            } else {
				// Logs the authenticated user as a visitor.
				MetricsManager.getInstance().getUserMonitor().record (user);
            }

			// If even the guest account cannot be loaded, nothing is stored, so the next request
			// repeats the whole lookup.
			if (user == null) {
                if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                    LOG.info(new StringBuffer(80).append(
                    "InitUtils.initSession: No auth user, can't create guest user.").toString());
				}
			} else {

                sessionInfo = new SessionInfo(UserManager.getInstance().castToUser(user));
                // Only userType 2 (autologin) sets siteChanged. SSO (1) leaves it unset, and so
                // does guest (0), which includes an SSO-flagged session with no profile found.
                if (userType == 2) {
                	sessionInfo.siteChanged = true;
                }
				session.setAttribute ("ixrotia_session_info", sessionInfo);
			}
        }
        else {
         	// We will check the current session user matches the external user

    	   if (LOG.willLogAtLevel(LogWrapper.DEBUG))
                LOG.debug("InitUtils.initSession: retrieved SessionInfo from session: SessionInfo = [" +
                    sessionInfo.toString() + "]");
			User user = sessionInfo.getUser();
			if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				if (user == null) {
					LOG.debug("InitUtils.initSession: retrieved NULL user from sessioninfo.");
			} else {
                    LOG.debug("InitUtils.initSession: retrieved user from sessioninfo: userUID = [" +
                        user.getUID() + "].");
				}
			}

			if (user != null) {
				// A guest session is retried against SSO on every request, so a user who signs on
				// to SSO later is upgraded within the same session.
				if (user.isGuestUser()){
                    Entity ssoUser = getUserFromSSO(request, session);
                    if (ssoUser != null) {
                        // We have found a sso user now.
                        // Logs the authenticated user as a visitor.
                        MetricsManager.getInstance().getUserMonitor().record (ssoUser);
                        sessionInfo.setUser(UserManager.getInstance().castToUser(ssoUser));
                        session.setAttribute ("ixrotia_session_info", sessionInfo);
                    }
                }
                else {

                    // For a signed-in user whose domain is an SSO realm, the stored logon is
                    // compared with this request's SSO username. For example, a stored logon "a"
                    // with a request username "b" swaps in the profile for "b" in that realm, and
                    // the same SessionInfo is bound again.
                    String userDomainID = (String)user.getProperty("domain");
                    Realm realm = authMgr.getRealmByID(userDomainID);
                    if (realm != null && realm.isSSO()) {
                        String ssoUsername = authMgr.getSSOUsername(request, realm);
                        String logon = (String)user.getProperty("logon");
                        if (!logon.equals(ssoUsername)) {
                           user = EntityUtils.getUserByLogonAndRealmID(ssoUsername, realm.getID());
                           if (user == null) {
	                                   // Fall back to the guest account and remember the SSO realm and logon in the session
	                                   user = EntityUtils.getGuestUser();
	                                   session.setAttribute("epi:remember-realm", realm.getID());
	                                   session.setAttribute("epi:remember-logon", ssoUsername);
                           	}
                           sessionInfo.setUser(user);
                           session.setAttribute ("ixrotia_session_info", sessionInfo);
                        }
                    }
                }
			}
		}
	}


    /**
     * Get the user in the request
     */
    public static Entity getUserFromRequest(PageContext pageContext) {
        // Unlike getUserFromSSO, this neither sets the "epi:single-sign-on" flag nor touches
        // SessionInfo. With an SSO realm and a non-empty SSO username, only SSO is tried, and a
        // missing profile returns null. Otherwise the autologin cookie is tried, which may rotate
        // and rewrite that cookie.
        Entity user = null ;
        AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager ();
        Realm ssoRealm = authMgr.getSSORealm();
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String ssoUsername = null ;
        if (ssoRealm != null) {
            ssoUsername = authMgr.getSSOUsername(request, ssoRealm);
        }
        if ((ssoRealm != null) && (!StringUtils.isEmpty(ssoUsername))) {
        	 HttpSession session = pageContext.getSession();
             user = RealmUtils.getSSOUser (request, session, ssoRealm);
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug(new StringBuffer(128).append("InitUtils.getUserFromRequest: ").
                append((user==null) ? "no user" : (new StringBuffer().append("user[").append(ObjectUtils.getTitle(user)).append("]").toString())).
                append(" found from SSO.").toString());
            }
        }
        else {
            user = getAutoLoginUser(request, (HttpServletResponse) pageContext.getResponse());
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug(new StringBuffer(128).append("InitUtils.getUserFromRequest: ").
                append((user==null) ? "no user" : (new StringBuffer().append("user[").append(ObjectUtils.getTitle(user)).append("]").toString())).
                append(" found from AutoLogin.").toString());
            }
        }
        return user ;
    }

    /**
     * Returns null when there is no SSO realm or the request has no SSO username. A non-empty
     * username sets the "epi:single-sign-on" session flag before the profile lookup, so the flag
     * is set even when no user is found.
     */
    private static Entity getUserFromSSO (HttpServletRequest request, HttpSession session) {
        Entity user = null ;
        AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager ();
        Realm ssoRealm = authMgr.getSSORealm();
        String ssoUsername = null ;
        if (ssoRealm != null) {
           ssoUsername = authMgr.getSSOUsername(request, ssoRealm);
            if (!StringUtils.isEmpty(ssoUsername)) {
            	session.setAttribute("epi:single-sign-on", "TRUE");
                user = RealmUtils.getSSOUser (request, session, ssoRealm);
				if (user != null) {
					if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					    LOG.debug(new StringBuffer(128).append("InitUtils.initSession: user[").
					        append(ObjectUtils.getTitle(user)).append("] is found from SSO.").toString());
					}
				}
                else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug(new StringBuffer(64).append("InitUtils.initSession: no user is found from SSO.").toString());
                }
			}
		}
        return user ;
    }

    private static Entity getAutoLoginUser(HttpServletRequest request, HttpServletResponse response) {
        // Returns null when autologin is disabled, the "ixrotia" cookie is absent,
        // authentication fails, or no profile matches the returned logon and realm.
        Entity user = null ;
        AuthenticationManager defaultAuthMgr = AuthenticationManager.getDefaultAuthenticationManager();
        // Check the cookie for an autologin user
        AutoLoginManager autoLoginMgr = defaultAuthMgr.getAutoLoginManager ();
        if (autoLoginMgr.isEnabled()) {
            Cookie epiCookie = CookieUtils.getCookie (request, "ixrotia");
            if (epiCookie != null) {

                // The autologinid is the value of the cookie
                String autologinid = epiCookie.getValue ();

				try {
					// A successful call yields the logon, the realm ID and a replacement autologin
					// ID. An AuthenticationException goes to the catch below, which expires the
					// cookie and returns null.
					AutoLoginResponse autoresponse = autoLoginMgr.autoLoginAuthenticate (autologinid);

					// We should automatically be logged in with the value in the AutoLoginResponse
					String logon = autoresponse.getLogin ();
					String realmid = autoresponse.getRealmID ();

					// In the response is a replacement autologinid which also must be saved
					// on the cookie
					String newAutologinid = autoresponse.getAutoLoginID ();
					CookieUtils.setCookie (request, response, "ixrotia", newAutologinid);

                    epiCookie.setValue(newAutologinid);
                    // Setup the expiration and write out the cookie header
                    int expiration = autoLoginMgr.getExpirationInterval () * 60 * 60;
                    if (expiration < 0) {
                        // Default to one year
                        expiration = 3600 * 24 * 365;
                    }
                    epiCookie.setMaxAge (expiration);
                    // The cookie is scoped to the portal HTTP root and added before the profile
                    // lookup, so the rotated ID reaches the browser even when no profile matches
                    // the logon and realm.
                    epiCookie.setPath (PortalServicesComponent._getPortalHttpRoot());
                    response.addCookie (epiCookie);

                    user = EntityUtils.getUserByLogonAndRealmID(logon, realmid);
                    if (user == null && LOG.willLogAtLevel(LogWrapper.INFO)) {
                        LOG.info(new StringBuffer(80).append("InitUtils.getAutoLoginUser: user[").
                            append(logon).append("] profile is not found").toString());
                    }
                } catch (AuthenticationException ae) {
                    LOG.debug ("InitUtils.getAutoLoginUser: auto login fail");
                    // Bad autologinid
                    CookieUtils.expireCookie (request, response, "ixrotia");
                    user = null ;
                }
			}
        }
        return user ;
    }


	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, so this can be called
	 * from the static LOG initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    public static boolean isNumberOfUsersExceeded(PageContext pageContext) {
        return isNumberOfUsersExceeded(EndUserUtils.getPortalContext(pageContext));
    }

    public static boolean isNumberOfUsersExceeded(PortalContext portalContext) {
        boolean result = false;
        HttpSession session = portalContext.getPortalRequest().getSession();
        // Only the presence of the attribute matters; any non-null value, whatever it holds,
        // counts as exceeded.
        Object numberOfUsersExceeded = session.getAttribute("com:epi:entitlement:max_allowed_sessions_exceeded");
        if (numberOfUsersExceeded != null) {
            result = true;
        }
        return result;
    }

    /**
     * Waits for the SystemManager to initialize. On failure, redirects to the
     * error page and returns false.
     * 
     * @param pageContext
     * @return boolean
     */
    public static boolean verifySystemStartup(PageContext pageContext) {
        boolean result = false;
        try {
            // Blocks until SystemManager finishes initialising. Any exception leads to a redirect
            // to the startup error page and a false result, and the result is also false when that
            // redirect fails with IOException.
            SystemManager.getSystemManager().waitForInitialization();
            result = true;
        } catch (Exception e) {
            try {
                EndUserUtils.errorRedirect(pageContext, ErrorMessage.SYSTEM_STARTUP_ERROR,
                    e.toString());
            } catch(IOException ioe) {
                LOG.error("[common.website.InitUtils].verifySystemStartup: System Startup detected, but redirect failed.", ioe);
            }
        }
        return result;
    }

    public static boolean validateEntitlements(PageContext pageContext) {
        return validateEntitlements(EndUserUtils.getPortalContext(pageContext));
    }
	public static boolean validateEntitlements(PortalContext portalContext) {
        boolean result = true;
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
	    HttpSession session = request.getSession();
	    HttpServletResponse response = portalContext.getPortalResponse().getResponse();
        SessionInfo sessionInfo =
            (SessionInfo) session.getAttribute("ixrotia_session_info");
	    if (sessionInfo != null) {
	        String pageContent = request.getParameter("epi-content");
	        // Two cases skip the checks and return true: a session with no SessionInfo, and an
	        // "epi-content" parameter of SITE_PICKER or LOGIN.
	        if (pageContent == null || !(pageContent.equals("SITE_PICKER") ||
	            pageContent.equals("LOGIN"))) {
				try {
	                // The user limit is checked only when the license is valid, so an expired
	                // license logs a single warning before the redirect.
	                if (!EntitlementManager.getInstance().isLicenseValid()) {
	                    LOG.warning("InitUtils.validateEntitlments: The license for this system has expired.");
	                    result = false;
	                } else if (isNumberOfUsersExceeded(portalContext)) {
	                    LOG.warning("InitUtils.validateEntitlments: The maximum number of concurrent users has been reached on this system.");
	                    result = false;
                    }
	                if (!result) {
	                    // On failure, a script is written into the response that sends the
	                    // top-level window, not just the current frame, to system_unavailable.jsp
	                    // under the portal HTTP root, and false is returned.
	                    PrintWriter writer = response.getWriter();
	                    // Send the browser to the system unavailable page
	                    StringBuffer scriptBuffer = new StringBuffer(500);
	                    scriptBuffer.append("\n<script language=\"JavaScript\">");
	                    scriptBuffer.append("top.location.href=\""+
	                        PortalServicesComponent._getPortalHttpRoot());
	                    scriptBuffer.append("/system_unavailable.jsp\"");
	                    scriptBuffer.append("</script>\n");
	                    writer.println(scriptBuffer.toString());
	                    return result;
	                }
				} catch (IOException ioe) {
	                // If the writer cannot be obtained or written to, the error is logged and
	                // result stays false, so callers still see the failure.
	                LOG.error("[common.website] InitUtils.validateEntitlement: Unable to do output redirect javascript; doing printRedirect as a backup.", ioe);
				}
	        }
	    }
		return result;
	}
}
