<%-- The site's menu (bootstrap/portal-pages.car), the style of the navigation template that the grid includes
     through includeNavigation: a row of links for each level from startLevel to endLevel, which the tag sets from
     the site setting "Menu Navigation Split", holding the menu items of that level that the user may see. --%>
<%@ page import="java.util.*, com.ixrotia.common.website.MenuItemNode, com.ixrotia.common.website.MenuItemUtils" %>
<% List rows = MenuItemUtils.getNodesInHorizontalOrder(MenuItemUtils.generateMenuItemNodesForAllLevels(pageContext),
       Integer.parseInt((String) request.getAttribute("startLevel")), Integer.parseInt((String) request.getAttribute("endLevel")));
   for (Iterator r = rows.iterator(); r.hasNext();) { %>
<div class="epi-navigation">
<%   for (Iterator n = ((List) r.next()).iterator(); n.hasNext();) {
       MenuItemNode node = (MenuItemNode) n.next(); %>
<a href="<%= node.getHref() %>"<%= node.isSelected() ? " class=\"selected\"" : "" %>><%= node.getTitle() %></a>
<%   } %>
</div>
<% } %>
