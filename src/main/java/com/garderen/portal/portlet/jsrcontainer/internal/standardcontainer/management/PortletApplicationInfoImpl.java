/*
 * Stores a context root together with the standard descriptor and, optionally, a second
 * descriptor, and returns each value unchanged from its getter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletApplicationDescriptor;

/**
 * Provides access to a portlet application's context root and its descriptors.
 */
public class PortletApplicationInfoImpl implements PortletApplicationInfo
{
    /**
     * No argument is checked, so null values are stored and returned as given. This constructor
     * leaves vignetteDescriptor null, and getVignetteDescriptor then returns null.
     */
    public PortletApplicationInfoImpl(String contextRoot, PortletApplicationDescriptorImpl descriptor)
    {
        this.contextRoot = contextRoot;
        this.descriptor = descriptor;
    }

    /**
     * Delegates to the two-argument constructor and then also records the extra descriptor.
     */
    public PortletApplicationInfoImpl(String contextRoot, PortletApplicationDescriptorImpl descriptor, VignettePortletApplicationDescriptorImpl vignetteDescriptor)
    {
        this(contextRoot, descriptor);
        this.vignetteDescriptor = vignetteDescriptor;
    }

    public String getContextRoot()
    {
        return contextRoot;
    }

    public PortletApplicationDescriptor getDescriptor()
    {
        return descriptor;
    }

    public VignettePortletApplicationDescriptor getVignetteDescriptor()
    {
        return vignetteDescriptor;
    }

    private String contextRoot;
    private PortletApplicationDescriptorImpl descriptor;
    private VignettePortletApplicationDescriptorImpl vignetteDescriptor;
}
