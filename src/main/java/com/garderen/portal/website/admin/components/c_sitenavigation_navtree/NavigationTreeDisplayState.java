package com.garderen.portal.website.admin.components.c_sitenavigation_navtree;

/**
 * The state of the navigation tree display: whether link items are shown besides pages.
 */
public interface NavigationTreeDisplayState
{
    public boolean isDisplayingLinks();
}
