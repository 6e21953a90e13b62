<%@ page import="com.nortafen.hef.portal.billingcode.BillingCodePreferenceEditView" %>
<% BillingCodePreferenceEditView view = (BillingCodePreferenceEditView) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   String[][] quickLists = {view.selectedPxCodes, view.selectedDxCodes};
   String[] quickNames = {BillingCodePreferenceEditView.QUICK_PX_LIST, BillingCodePreferenceEditView.QUICK_DX_LIST}; %>
<form method="post" action="<%= view.getProcessEditURL() %>">
<table>
<tr><td>Default tab</td><td><%= view.defaultTabString %></td></tr>
<tr><td>Fill in the selected patient</td><td><input type="checkbox" name="<%= BillingCodePreferenceEditView.AUTO_FILL_PATIENT %>" value="Yes" <%= view.fillPatientChecked %>></td></tr>
<tr><td>Date range</td><td><input type="checkbox" name="<%= view.DATE_RANGE_ON %>" value="Yes" <%= view.dateRangeOnChecked %>>
<select name="<%= view.DEFAULT_DATE_TYPE %>" <%= view.dateTypeDisabled %>>
<option <%= view.postDateSelected %>><%= BillingCodePreferenceEditView.POST_DATE %></option>
<option <%= view.serviceDateSelected %>><%= BillingCodePreferenceEditView.SERVICE_DATE %></option></select>
<input type="text" size="3" name="<%= BillingCodePreferenceEditView.DATE_RANGE_DAYS %>" value="<%= view.dateRangeDays %>" <%= view.dateRangeDaysDisabled %>> days</td></tr>
<tr><td>Note lines and width</td><td><input type="text" size="3" name="<%= BillingCodePreferenceEditView.NOTE_LINE_NUMBER %>" value="<%= view.noteLine %>">
<input type="text" size="3" name="<%= BillingCodePreferenceEditView.NOTE_CHARACTER_WIDTH %>" value="<%= view.noteCharWidth %>"></td></tr>
<tr><td>Default procedure code</td><td><input type="text" name="<%= BillingCodePreferenceEditView.DEFAULT_PROCEDURE_CODE %>" value="<%= view.defaultPxCode %>"></td></tr>
<tr><td>Default diagnosis code</td><td><input type="text" name="<%= BillingCodePreferenceEditView.DEFAULT_DIAGNOSIS_CODE %>" value="<%= view.defaultDxCode %>"></td></tr>
<% for (int q = 0; q < quickLists.length; q++) { %>
<tr><td><%= quickNames[q] %></td><td><select multiple name="<%= quickNames[q] %>"><% for (int i = 0; quickLists[q] != null && i < quickLists[q].length; i++) { %>
<option selected><%= quickLists[q][i] %></option><% } %></select></td></tr><% } %>
</table>
<input type="submit" value="Save">
<button type="submit" name="Reset" value="YES">Reset</button>
</form>
