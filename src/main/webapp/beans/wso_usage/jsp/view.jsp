<%@ page import="com.nortafen.wso.profservices.reports.usage.display.UsageInfoView" %>
<% UsageInfoView view = (UsageInfoView) request.getAttribute("view"); %>
<p>Sign-ins of the last <%= view.getDaysBack() %> days: <%= view.getStatistics().getRoleTotal() %>,
by <%= view.getStatistics().getUniqueLogins() %> users (<%= view.getStatistics().getPercentUsersLogingIn() %> of the registered users);
signed out <%= view.getStatistics().getUsersSignedOut() %>, timed out <%= view.getStatistics().getUsersTimedOut() %>;
average session <%= view.getStatistics().getAvgSessionLength(1) %>.</p>
<table><tr><th>Role</th><th>Sign-ins</th><th>Share</th></tr><%= view.getUsagePerRole() %></table>
<table><tr><th>Day</th><th>Date</th><th>Sign-ins</th></tr><%= view.getTotalPerDayRows() %></table>
<table><tr><th>Hour</th><th>Weekday sign-ins</th></tr><%= view.getTotalPerHourRows() %></table>
