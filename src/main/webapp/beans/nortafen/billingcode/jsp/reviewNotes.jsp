<%-- The billing codes module's review tab, included by BillingCodeModuleViewController.includeJSP: BillingCodeReviewView records the checked notes and lists the patients of the chosen type. --%>
<%@ page import="com.nortafen.hef.portal.billingcode.*" %>
<% BillingCodeModuleViewController view = (BillingCodeModuleViewController) request.getAttribute("view");
   BillingCodeReviewView review = new BillingCodeReviewView(view);
   review.initializeReview();
   String[] types = {review.ALL_PATIENT, review.PATIENT_WITH_NOTES, review.PATIENT_WITHOUT_NOTES};
   String[] selected = {review.selectedAll, review.selectedWithNotes, review.selectedWithoutNotes}; %>
<form method="post" action="<%= view.getProcessViewURL() %>">
<input type="hidden" name="<%= view.DEFAULT_DISPLAY_TAB %>" value="reviewNotes">
<p>Patient <input type="text" name="<%= view.PATIENT_NAME %>" value="<%= review.patientName %>">
<select name="<%= view.SELECT_PATIENT_TYPE %>"><% for (int i = 0; i < types.length; i++) { %>
<option <%= selected[i] %>><%= types[i] %></option><% } %></select>
<input type="submit" value="Show"></p>
<%= review.getHtmlTable() %>
<p><button type="submit" name="<%= view.SAVE_CHANGE %>" value="Yes">Save</button></p>
</form>
