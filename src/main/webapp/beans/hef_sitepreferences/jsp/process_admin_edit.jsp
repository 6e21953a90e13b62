<%@ include file="admin_edit.jsp" %>
