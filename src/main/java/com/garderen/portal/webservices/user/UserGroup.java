package com.garderen.portal.webservices.user;

/**
 * A user group as returned by the user group web service: its requested properties. SOAP bean.
 */
public class UserGroup implements java.io.Serializable {

    private Property[] properties;

    public Property[] getProperties() {
        return properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }
}
