<%-- The review tab: BillingNotesReviewView applies the saved flags, notes and recorded marks and lists the charges that the filters select. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.billingnotes.*" %>
<% BillingNotesViewHelper view = (BillingNotesViewHelper) request.getAttribute("view");
   BillingNotesReviewView review = new BillingNotesReviewView(view);
   review.initializeReview(); %>
<%@ include file="tabs.jspf" %>
<p>Flag <select name="<%= view.REVIEW_FLAG %>"><%= review.getReviewFlagOption() %></select>
Patients <select name="<%= view.SELECT_PATIENT_TYPE %>"><% for (int i = 0; i < review.patientTypes.length; i++) { %>
<option<%= i == review.selectedPatientTypeIndex ? " selected" : "" %>><%= review.patientTypes[i] %></option><% } %></select>
<input type="submit" value="Show"></p>
<%= review.getHtmlTable(0) %>
<p><input type="button" value="Save" onclick="<%= ns %>_save()"></p>
</form>
