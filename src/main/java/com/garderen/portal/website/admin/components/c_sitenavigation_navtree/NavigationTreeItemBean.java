package com.garderen.portal.website.admin.components.c_sitenavigation_navtree;

import com.garderen.portal.website.admin.external.display.ItemBean;

/**
 * One row of the site navigation tree: a page, or a link or portlet below one. The statuses are
 * "none" when the item has none.
 */
public interface NavigationTreeItemBean extends ItemBean
{
    public String getStringID();

    public String getPageID();

    public String getParentID();

    public int getLevel();

    public boolean isNotPage();

    public boolean isHighlighted();

    public boolean isMenuExpanded();

    public boolean isPageExpanded();

    public String getPanelStatus();

    public String getPortletStatus();

    public String getNavBlockStatus();
}
