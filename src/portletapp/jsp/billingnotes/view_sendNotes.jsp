<%-- The send tab: BillingNotesSendView extracts the charges marked to send to a file and lists those not yet sent. --%>
<%@ page contentType="text/html" import="com.nortafen.hef.portlet.billingnotes.*" %>
<% BillingNotesViewHelper view = (BillingNotesViewHelper) request.getAttribute("view");
   BillingNotesSendView send = new BillingNotesSendView(view);
   send.initializeSend(); %>
<%@ include file="tabs.jspf" %>
<script type="text/javascript">
function <%= ns %>CheckAll(on) {
  var boxes = document.getElementsByName("checkbox");
  for (var i = 0; i < boxes.length; i++) boxes[i].checked = on;
}
</script>
<p><%= send.confirmation_message == null ? "" : send.confirmation_message %></p>
<%= send.getHtmlTable(2) %>
<p><input type="button" value="Send" onclick="<%= ns %>_save()"></p>
</form>
