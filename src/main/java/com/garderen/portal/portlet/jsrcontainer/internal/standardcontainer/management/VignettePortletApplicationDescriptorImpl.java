package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletApplicationDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor;

import java.util.Map;

/**
 * Represents the Vignette specific portlet application configuration.
 * 
 * This class provides the context root and the Vignette portlet 
 * descriptors keyed by portlet name.
 * 
 */
public class VignettePortletApplicationDescriptorImpl implements VignettePortletApplicationDescriptor {

    private String contextRoot;
    /**
     * Keyed by portlet name, with VignettePortletDescriptor values. The map is kept by reference,
     * not copied.
     */
    private Map vignettePortletDescriptors;
    
    public VignettePortletApplicationDescriptorImpl(String contextRoot, 
                                                    Map vignettePortletDescriptors) {

        this.contextRoot = contextRoot;
        this.vignettePortletDescriptors = vignettePortletDescriptors;
    } // end of constructor
    
    /**
     * Plain Map lookup, so the name must match exactly, including case, unlike the
     * case-insensitive lookups in PortletDescriptorImpl. An unknown name returns null.
     */
    public VignettePortletDescriptor getVignettePortletDescriptor(String portletName) {
        return (VignettePortletDescriptor)vignettePortletDescriptors.get(portletName);
    }
    /* (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.VignettePortletApplicationDescriptor#getContextRoot()
     */
    public String getContextRoot() {
        return contextRoot;
    } // end of getContextRoot method

} // end of VignettePortletApplicationDescriptorImpl class
