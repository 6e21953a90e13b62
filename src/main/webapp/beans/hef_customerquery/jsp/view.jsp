<%@ page import="com.nortafen.hef.portal.customerqueryinterface.CustomerQueryIntefaceModule" %>
<% CustomerQueryIntefaceModule view = (CustomerQueryIntefaceModule) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% }
   String[][] results = (String[][]) session.getAttribute(view.RESULTS_SESSION_NAME);
   Object message = session.getAttribute(CustomerQueryIntefaceModule.USER_MESSAGE_SESSION_NAME);
   String[] users = view.getUsers(), modules = view.getModules();
   String[] names = {CustomerQueryIntefaceModule.START_MONTH_ELEMENT_NAME, CustomerQueryIntefaceModule.START_DATE_ELEMENT_NAME,
       CustomerQueryIntefaceModule.START_YEAR_ELEMENT_NAME, CustomerQueryIntefaceModule.END_MONTH_ELEMENT_NAME,
       CustomerQueryIntefaceModule.END_DATE_ELEMENT_NAME, CustomerQueryIntefaceModule.END_YEAR_ELEMENT_NAME};
   String[] selected = {view.SELECTED_START_MONTH, view.SELECTED_START_DATE, view.SELECTED_START_YEAR,
       view.SELECTED_END_MONTH, view.SELECTED_END_DATE, view.SELECTED_END_YEAR};
   java.util.Calendar today = java.util.Calendar.getInstance();
   String[] defaults = {String.valueOf(today.get(java.util.Calendar.MONTH) + 1), String.valueOf(today.get(java.util.Calendar.DATE)),
       String.valueOf(today.get(java.util.Calendar.YEAR))}; %>
<form name="<%= CustomerQueryIntefaceModule.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getProcessViewURL() %>">
<select name="<%= CustomerQueryIntefaceModule.USERS_ELEMENT_NAME %>"><% for (int i = 0; users != null && i < users.length; i++) { %>
<option <%= users[i].equals(session.getAttribute(view.SELECTED_USER)) ? "selected" : "" %>><%= users[i] %></option><% } %></select>
<select name="<%= CustomerQueryIntefaceModule.MODULES_ELEMENT_NAME %>"><% for (int i = 0; modules != null && i < modules.length; i++) { %>
<option <%= modules[i].equals(session.getAttribute(view.SELECTED_MODULE)) ? "selected" : "" %>><%= modules[i] %></option><% } %></select>
<% for (int i = 0; i < names.length; i++) { Object value = session.getAttribute(selected[i]); %>
<%= i == 0 ? "From" : i == 3 ? "To" : "" %> <input type="text" size="4" name="<%= names[i] %>" value="<%= value != null ? value : defaults[i % 3] %>">
<% } %>
<button type="submit" name="<%= CustomerQueryIntefaceModule.SUBMIT_ACTION_ELEMENT_NAME %>" value="<%= CustomerQueryIntefaceModule.UPDATE_ACTION %>">Update</button>
<button type="submit" name="<%= CustomerQueryIntefaceModule.SUBMIT_ACTION_ELEMENT_NAME %>" value="<%= CustomerQueryIntefaceModule.RESET_ACTION %>">Reset</button>
</form>
<% if (CustomerQueryIntefaceModule.NO_RESULTS.equals(message)) { %><p>No records match.</p><% }
   else if (CustomerQueryIntefaceModule.RESULT_COUNT_ABOUV_100.equals(message)) { %><p>More than 100 records match; narrow the query.</p><% }
   else if (results != null) { %>
<table><tr><th>User</th><th>Module</th><th>Start</th><th>End</th><th>Duration</th></tr>
<% for (int i = 0; i < results.length; i++) { %><tr><% for (int j = 0; j < 5; j++) { %><td><%= results[i][j] %></td><% } %></tr><% } %>
</table><% } %>
