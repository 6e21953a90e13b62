<%-- The sign-out (page type LOGOUT): the user's auto-login id is dropped, so that the auto-login
     cookie signs no one in again, the session's HPPContext signs out and the session drops it (its
     valueUnbound clears it) and the clinician's PortalInfo, so that the next sign-in starts from
     new ones, the session's user goes back to the guest, and the browser returns to the sign-in of
     the site. --%>
<%@ page import="com.ixrotia.authentication.AuthenticationException,com.ixrotia.authentication.AuthenticationManager,com.ixrotia.common.website.EntityUtils,com.ixrotia.common.website.RedirectUtils,com.ixrotia.common.website.SessionUtils,com.ixrotia.user.User,com.nortafen.hef.context.HPPContext,com.nortafen.hef.portal.PortalInfo" %>
<%
    User user = SessionUtils.getCurrentUser(session);
    try {
        AuthenticationManager.getDefaultAuthenticationManager().getAutoLoginManager().deleteAutoLogin(
            (String) user.getProperty(User.LOGON_PROPERTY_ID), (String) user.getProperty(User.REALM_PROPERTY_ID));
    } catch (AuthenticationException noAutoLoginID) {
    }
    if (session.getAttribute(HPPContext.SESSION_NAME) != null)
        ((HPPContext) session.getAttribute(HPPContext.SESSION_NAME)).signOut();
    HPPContext.removeHPPContext(session);
    session.removeAttribute(PortalInfo.SESSION_NAME);
    SessionUtils.setCurrentUser(session, EntityUtils.getGuestUser());
    RedirectUtils.printRedirect(out, ((com.garderen.portal.website.enduser.PortalContext) request.getAttribute("portalContext")).getCurrentBasePortalURI() + "?epi-content=LOGIN");
%>
