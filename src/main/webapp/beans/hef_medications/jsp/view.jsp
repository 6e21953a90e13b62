<%@ page import="com.nortafen.hef.portal.HPPMedsModule, com.nortafen.hef.shared.ReportI" %>
<% HPPMedsModule view = (HPPMedsModule) request.getAttribute("view");
   ReportI report = view.getMeds();
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else if (report == null) { %><p>No encounter is selected.</p><% }
   else { %><pre><% for (int i = 0; i < report.getLineCount(); i++) { %><%= report.getLine(i) %>
<% } %></pre><% } %>
