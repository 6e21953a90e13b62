<%@ page import="com.nortafen.hef.portal.ssotoolbar.SsoToolbarModule" %>
<% SsoToolbarModule view = (SsoToolbarModule) request.getAttribute("view"); %>
<%= view.formatToolbar(view.getAppList()) %>
