<%@ page import="com.nortafen.hef.util.user.password.PasswordManager" %>
<% PasswordManager view = (PasswordManager) request.getAttribute("view");
   if (view.getException() != null) { %><p><%= view.getException().getMessage() %></p><% } else {
   String[] checks = {view.ENFORCE_PERIODIC_PASSWORD_CHANGES_FIELD_NAME, view.ENFORCE_PASSWORD_AGE_MINIMUM_FIELD_NAME,
       view.DISPLAY_PASSWORD_EXPIRATION_WARNING_FIELD_NAME, view.PASSWORD_LOCKOUT_ALLOW_SYSTEM_RESET_FIELD_NAME,
       view.PASSWORD_LOCKOUT_ENFORCE_STAFF_ADMIN_RESET_FIELD_NAME, view.LOWERCASE_LETTER_REQUIRED_FIELD_NAME,
       view.NUMBER_REQUIRED_FIELD_NAME, view.SYMBOL_REQUIRED_FIELD_NAME, view.UPPERCASE_LETTER_REQUIRED_FIELD_NAME,
       view.CHECK_FOR_PASSWORD_SEQUENCE_FIELD_NAME, view.PASSWORD_SAME_AS_USERID_FIELD_NAME,
       view.UTILIZE_EXTERNAL_DICTIONARY_FIELD_NAME, view.STORE_AND_UTILIZE_PASSWORDS_HISTORY_FIELD_NAME};
   Object[] selects = {view.changePeriodSelect, view.ageMinimumSelect, view.numDaysBeforeExpirationSelect,
       view.graceLoginSelect, view.maximumAttemptsSelect, view.resetTimeSelect, view.lockoutDurationSelect,
       view.minimumLengthSelect, view.maximumLengthSelect, view.minimumSequenceAmountSelect,
       view.historySetNumberSelect, view.passwordHistorySelect};
   String[] labels = {view.PASSWORD_CHANGE_PERIOD_FIELD_NAME, view.PASSWORD_AGE_MINIMUM_FIELD_NAME,
       view.NUMBER_OF_DAYS_BEFORE_EXPIRATION_DATE_TO_DISPLAY_WARNING_FIELD_NAME, view.PASSWORD_EXPIRATION_GRACE_LOGINS_FIELD_NAME,
       view.MAXIMUM_SIGN_IN_ATTEMPTS_BEFORE_LOCKOUT_FIELD_NAME, view.LOCKED_PASSWORD_RESET_TIME_FIELD_NAME,
       view.PASSWORD_LOCKOUT_DURATION_FIELD_NAME, view.MINIMUM_PASSWORD_LENGTH_FIELD_NAME, view.MAXIMUM_PASSWORD_LENGTH_FIELD_NAME,
       view.SEQUENCE_MINIMUM_AMOUNT_FIELD_NAME, view.NUMBER_OF_SET_PASSWORDS_IN_HISTORY_FIELD_NAME,
       view.PASSWORD_HISTORY_DIFFERNECES_FIELD_NAME}; %>
<p><%= view.restart_msg %></p>
<script type="text/javascript">
// The length selects' onchange: the maximum length is kept no shorter than the minimum.
function checkMaxLength() {
    var minimum = document.getElementById('<%= view.Ids[17] %>'), maximum = document.getElementById('<%= view.Ids[18] %>');
    if (parseInt(maximum.value, 10) < parseInt(minimum.value, 10))
        maximum.value = minimum.value;
}
</script>
<form name="<%= view.FORM_ELEMENT_NAME %>" method="post" action="<%= view.getViewURL() %>">
<input type="hidden" name="<%= view.PASSWORD_SAVE_ACTION %>" value="YES">
<table><% for (int i = 0; i < checks.length; i++) { %>
<tr><td><%= checks[i].replace('_', ' ') %></td>
<td><input type="radio" name="<%= checks[i] %>" value="true" <%= view.getCheckMap(checks[i], true) %>>Yes
<input type="radio" name="<%= checks[i] %>" value="false" <%= view.getCheckMap(checks[i], false) %>>No</td></tr>
<% } for (int i = 0; i < selects.length; i++) { if (selects[i] != null) { %>
<tr><td><%= labels[i].replace('_', ' ') %></td><td><%= selects[i] %></td></tr>
<% } } %></table>
<input type="submit" value="Save">
</form><% } %>
