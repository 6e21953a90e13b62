<%@ page import="com.nortafen.hef.portal.HPPTableModule" %>
<% HPPTableModule view = (HPPTableModule) request.getAttribute("view");
   String targetPage = request.getParameter(HPPTableModule.TARGET_PAGE_PROPERTY_NAME);
   if (targetPage != null && targetPage.trim().length() > 0) view.setTargetPage(targetPage.trim()); %>
<p>Patient names link to the page <%= view.getTargetPage() %>.</p>
<p><a href="<%= view.getViewURL() %>">Back</a></p>
