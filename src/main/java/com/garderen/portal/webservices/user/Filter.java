package com.garderen.portal.webservices.user;

/**
 * Restricts a query to entities related to the entity with this UID. SOAP bean.
 */
public class Filter implements java.io.Serializable {

    private String UID;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
