<%-- The bean portlet's edit page, in its plainest form: the portlet sets its helper in the request attribute "view". --%>
<%@ page contentType="text/html" %>
<% com.nortafen.hef.portlet.PortalModuleHelper view = (com.nortafen.hef.portlet.PortalModuleHelper) request.getAttribute("view"); %>
<div class="portlet-section-header"><%= view == null ? "" : view.getTitle() %></div>
<form method="post" action="<%= view.getProcessEditURL() %>"><input type="submit" value="Done"></form>
