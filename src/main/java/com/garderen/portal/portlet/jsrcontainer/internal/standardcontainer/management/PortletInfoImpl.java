package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PortletInfo;

/**
 * This is implemenatation of the the portlet info part 
 * of the deployment descriptor.
 */

public class PortletInfoImpl implements PortletInfo {

    private String title;
    private String shortTitle;
    private String[] keywords;

    public PortletInfoImpl(String title,
            String shortTitle, String[] keywords) {

        this.title = title;
        this.shortTitle = shortTitle;
        this.keywords = keywords;
        
    }   

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletInfo#getTitle()
     */
    public String getTitle() {
        return title;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletInfo#getShortTitle()
     */
    public String getShortTitle() {
        return shortTitle;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletInfo#getKeywords()
     */
    public String[] getKeywords() {
        return keywords;
    }
}
