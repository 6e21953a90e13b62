<%-- The sign-out (page type LOGOUT): a signed-in user's auto-login id is dropped, so that the auto-login
     cookie signs no one in again, the session's HPPContext signs out, and the session ends, as the
     console's sign-out ends it: with it go the user, the HPPContext (its valueUnbound clears it),
     the clinician's PortalInfo and what the portlets kept of his pages, so that the next user
     starts in a new session of the guest; the browser returns to the sign-in of the site. --%>
<%@ page import="com.ixrotia.authentication.AuthenticationException,com.ixrotia.authentication.AuthenticationManager,com.ixrotia.common.website.RedirectUtils,com.ixrotia.common.website.SessionUtils,com.ixrotia.user.User,com.nortafen.hef.context.HPPContext" %>
<%
    User user = SessionUtils.getCurrentUser(session);
    if (!user.isGuestUser()) try {
        AuthenticationManager.getDefaultAuthenticationManager().getAutoLoginManager().deleteAutoLogin(
            (String) user.getProperty(User.LOGON_PROPERTY_ID), (String) user.getProperty(User.REALM_PROPERTY_ID));
    } catch (AuthenticationException noAutoLoginID) {
    }
    if (session.getAttribute(HPPContext.SESSION_NAME) != null)
        ((HPPContext) session.getAttribute(HPPContext.SESSION_NAME)).signOut();
    session.invalidate();
    RedirectUtils.printRedirect(out, ((com.garderen.portal.website.enduser.PortalContext) request.getAttribute("portalContext")).getCurrentBasePortalURI() + "?epi-content=LOGIN");
%>
