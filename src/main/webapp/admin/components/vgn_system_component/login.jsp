<%-- The console sign-in (LoginDisplay): the logon form for a guest, who is signed in otherwise. --%>
<%@ taglib uri="/WEB-INF/tlds/admin.tld" prefix="admin" %>
<%@ page import="com.ixrotia.i18n.format.FormattingContext,com.ixrotia.user.User,com.garderen.portal.website.admin.components.vgn_system_component.LoginDisplay,com.garderen.portal.website.admin.external.utils.I18nHelper,com.garderen.portal.website.admin.internal.control.AdminRequestImpl,com.garderen.portal.website.admin.internal.control.AdminResponseImpl,com.garderen.portal.website.admin.internal.control.ControlUtils" %>
<%
    AdminRequestImpl adminRequest = ControlUtils.getCurrentAdminRequest(request);
    AdminResponseImpl adminResponse = ControlUtils.getCurrentAdminResponse(request);
    FormattingContext fc = adminRequest.getFormattingContext();
    User user = adminRequest.getAdminContext().getUser();
%>
<h1><%= new LoginDisplay().getPageTitle(adminRequest).format(fc) %></h1>
<admin:displayMessages/>
<% if (user.isGuestUser()) { %>
<form method="post" action="<%= adminResponse.createActionAdminURL("vgn_system_component", "a_login", null) %>">
  <p><%= I18nHelper.getSystemComponentFormattable("login.logon", "Logon", null).format(fc) %> <input type="text" name="logon"/></p>
  <p><%= I18nHelper.getSystemComponentFormattable("login.password", "Password", null).format(fc) %> <input type="password" name="password"/></p>
  <p><input type="submit" value="<%= I18nHelper.getSystemComponentFormattable("login.submit", "Sign in", null).format(fc) %>"/></p>
</form>
<% } else { %>
<p><%= I18nHelper.getSystemComponentFormattable("login.signed_in", "Signed in as {0}", new Object[] {user.getDisplayName()}).format(fc) %></p>
<p><a href="<%= adminResponse.createLogoutAdminURL() %>"><%= I18nHelper.getSystemComponentFormattable("logout.link", "Sign out", null).format(fc) %></a></p>
<% } %>
