<%@ page import="com.nortafen.hef.portal.HPPWorklistModule, com.nortafen.hef.census.ActiveWorklistServiceI, com.nortafen.hef.patient.PatientEncounterI,
    com.nortafen.hef.html.PortalColumnModel, com.nortafen.hef.html.PortalHtmlTable, com.nortafen.hef.swing.table.BeanTableModel" %>
<% HPPWorklistModule view = (HPPWorklistModule) request.getAttribute("view"); %>
<%@ include file="/beans/nortafen/jsp/handleTableCell.jspf" %>
<form name="<%= view.getQName("form") %>" method="post" action="<%= view.getViewURL() %>">
<input type="hidden" name="<%= view.getQName("row") %>" value="">
<input type="hidden" name="<%= view.getQName("sortColumn") %>" value="">
</form>
<% if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else try {
     ActiveWorklistServiceI service = (ActiveWorklistServiceI) view.getService(ActiveWorklistServiceI.class);
     PatientEncounterI[] encounters = service.getActiveWorklist(view.getHPPContext().getUser(service.getSystemId()), null, null);
     String row = view.getParameter(view.getQName("row"), false, false, "");
     if (row.length() > 0) view.getHPPContext().setPatientContext(encounters[Integer.parseInt(row)], service.getSystemId());
     if (encounters == null || encounters.length == 0) { %><p>The active worklist is empty.</p><% } else {
       BeanTableModel model = new BeanTableModel(encounters);
       PortalColumnModel columns = view.getDefaultColumnModel(false, false);
       columns.setModelIndexes(model);
       view.sortTable(columns);
       PortalHtmlTable table = new PortalHtmlTable(model, columns);
       table.setNamespace(view.getNamespace());
       table.build(); %><%= table %><% }
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
