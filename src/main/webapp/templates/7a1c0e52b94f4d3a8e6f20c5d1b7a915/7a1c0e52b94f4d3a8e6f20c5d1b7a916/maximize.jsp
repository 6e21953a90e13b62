<%-- A page's portlet in its maximized window (page type MAXIMIZE, bootstrap/portal-pages.car): the style's
     pre-display actions have built the page as the PAGE style does, with the one portlet that the request targets
     (PageDisplayAction, PagePortletsAction); the view shows its window, with its mode links and the way back to
     the page. --%>
<%@ page import="java.util.*, com.ixrotia.page.website.external.PageBuilder,
    com.garderen.portal.portlet.website.PortletWindowBean, com.garderen.portal.website.enduser.PortalContext" %>
<%@ taglib uri="/WEB-INF/tlds/portlet.tld" prefix="portlet" %>
<% PortalContext portalContext = (PortalContext) request.getAttribute("portalContext");
   Map windows = (Map) request.getAttribute(PageBuilder.PORTLET_WINDOW_BEANS); %>
<p><a href="<%= portalContext.getCurrentPageURI("PAGE") %>">Back to the page</a>
<a href="<%= portalContext.createDisplayURI("LOGOUT") %>">Sign out</a></p>
<% for (Iterator w = (windows == null ? Collections.EMPTY_MAP : windows).values().iterator(); w.hasNext();) {
     PortletWindowBean window = (PortletWindowBean) w.next(); %>
<div class="epi-portlet"><div class="portlet-title"><%= window.getConfiguredTitle() %>
<% if (window.isViewModeAllowed() && !window.isInViewMode()) { %><a href="<%= window.getViewModeURL() %>">View</a><% } %>
<% if (window.isEditModeAllowed() && !window.isInEditMode()) { %><a href="<%= window.getEditModeURL() %>">Edit</a><% } %>
<% if (window.isHelpModeAllowed() && !window.isInHelpMode()) { %><a href="<%= window.getHelpModeURL() %>">Help</a><% } %></div>
<portlet:renderPortlet portletWindow="<%= window %>">
<portlet:onRenderSuccess><portlet:insertPortletContent/></portlet:onRenderSuccess>
<portlet:onRenderFailure><div class="epi-error">This portlet failed to render (<%= portletRenderException.getName() %>).</div></portlet:onRenderFailure>
</portlet:renderPortlet></div>
<% } %>
