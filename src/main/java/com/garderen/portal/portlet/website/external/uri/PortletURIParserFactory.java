/*
 * Eagerly creates one factory instance, which in turn creates one PortletURIParserImpl, so every
 * call through getInstance().getPortletURIParser() returns that same parser object.
 */
package com.garderen.portal.portlet.website.external.uri;

import com.garderen.portal.portlet.website.internal.uri.PortletURIParserImpl;

/**
 * Provides the {@link PortletURIParser}.
 */
public class PortletURIParserFactory {
    private static final PortletURIParserFactory singletonInstance = 
        new PortletURIParserFactory();
    
    /**
     * Shared by all callers for the life of the class.
     */
    private PortletURIParser portletURIParser = new PortletURIParserImpl();
    
    private PortletURIParserFactory() {}
    
    public static PortletURIParserFactory getInstance() {
        return singletonInstance;
    }
    
    public PortletURIParser getPortletURIParser() {
        return this.portletURIParser;
    }
}
