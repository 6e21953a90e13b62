<%@ page import="com.nortafen.hef.portal.PatientNavigator, com.nortafen.hef.portal.PatientNavigatorModule, org.apache.ecs.html.Div" %>
<% PatientNavigatorModule view = (PatientNavigatorModule) request.getAttribute("view");
   PatientNavigator navigator = PatientNavigator.getPatientNavigator(request);
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else try {
     Div div = navigator.getDiv();
     div.addElement(navigator.getForm()); %><%= div %><%
     if (navigator.displayReasons()) { %><%= navigator.getReasonsDiv() %><% }
     String[] showReasons = navigator.getShowReasons() == null ? new String[0] : navigator.getShowReasons();
     StringBuffer reasons = new StringBuffer();
     for (int i = 0; i < showReasons.length; i++)
       reasons.append(i == 0 ? "\"" : ", \"").append(showReasons[i]).append('"'); %>
<%-- The form posts to the page, whose PageDisplayAction lets the navigator select the patient or encounter, have the
     clinical system audit the access and record the reason given. An encounter that the user has no relationship to
     ("Y") asks for a reason first, in the reasons block that the site's showReasonForAccess adds; an audit level above
     1 (full access) asks for the access to be audited. --%>
<script type="text/javascript">
var <%= PatientNavigator.REQUEST_NAME %>showReasons = [<%= reasons %>], <%= PatientNavigator.REQUEST_NAME %>auditLevels = <%= navigator.getAuditLevelList() %>;
function <%= PatientNavigator.SELECT_PATIENT_FUNC_NAME %>(how) {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"], index = <%= navigator.getSelectedIndex() %>;
  form["<%= PatientNavigator.PATIENT_INDEX_ELEMENT_NAME %>"].value = how == "prev" ? index - 1 : how == "next" ? index + 1 : form["<%= PatientNavigator.PATIENT_SELECT_ELEMENT_NAME %>"].value;
  form.submit();
}
function <%= PatientNavigator.SELECT_ENCOUNTER_FUNC_NAME %>() {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"];
  form["<%= PatientNavigator.ENCOUNTER_INDEX_ELEMENT_NAME %>"].value = form["<%= PatientNavigator.ENCOUNTER_SELECT_ELEMENT_NAME %>"].value;
  if (!<%= PatientNavigator.REQUEST_NAME %>askReason()) form.submit();
}
/* The chosen encounter's audit level sets auditaccess; shows the reasons block, and answers true, when the encounter asks for a reason. */
function <%= PatientNavigator.REQUEST_NAME %>askReason() {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"], index = form["<%= PatientNavigator.ENCOUNTER_SELECT_ELEMENT_NAME %>"].value,
      block = document.getElementById("<%= PatientNavigator.REASONS_DIV_ID %>");
  form["<%= PatientNavigator.AUDIT_ACCESS_ELEMENT_NAME %>"].value = <%= PatientNavigator.REQUEST_NAME %>auditLevels[index] > 1 ? "true" : "";
  if (block == null || <%= PatientNavigator.REQUEST_NAME %>showReasons[index] != "Y") return false;
  block.style.display = "";
  return true;
}
function <%= PatientNavigator.REASON_FUNCTION_NAME %>(button) {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"];
  if (button == "submit") {
    form["<%= PatientNavigator.REASON_INDEX_ELEMENT_NAME %>"].value = document.forms["<%= PatientNavigator.REASONS_FORM_NAME %>"]["<%= PatientNavigator.REASONS_SELECT_ELEMENT_NAME %>"].value;
    form.submit();
  } else {
    form.reset();
    form["<%= PatientNavigator.ENCOUNTER_INDEX_ELEMENT_NAME %>"].value = form["<%= PatientNavigator.AUDIT_ACCESS_ELEMENT_NAME %>"].value = "";
    document.getElementById("<%= PatientNavigator.REASONS_DIV_ID %>").style.display = "none";
  }
}
<% if (view.getParameter(PatientNavigator.PATIENT_INDEX_ELEMENT_NAME, false, false, "").length() > 0 && navigator.displayEncList()) { %><%= PatientNavigator.REQUEST_NAME %>askReason();<% } %>
</script><%
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
