<%-- Signs the logon in through the default realm and makes the user the session's user, then
     sends the user to the site signed in to; the first admin account (config/elxo.dat) is set up
     by that sign-in. The session's HPPContext (made as PageDisplayAction makes it) is signed in
     with the user's logon, role and display name, or told of the refused sign-in. --%>
<%@ page import="com.ixrotia.authentication.AuthenticationException,com.ixrotia.authentication.AuthenticationManager,com.ixrotia.authentication.Realm,com.ixrotia.common.website.EntityUtils,com.ixrotia.common.website.RedirectUtils,com.ixrotia.common.website.SessionUtils,com.ixrotia.user.User,com.nortafen.hef.context.HPPContext" %>
<%
    String logon = request.getParameter("logon");
    String password = request.getParameter("password");
    AuthenticationManager manager = AuthenticationManager.getDefaultAuthenticationManager();
    Realm realm = manager.getDefaultRealm();
    HPPContext hppContext = (HPPContext) session.getAttribute(HPPContext.SESSION_NAME);
    if (hppContext == null) {
        hppContext = new HPPContext();
        hppContext.setHPPContext(session);
    }
    try {
        manager.authenticate(logon, password, realm);
        User user = EntityUtils.getUserByLogonAndRealmID(logon, realm.getID());
        if (user == null)
            throw new AuthenticationException("No user profile for " + logon);
        SessionUtils.setCurrentUser(session, user);
        hppContext.signIn(logon, (String) user.getProperty("role"), user.getDisplayName(), request);
        RedirectUtils.printRedirect(out, ((com.garderen.portal.website.enduser.PortalContext) request.getAttribute("portalContext")).getCurrentBasePortalURI());
    } catch (AuthenticationException e) {
        hppContext.signInFailed(logon, request);
        request.setAttribute("epi_login_error", "The logon or password is wrong.");
%><jsp:include page="login.jsp"/><%
    }
%>
