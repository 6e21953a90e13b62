<%-- The insufficient-authorization and system-error displays (MessagesDisplay): the queued messages. --%>
<%@ taglib uri="/WEB-INF/tlds/admin.tld" prefix="admin" %>
<%@ page import="com.garderen.portal.website.admin.components.vgn_system_component.MessagesDisplay,com.garderen.portal.website.admin.internal.control.AdminRequestImpl,com.garderen.portal.website.admin.internal.control.ControlUtils" %>
<% AdminRequestImpl adminRequest = ControlUtils.getCurrentAdminRequest(request); %>
<h1><%= new MessagesDisplay().getPageTitle(adminRequest).format(adminRequest.getFormattingContext()) %></h1>
<admin:displayMessages/>
