<%@ page import="com.nortafen.hef.portal.reasonforaccess.ReasonForAccessModule" %>
<% ReasonForAccessModule view = (ReasonForAccessModule) request.getAttribute("view");
   String[] texts = view.getReasonDescriptions(), consults = view.getConsultReasonsArray();
   int count = texts == null ? 0 : texts.length; %>
<form method="post" action="<%= view.getEditURL() %>">
<table><tr><th>Reason for record access</th><th>Consultation</th></tr>
<% for (int i = 0; i <= count; i++) { %><tr><td><input type="text" name="reasonText<%= i + 1 %>" value="<%= i < count ? texts[i] : "" %>"></td>
<td><input type="checkbox" name="reasonDesc<%= i + 1 %>" value="Y" <%= i < count ? consults[i] : "" %>></td></tr>
<% } %></table>
<input type="submit" name="<%= ReasonForAccessModule.SAVE_ELEMENT_NAME %>" value="Save">
<input type="submit" name="<%= ReasonForAccessModule.UPDATE_ELEMENT_NAME %>" value="Update">
<input type="submit" name="<%= ReasonForAccessModule.CANCEL_ELEMENT_NAME %>" value="Cancel">
</form>
