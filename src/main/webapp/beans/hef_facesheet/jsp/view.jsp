<%@ page import="com.nortafen.hef.portal.HPPFacesheetModule, com.nortafen.hef.shared.ReportI" %>
<% HPPFacesheetModule view = (HPPFacesheetModule) request.getAttribute("view");
   ReportI report = view.getFacesheet();
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else if (report == null) { %><p>No encounter is selected.</p><% }
   else { %><pre><% for (int i = 0; i < report.getLineCount(); i++) { %><%= report.getLine(i) %>
<% } %></pre><% } %>
