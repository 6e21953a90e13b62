<%@ page import="com.nortafen.hef.portal.patientdemographics.PatientDemographicsModule" %>
<% PatientDemographicsModule view = (PatientDemographicsModule) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else if (view.htmlTable == null) { %><p>No patient is selected.</p><% }
   else { %><%= view.htmlTable.toString() %><% } %>
