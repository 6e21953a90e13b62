package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;

/**
 * This is the implementation of a preference of a portlet
 * in the deployment descriptor.
 */

public class PreferenceDescriptorImpl implements PreferenceDescriptor {

    private String name;
    private String[] values;
    private Boolean readOnly;

    public PreferenceDescriptorImpl(String name, String[] values, Boolean readOnly) {

        this.name = name;
        this.values = values;
        this.readOnly = readOnly;

    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor#getValues()
     */
    public String[] getValues() {
        return values;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor#isReadOnly()
     */
    public boolean isReadOnly() {
        return readOnly.booleanValue();
    }

}
