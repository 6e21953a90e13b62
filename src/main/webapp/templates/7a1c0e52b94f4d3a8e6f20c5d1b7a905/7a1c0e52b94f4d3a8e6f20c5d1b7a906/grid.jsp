<%-- The plain grid (bootstrap/portal-pages.car): a page holding the request's page content. --%>
<%@ taglib uri="/WEB-INF/tlds/html.tld" prefix="vgn-portal" %>
<html>
<head><title>Portal</title></head>
<body>
<vgn-portal:includePageContent/>
</body>
</html>
