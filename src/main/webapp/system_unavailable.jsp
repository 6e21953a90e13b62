<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>System unavailable</title></head>
<body>
<h1>System unavailable</h1>
<p>The licence of this system is not valid, or the number of licensed users has been reached.</p>
</body>
</html>
