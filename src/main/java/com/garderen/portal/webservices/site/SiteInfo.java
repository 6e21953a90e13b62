/*
 * Holds one site as a serializable bean: its UID, DNS value, title, description and the IDs of its
 * pages. Each field has a plain getter and setter, and nothing checks or fills in a value.
 */
package com.garderen.portal.webservices.site;

/**
 * An end-user site as the SiteLister web service returns it.
 */
public class SiteInfo implements java.io.Serializable {
    private String uid;
    private String dns;
    private String title;
    private String description;
    private String[] pageIDs;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getDNS() {
        return dns;
    }

    public void setDNS(String dns) {
        this.dns = dns;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getPageIDs() {
        return pageIDs;
    }

    /**
     * The array is kept by reference, not copied, so changing the passed array afterwards changes
     * this site's page list.
     */
    public void setPageIDs(String[] pageIDs) {
        this.pageIDs = pageIDs;
    }
}
