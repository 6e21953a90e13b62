<%@ page import="com.nortafen.hef.portal.billingcode.BillingCodePreferenceProcessEdit" %>
<% BillingCodePreferenceProcessEdit view = (BillingCodePreferenceProcessEdit) request.getAttribute("view"); %>
<p><%= view.getException() != null ? view.getException().getMessage() : "The preferences are saved." %></p>
<p><a href="<%= view.getViewURL() %>">Back</a></p>
