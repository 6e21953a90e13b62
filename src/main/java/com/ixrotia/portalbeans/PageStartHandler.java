package com.ixrotia.portalbeans;

/**
 * A small interface to be implemented by portal beans that want to know
 * whenever the navigation for a page has started being built, so they can
 * initialize the navigation for the page, etc.
 */
public interface PageStartHandler
{
    /**
     * Receives the view when navigation for its page starts being built.
     */
    public void pageStart(PortalBeanView view);
}
