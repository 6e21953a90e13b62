<%@ page import="com.nortafen.hef.ihe.xds.DocumentViewerModule, com.nortafen.hef.ihe.xds.XDSDocumentEntryI" %>
<% DocumentViewerModule view = (DocumentViewerModule) request.getAttribute("view");
   XDSDocumentEntryI[] docs = view.getDocuments(); %>
<table><tr><th>Created</th><th>Author</th><th>Institution</th><th>Document</th></tr>
<% for (int i = 0; docs != null && i < docs.length; i++) { %>
<tr><td><%= docs[i].getCreationTime() %></td><td><%= docs[i].getAuthorPerson() %></td>
<td><%= docs[i].getAuthorInstitution() %></td><td><a href="<%= docs[i].getURI() %>"><%= docs[i].getURI() %></a></td></tr>
<% } %></table>
