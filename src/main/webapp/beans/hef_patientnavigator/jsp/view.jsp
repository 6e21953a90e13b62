<%@ page import="com.nortafen.hef.portal.PatientNavigator, com.nortafen.hef.portal.PatientNavigatorModule, org.apache.ecs.html.Div" %>
<% PatientNavigatorModule view = (PatientNavigatorModule) request.getAttribute("view");
   PatientNavigator navigator = PatientNavigator.getPatientNavigator(request);
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else try {
     Div div = navigator.getDiv();
     div.addElement(navigator.getForm()); %><%= div %>
<%-- The form posts to the page, whose PageDisplayAction lets the navigator select the patient or encounter. --%>
<script type="text/javascript">
function <%= PatientNavigator.SELECT_PATIENT_FUNC_NAME %>(how) {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"], index = <%= navigator.getSelectedIndex() %>;
  form["<%= PatientNavigator.PATIENT_INDEX_ELEMENT_NAME %>"].value = how == "prev" ? index - 1 : how == "next" ? index + 1 : form["<%= PatientNavigator.PATIENT_SELECT_ELEMENT_NAME %>"].value;
  form.submit();
}
function <%= PatientNavigator.SELECT_ENCOUNTER_FUNC_NAME %>() {
  var form = document.forms["<%= PatientNavigator.FORM_ELEMENT_NAME %>"];
  form["<%= PatientNavigator.ENCOUNTER_INDEX_ELEMENT_NAME %>"].value = form["<%= PatientNavigator.ENCOUNTER_SELECT_ELEMENT_NAME %>"].value;
  form.submit();
}
</script><%
     if (navigator.displayReasons()) { %><%= navigator.getReasonsDiv() %><% }
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
