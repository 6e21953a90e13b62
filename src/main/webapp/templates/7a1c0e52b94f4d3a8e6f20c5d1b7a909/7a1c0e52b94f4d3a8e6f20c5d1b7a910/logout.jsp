<%-- The sign-out (page type LOGOUT): the user's auto-login id is dropped, so that the auto-login
     cookie signs no one in again, the session's HPPContext signs out, the session's user goes back
     to the guest, and the browser returns to the sign-in of the site. --%>
<%@ page import="com.ixrotia.authentication.AuthenticationException,com.ixrotia.authentication.AuthenticationManager,com.ixrotia.common.website.EntityUtils,com.ixrotia.common.website.RedirectUtils,com.ixrotia.common.website.SessionUtils,com.ixrotia.user.User,com.nortafen.hef.context.HPPContext" %>
<%
    User user = SessionUtils.getCurrentUser(session);
    try {
        AuthenticationManager.getDefaultAuthenticationManager().getAutoLoginManager().deleteAutoLogin(
            (String) user.getProperty(User.LOGON_PROPERTY_ID), (String) user.getProperty(User.REALM_PROPERTY_ID));
    } catch (AuthenticationException noAutoLoginID) {
    }
    if (session.getAttribute(HPPContext.SESSION_NAME) != null)
        ((HPPContext) session.getAttribute(HPPContext.SESSION_NAME)).signOut();
    SessionUtils.setCurrentUser(session, EntityUtils.getGuestUser());
    RedirectUtils.printRedirect(out, ((com.garderen.portal.website.enduser.PortalContext) request.getAttribute("portalContext")).getCurrentBasePortalURI() + "?epi-content=LOGIN");
%>
