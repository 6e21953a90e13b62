<%-- The page of a site (bootstrap/portal-pages.car): the style's pre-display actions have prepared
     the healthcare modules' session (PageDisplayAction) and built the requested page
     (PagePortletsAction); the view lays out its dividers and panels, with a window for each portlet
     placed there, rendered through the portlet tags; one whose portlet failed shows its failure. --%>
<%@ page import="java.util.*, com.ixrotia.page.website.*, com.ixrotia.page.website.external.PageBuilder,
    com.garderen.portal.portlet.website.PortletWindowBean, com.garderen.portal.website.enduser.PortalContext" %>
<%@ taglib uri="/WEB-INF/tlds/portlet.tld" prefix="portlet" %>
<% PortalContext portalContext = (PortalContext) request.getAttribute("portalContext");
   PageBean pageBean = (PageBean) request.getAttribute(PageBuilder.PAGE_BEAN);
   Map windows = (Map) request.getAttribute(PageBuilder.PORTLET_WINDOW_BEANS);
   String unit = pageBean != null && pageBean.usesPercentageWidths() ? "%" : ""; %>
<p><a href="<%= portalContext.createDisplayURI("LOGOUT") %>">Sign out</a></p>
<% if (pageBean != null) { %>
<h1><%= pageBean.getPageTitle() %></h1>
<table width="100%"><tr>
<% for (Iterator d = pageBean.getPageDividers().iterator(); d.hasNext();) {
     PageDividerBean divider = (PageDividerBean) d.next(); %>
<td valign="top" width="<%= divider.getDividerWidth() + unit %>">
<%   for (Iterator p = divider.getPanels().iterator(); p.hasNext();) {
       PagePanelBean panel = (PagePanelBean) p.next(); %>
<div class="epi-panel" style="<%= pageBean.isColumnOriented() ? "" : "float: left; " %>width: <%= panel.getPanelWidth() + unit %>">
<%     for (Iterator w = panel.getPortletPlaceholders().iterator(); w.hasNext();) {
         PortletWindowBean window = (PortletWindowBean) windows.get(((PortletPlaceholderBean) w.next()).getPortletUID());
         if (window == null) continue; %>
<div class="epi-portlet"><div class="portlet-title"><%= window.getConfiguredTitle() %>
<% if (window.isViewModeAllowed() && !window.isInViewMode()) { %><a href="<%= window.getViewModeURL() %>">View</a><% } %>
<% if (window.isEditModeAllowed() && !window.isInEditMode()) { %><a href="<%= window.getEditModeURL() %>">Edit</a><% } %>
<% if (window.isHelpModeAllowed() && !window.isInHelpMode()) { %><a href="<%= window.getHelpModeURL() %>">Help</a><% } %>
<% if (window.isMaximizedStateAllowed()) { %><a href="<%= window.getMaximizedStateURL() %>">Maximize</a><% } %></div>
<portlet:renderPortlet portletWindow="<%= window %>">
<portlet:onRenderSuccess><portlet:insertPortletContent/></portlet:onRenderSuccess>
<portlet:onRenderFailure><div class="epi-error">This portlet failed to render (<%= portletRenderException.getName() %>).</div></portlet:onRenderFailure>
</portlet:renderPortlet></div>
<%     } %>
</div>
<%   } %>
</td>
<% } %>
</tr></table>
<% } %>
