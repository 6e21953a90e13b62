<%-- The create tab: BillingNotesCreateView saves, adds or deletes what the last action asked for and lists the post date's patients and the selected patient's charges. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.billingnotes.*" %>
<% BillingNotesViewHelper view = (BillingNotesViewHelper) request.getAttribute("view");
   BillingNotesCreateView create = new BillingNotesCreateView(view);
   create.initializeCreate(); %>
<%@ include file="tabs.jspf" %>
<script type="text/javascript">
function <%= ns %>_mode(mode, key) {
  var fields = {"<%= ns %>MODE": mode};
  if (key != null) {
    var parts = key.split(":");
    fields["<%= view.SELECTED_USER %>"] = parts[0];
    fields["<%= view.PATIENT_ID %>"] = parts[1] == "null" ? "" : parts[1];
    fields["<%= view.ENCOUNTER_ID %>"] = parts[2];
    fields["<%= view.NOTES_POST_DATE %>"] = parts[3];
    if (parts.length > 4) fields["<%= view.FACILITY %>"] = parts[4] == "null" ? "" : parts[4];
  }
  <%= ns %>_submit(fields);
}
function <%= ns %>_selectPatient(key) { <%= ns %>_mode("selectPatient", key); }
function <%= ns %>_deletePatient(key) { if (confirm("Delete this patient from the list?")) <%= ns %>_mode("<%= view.BILLING_NOTES_DELETE_PATIENT %>", key); }
function <%= ns %>_addBillingCodeRow() { <%= ns %>_mode("addCodes"); }
function <%= ns %>_addDefaultCodeRow() { <%= ns %>_mode("addDefaultCodes"); }
</script>
<p>Post date <input type="text" size="2" name="<%= view.BILLING_NOTES_POST_MONTH %>" value="<%= view.postMonth %>">/<input type="text" size="2" name="<%= view.BILLING_NOTES_POST_DAY %>" value="<%= view.postDay %>">/<input type="text" size="4" name="<%= view.BILLING_NOTES_POST_YEAR %>" value="<%= view.postYear %>">
<input type="button" value="Add Current Patient" onclick="<%= ns %>_mode('<%= BillingNotesCreateView.BILLING_NOTES_ADD_PATIENT %>')"></p>
<table><%= create.patientListString %></table>
<p><%= create.ADD_BILLING_CODE_CONFIRM_MESSGAE %> <%= create.CANNOT_ADD_BILLING_CODE %></p>
<%= create.ADD_BILLING_CODE_TEXT %>
<input type="hidden" name="<%= ns + view.NUMBER_OF_BILLINGCODES %>" value="<%= create.getOrders().size() %>">
<%= create.getBillingNotesTable() %>
<% if (create.displaySaveImage) { %><input type="button" value="Save" onclick="<%= ns %>_mode('saveCodes')"><% } %>
</form>
