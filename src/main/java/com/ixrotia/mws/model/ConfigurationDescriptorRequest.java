package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Base class for all messages used to access module configuration metadata.
 * The user of the web service will provide information about the protocol
 * in a <TT>ProtocolDescriptor</TT> object, which can be filled with default values.
 * 
 * <P>For the current request/response pair, the protocol version will be
 * used to determine the format of the returned information.
 * 
 * @see ProtocolDescriptor
 * @see ModuleConfiguration
 */
public abstract class ConfigurationDescriptorRequest implements Serializable {

    /**
     * Default serialVersionUID for ConfigurationDescriptorRequest instances.
     * Increment on any incompatible upgrades - i.e. if new members are added 
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /** protocol */
    private ProtocolDescriptor protocol;

    /**
     * The default (SOAP 1.0) is stored, so changes made to the returned object persist. Setting
     * null makes the next call create a fresh default.
     */
    public ProtocolDescriptor getProtocolDescriptor() {
        if (protocol == null) {
            protocol = new ProtocolDescriptor();
        }

        return protocol;
    }

    public void setProtocolDescriptor(ProtocolDescriptor protocol) {
        this.protocol = protocol;
    }

}
