<%-- The page of a site (bootstrap/portal-pages.car): the title of the selected menu item. Its
     pre-display action, PageDisplayAction, has prepared the healthcare modules' session. --%>
<%@ page import="com.ixrotia.common.website.MenuItemUtils, com.garderen.portal.website.enduser.PortalContext" %>
<h1><%= MenuItemUtils.getSelectedMenuItemNode((PortalContext) request.getAttribute("portalContext")).getTitle() %></h1>
