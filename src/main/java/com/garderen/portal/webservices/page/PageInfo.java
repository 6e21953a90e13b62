/*
 * Holds one page as a serializable bean: its UID, title, description and the IDs of its sites,
 * each read and written through a plain getter and setter pair with no checks.
 */
package com.garderen.portal.webservices.page;

/**
 * A page as the PageLister web service returns it.
 */
public class PageInfo implements java.io.Serializable {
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
     * The caller's array is stored as is, so later changes to that array show through getSiteIDs.
     */
    public void setSiteIDs(String[] siteIDs) {
        this.siteIDs = siteIDs;
    }
}
