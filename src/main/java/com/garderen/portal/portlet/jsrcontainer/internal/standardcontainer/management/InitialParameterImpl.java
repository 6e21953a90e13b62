package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.InitialParameter;

/**
 * This is the implementation of an init-param of a portlet
 * in the deployment descriptor.
 */

public class InitialParameterImpl implements InitialParameter {

    private String description;
    private String name;
    private String value;

    public InitialParameterImpl(String description, String name, String value) {

        this.description = description;
        this.name = name;
        this.value = value;

    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.InitialParameter#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.InitialParameter#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.InitialParameter#getValue()
     */
    public String getValue() {
        return value;
    }

}
