/*
 * Holds one navigation item as a serializable bean: its UID, title, description and the IDs of the
 * sites it belongs to, each read and written through a plain getter and setter pair with no
 * checks.
 */
package com.garderen.portal.webservices.navigation;

/**
 * A navigation item as the NavItemLister web service returns it.
 */
public class NavItemInfo implements java.io.Serializable {
    private String uid;
    private String title;
    private String description;
    private String[] siteIDs;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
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

    public String[] getSiteIDs() {
        return siteIDs;
    }

    /**
     * The array itself is kept, not a copy, so a caller that changes it later also changes this
     * item's site list.
     */
    public void setSiteIDs(String[] siteIDs) {
        this.siteIDs = siteIDs;
    }
}
