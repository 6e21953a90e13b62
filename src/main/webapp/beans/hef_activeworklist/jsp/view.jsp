<%@ page import="com.nortafen.hef.portal.HPPWorklistModule, com.nortafen.hef.census.ActiveWorklistServiceI, com.nortafen.hef.patient.PatientEncounterI,
    com.nortafen.hef.html.PortalColumnModel, com.nortafen.hef.html.PortalHtmlTable, com.nortafen.hef.swing.table.BeanTableModel,
    com.ixrotia.common.website.MenuItemNode, com.ixrotia.common.website.MenuItemUtils" %>
<% HPPWorklistModule view = (HPPWorklistModule) request.getAttribute("view");
   StringBuffer pages = new StringBuffer();
   for (java.util.Iterator i = MenuItemUtils.getAllNodes(pageContext).iterator(); i.hasNext();) {
     MenuItemNode node = (MenuItemNode) i.next();
     pages.append(pages.length() == 0 ? "\"" : ", \"").append(node.getTitle().replaceAll("[\\\\\"]", "\\\\$0")).append("\": \"").append(node.getHref()).append('"');
   } %>
<%-- A patient's name in the worklist chooses the patient's encounter, as the station census does (the table's links
     call <namespace>handleTableCell with the row and the title of the page that the name links to); the browser then
     goes to the site's page of that title, or stays here when the site has none. --%>
<script type="text/javascript">
function <%= view.getNamespace() %>handleTableCell(row, column, target, module) {
  var form = document.forms["<%= view.getQName("form") %>"], pages = {<%= pages %>};
  form["<%= view.getQName("row") %>"].value = row;
  if (!pages.hasOwnProperty(target)) form.submit();
  else fetch(form.action, {method: "POST", body: new URLSearchParams(new FormData(form))}).then(function () { location.href = pages[target]; });
}
</script>
<form name="<%= view.getQName("form") %>" method="post" action="<%= view.getViewURL() %>">
<input type="hidden" name="<%= view.getQName("row") %>" value="">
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
       PortalHtmlTable table = new PortalHtmlTable(model, columns);
       table.setNamespace(view.getNamespace());
       table.build(); %><%= table %><% }
   } catch (Exception e) { %><p><%= e.getMessage() %></p><% } %>
