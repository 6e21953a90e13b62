<%-- The module's process view has chosen the encounter that was clicked (doProcessView). A page is rendered after the
     modules' service, where a redirect would leave the portal's buffered response unwritable, so the browser is sent on
     from here: to the page of the clicked column's target, or back to the module's view, where every module of the page
     shows the encounter. --%>
<%@ page import="com.nortafen.hef.portal.patientdemographics.PatientDemographicsModule" %>
<% PatientDemographicsModule view = (PatientDemographicsModule) request.getAttribute("view"); %>
<script type="text/javascript">location.replace("<%= view.redirectURL != null ? view.redirectURL : view.getViewURL() %>");</script>
