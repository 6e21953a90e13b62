<%@ page import="com.nortafen.hef.portal.HPPStationCensusModule, com.nortafen.hef.patient.PatientServiceI, com.nortafen.hef.patient.PatientI,
    com.nortafen.hef.html.PortalColumnModel, com.nortafen.hef.html.PortalHtmlTable, com.nortafen.hef.swing.table.BeanTableModel" %>
<% HPPStationCensusModule view = (HPPStationCensusModule) request.getAttribute("view");
   String[] names = {view.getQName("facility"), view.getQName("station"), view.getQName("type")};
   String[] values = new String[names.length];
   for (int i = 0; i < names.length; i++) {
     values[i] = view.getParameter(names[i], true, true, "");
     view.putSessionValue(names[i], values[i]);
   } %>
<%@ include file="/beans/nortafen/jsp/handleTableCell.jspf" %>
<form name="<%= view.getQName("form") %>" method="post" action="<%= view.getViewURL() %>">
<input type="hidden" name="<%= view.getQName("row") %>" value="">
<input type="hidden" name="<%= view.getQName("sortColumn") %>" value="">
Facility <input type="text" name="<%= names[0] %>" value="<%= values[0] %>">
Station <input type="text" name="<%= names[1] %>" value="<%= values[1] %>">
Patient type <input type="text" name="<%= names[2] %>" value="<%= values[2] %>">
<input type="submit" value="Show">
</form>
<% if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   else if (values[0].length() > 0 && values[1].length() > 0) try {
     PatientServiceI service = (PatientServiceI) view.getService(PatientServiceI.class);
     PatientI[] patients = service.getStationCensus(view.getHPPContext().getUser(service.getSystemId()),
         values[0], values[2].length() == 0 ? null : values[2], values[1]);
     String row = view.getParameter(view.getQName("row"), false, false, "");
     if (row.length() > 0) view.getHPPContext().setPatientContext(patients[Integer.parseInt(row)], service.getSystemId());
     if (patients == null || patients.length == 0) { %><p>No patients are at this station.</p><% } else {
       BeanTableModel model = new BeanTableModel(patients);
       PortalColumnModel columns = view.getDefaultColumnModel(false, false);
       columns.setModelIndexes(model);
       view.sortTable(columns);
       PortalHtmlTable table = new PortalHtmlTable(model, columns);
       table.setNamespace(view.getNamespace());
       table.build(); %><%= table %><% }
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
