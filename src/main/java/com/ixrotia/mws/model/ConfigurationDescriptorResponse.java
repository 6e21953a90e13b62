package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Base class for all messages that are used as a response to a request for module
 * configuration metadata. The service which is used to access the metadata
 * can be determined from the returned <TT>ServiceVersionDescriptor</TT> object.
 * 
 * @see ServiceVersionDescriptor
 * @see ModuleConfiguration
 */
public abstract class ConfigurationDescriptorResponse implements Serializable {

    /**
     * Default serialVersionUID for ConfigurationDescriptorResponse instances.
     * Increment on any incompatible upgrades - i.e. if new members are added 
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * ServiceVersionDescriptor provides information about which
     * version of the MWS is being used
     */
    private ServiceVersionDescriptor serviceVersionDescriptor;

    /**
     * Stays null until a setter call supplies a descriptor.
     */
    public ServiceVersionDescriptor getServiceVersionDescriptor() {
        return serviceVersionDescriptor;
    }

    /**
     * The response only holds the reference and does not copy the descriptor.
     */
    public void setServiceVersionDescriptor(
            ServiceVersionDescriptor serviceVersionDescriptor) {
        this.serviceVersionDescriptor = serviceVersionDescriptor;
    }

    /**
     * Subclasses return every view the response describes, as an array rather than a set.
     */
    public abstract View[] getAllViews();

}
