<%@ page import="com.nortafen.hef.portal.reasonforaccess.ReasonForAccessModule" %>
<% ReasonForAccessModule view = (ReasonForAccessModule) request.getAttribute("view");
   String[] codes = view.getReasonCodes(), texts = view.getReasonDescriptions(); %>
<table><tr><th>Code</th><th>Reason for record access</th></tr>
<% for (int i = 0; codes != null && i < codes.length; i++) { %><tr><td><%= codes[i] %></td><td><%= texts[i] %></td></tr><% } %>
</table>
<% if (view.isAuthorized("can_edit_details")) { %><a href="<%= view.getAdminURL() %>">Ask for a reason for record access</a><% } %>
