package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor;

/**
 * This is the implementation of a user attribute
 * in the deployment descriptor.
 */

public class UserAttributeDescriptorImpl implements UserAttributeDescriptor {

    private String name;
    private String description;

    public UserAttributeDescriptorImpl(String name, String description) {

        this.name = name;
        this.description = description;

    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor#getDescription()
     */
    public String getDescription() {
        return description;
    }

}
