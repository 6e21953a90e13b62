<%@ page import="com.nortafen.hef.portal.PatientNavigator, com.nortafen.hef.portal.PatientNavigatorModule, org.apache.ecs.html.Div" %>
<% PatientNavigatorModule view = (PatientNavigatorModule) request.getAttribute("view");
   PatientNavigator navigator = PatientNavigator.getPatientNavigator(request);
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else try {
     Div div = navigator.getDiv();
     div.addElement(navigator.getForm()); %><%= div %><%
     if (navigator.displayReasons()) { %><%= navigator.getReasonsDiv() %><% }
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
