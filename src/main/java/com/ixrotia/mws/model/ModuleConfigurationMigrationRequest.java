package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Base class for all messages used to migrate module configurations. The user
 * of the web service will provide information about the desired service version
 * in a <TT>ServiceVersionDescriptor</TT> object, which can be filled with
 * default values. The supported service versions can be obtained by enumerating
 * scheme(s), which indicate their supported versions in a
 * <TT>ServiceVersionDescriptor</TT> object.
 * 
 * @see ServiceVersionDescriptor
 * @see ModuleConfiguration
 * @see Scheme
 */
public abstract class ModuleConfigurationMigrationRequest implements Serializable {

    /**
     * Default serialVersionUID for ModuleConfigurationMigrationRequest
     * instances. Increment on any incompatible upgrades - i.e.
     * if new members are added well, you get the idea - adding of members is
     * incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * ProtocolDescriptor provides information on the transport protocol, and
     * is used by the server to determine what style of serialization to use.
     */
    private ProtocolDescriptor protocol;

    /** moduleServiceVersionDescriptor */
    private ServiceVersionDescriptor moduleServiceVersionDescriptor;

    /**
     * The default (SOAP 1.0) is stored, so edits to the returned object persist. Setting null
     * makes the next call build a fresh default.
     */
    public ProtocolDescriptor getProtocolDescriptor() {
        if (protocol == null) {
            protocol = new ProtocolDescriptor();
        }

        return protocol;
    }

    /**
     * Null is allowed and means "use defaults" on the next get.
     */
    public void setProtocolDescriptor(ProtocolDescriptor protocol) {
        this.protocol = protocol;
    }

    /** @return Returns the moduleServiceVersionDescriptor. */
    public ServiceVersionDescriptor getModuleServiceVersionDescriptor() {
        // This stays null until set. No default is created, unlike the protocol descriptor.
        return moduleServiceVersionDescriptor;
    }

    /**
     * @param moduleServiceVersionDescriptor
     *            The moduleServiceVersionDescriptor to set.
     */
    public void setModuleServiceVersionDescriptor(
            ServiceVersionDescriptor moduleServiceVersionDescriptor) {
        // The reference is stored as given, and null clears it.
        this.moduleServiceVersionDescriptor = moduleServiceVersionDescriptor;
    }

}
