<%-- The site picker (page type SITE_PICKER): the signed-in user goes on to the sites. --%>
<h1>Sites</h1>
<p><a href="<%= request.getContextPath() %>/site/">Portal</a></p>
