package com.garderen.portal.webservices.user;

/**
 * A user as returned by the user web service: its requested properties. SOAP bean.
 */
public class User implements java.io.Serializable {

    private Property[] properties;

    public Property[] getProperties() {
        return properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }
}
