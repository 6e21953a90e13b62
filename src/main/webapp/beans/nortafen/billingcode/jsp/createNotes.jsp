<%-- The billing codes module's create tab, included by BillingCodeModuleViewController.includeJSP: BillingCodeCreateView lists the post date's patients and the selected patient's codes; the form posts to process_view. --%>
<%@ page import="com.nortafen.hef.portal.billingcode.*" %>
<% BillingCodeModuleViewController view = (BillingCodeModuleViewController) request.getAttribute("view");
   BillingCodeCreateView create = new BillingCodeCreateView(view);
   create.initializeCreate();
   String ns = view.getNameSpace(), js = view.getNamespace(); %>
<form name="<%= ns %>createForm" method="post" action="<%= view.getProcessViewURL() %>">
<input type="hidden" name="<%= view.DEFAULT_DISPLAY_TAB %>" value="createNotes">
<input type="hidden" name="<%= ns %>MODE" value="<%= BillingCodeCreateView.BILLING_NOTES_SAVE_BILLING_CODE %>">
<input type="hidden" name="<%= view.PATIENT_ID %>"><input type="hidden" name="<%= view.ENCOUNTER_ID %>">
<input type="hidden" name="<%= view.NOTES_POST_DATE %>"><input type="hidden" name="<%= view.NOTES_ORDER %>">
<p>Post date <input type="text" size="2" name="<%= view.BILLING_NOTES_POST_MONTH %>" value="<%= view.postMonth %>">/<input type="text" size="2" name="<%= view.BILLING_NOTES_POST_DAY %>" value="<%= view.postDay %>">/<input type="text" size="4" name="<%= view.BILLING_NOTES_POST_YEAR %>" value="<%= view.postYear %>">
<input type="button" value="Add Current Patient" onclick="<%= js %>_mode('<%= BillingCodeCreateView.BILLING_NOTES_ADD_PATIENT %>')"></p>
<table><%= create.patientListString %></table>
<p><%= create.ADD_BILLING_CODE_CONFIRM_MESSGAE %></p>
<%= create.ADD_BILLING_CODE_TEXT %>
<table><%= create.billingCodeString %></table>
<% if (create.displaySaveImage) { %><input type="submit" value="Save"><% } %>
</form>
<script type="text/javascript">
function <%= js %>_mode(mode, key, names) {
  var form = document.forms["<%= ns %>createForm"];
  form.elements["<%= ns %>MODE"].value = mode;
  var parts = key == null ? [] : key.split(":");
  for (var i = 0; i < parts.length && i < names.length; i++)
    if (names[i] != null) form.elements[names[i]].value = parts[i] == "null" ? "" : parts[i];
  form.submit();
}
var <%= js %>_patientKey = [null, "<%= view.PATIENT_ID %>", "<%= view.ENCOUNTER_ID %>", "<%= view.NOTES_POST_DATE %>"];
function <%= js %>_selectPatient(key) { <%= js %>_mode("<%= BillingCodeCreateView.BILLING_NOTES_SELECT_PATIENT %>", key, <%= js %>_patientKey); }
function <%= js %>_deletePatient(key) { if (confirm("Delete this patient from the list?")) <%= js %>_mode("<%= view.BILLING_NOTES_DELETE_PATIENT %>", key, <%= js %>_patientKey); }
function <%= js %>_deleteBillingCode(key) { <%= js %>_mode("<%= view.BILLING_NOTES_DELETE_CODE %>", key, ["<%= view.ENCOUNTER_ID %>", null, "<%= view.NOTES_POST_DATE %>", "<%= view.NOTES_ORDER %>"]); }
function <%= js %>_addBillingCodeRow() { <%= js %>_mode("<%= BillingCodeCreateView.BILLING_NOTES_ADD_BILLING_CODE %>"); }
function <%= js %>_addDefaultCodeRow() { <%= js %>_mode("<%= BillingCodeCreateView.BILLING_NOTES_ADD_DEFAULT_CODE %>"); }
</script>
