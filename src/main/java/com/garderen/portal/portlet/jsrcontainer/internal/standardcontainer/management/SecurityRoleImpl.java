package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.SecurityRole;

/**
 * This is the implementation of a security role
 * declared in the web application deployment descriptor.
 */

public class SecurityRoleImpl implements SecurityRole {

    private String name;
    private String description;

    public SecurityRoleImpl(String name, String description) {

        this.name = name;
        this.description = description;

    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SecurityRole#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SecurityRole#getDescription()
     */
    public String getDescription() {
        return description;
    }

}
